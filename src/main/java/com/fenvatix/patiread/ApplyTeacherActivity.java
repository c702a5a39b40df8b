/*
 * Runs the teacher-application form: a real name, a school and a credential photo. The photo comes
 * either from the camera, where the returned thumbnail is saved as a JPEG, or from the gallery,
 * where a file path is resolved through MediaStore. Both paths set picturePath and fill the
 * preview. Before either source opens, every permission in permissionArray must already be
 * granted; if not, they are requested, and a denial leads to a dialog that opens the app's system
 * settings. Submitting disables the button and uploads the fields and the file as one multipart
 * POST. Success broadcasts the ShareData and closes the screen; failure re-enables the button.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ApplyTeacherActivity extends MybaseActivity {
    /**
     * Request code for a camera capture. onActivityResult sends it to photo().
     */
    public static final int IMAGE = 1;
    /**
     * Request code for a gallery pick. onActivityResult sends it to picture().
     */
    public static final int PICTURE = 2;
    /**
     * Marks the batch permission request so onRequestPermissionsResult can recognise its own
     * reply.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private View rootView;
    /**
     * A self-reference used inside the anonymous listeners and lambdas as the Context and as the
     * activity to finish.
     */
    private ApplyTeacherActivity activity;
    //图片路径
    private String picturePath;
    /**
     * Read from the starting Intent and passed on unchanged in the success broadcast. It is null
     * if the caller left out the extra.
     */
    private ShareData shareData;

    private RoundImageView mIvCredit;
    private EditText mEtRealname;
    private EditText mEtschool;
    private TextView mTvMsg;
    private TextView mTvSubmit;

    /**
     * 用来装载拍照或相册的PopupWindow
     */
    private PopupWindow popupWindow;
    /**
     * 选择图片的PopupWindow的布局
     */
    private View selectPicView;

    /**
     * 权限相关
     */
    private String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = mInflater.inflate(R.layout.activity_applyteacher, getContentGroup(), false);
        setMyContentView(rootView);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("教师申请");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay on screen over the
                // previous activity.
                AppTools.hiddenKeyBoard(activity);
                activity.finish();
            }
        });

        mIvCredit = (RoundImageView) findViewById(R.id.iv_credit);

        mEtRealname = (EditText) findViewById(R.id.et_realname);
        mEtschool = (EditText) findViewById(R.id.et_school);
        mTvMsg = (TextView) findViewById(R.id.tv_message);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is used exactly as typed; only a zero-length string counts as empty.
                String realname = mEtRealname.getText().toString();
                String school = mEtschool.getText().toString();
                if (TextUtils.isEmpty(realname)) {
                    MToast.toast(getApplicationContext(), "姓名为空");
                } else if (TextUtils.isEmpty(school)) {
                    MToast.toast(getApplicationContext(), "学校为空");
                } else if (TextUtils.isEmpty(picturePath)) {
                    MToast.toast(getApplicationContext(), "图片为空");
                } else {
                    //禁用提交按钮
                    mTvSubmit.setEnabled(false);
                    upload(realname, school);
                }
            }
        });

        findViewById(R.id.ll_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSelectPicView();
            }
        });
    }

    @Override
    protected void initData() {
        shareData = (ShareData) getIntent().getSerializableExtra("shareData");
        mTvMsg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick changes nothing. On RESULT_OK the placeholder is swapped for
        // the preview view before the image is loaded into it.
        if (resultCode == RESULT_OK) {
            findViewById(R.id.ll_photo_pic).setVisibility(View.GONE);
            mIvCredit.setVisibility(View.VISIBLE);
            switch (requestCode) {
                case IMAGE:
                    photo(data);
                    break;
                case PICTURE:
                    picture(data);
                    break;

                default:
                    break;
            }
        }
    }

    private void picture(Intent data) {
        // The content URI from the gallery is turned into a file path by reading the MediaStore
        // DATA column of the first row.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        picturePath = cursor.getString(columnIndex);
        cursor.close();

        // The preview width is the screen width less 62dp, and the height keeps the image's aspect
        // ratio. For example, w=1000 with an 800x600 bitmap gives a height of 1000*600/800 = 750.
        int w = screenWidth - AppTools.dip2px(this, 62);
        Bitmap bitmap = BitmapUtil.getThumbilBitmap(picturePath, w);
        bitmap = BitmapUtil.fixImage(bitmap, w, w * bitmap.getHeight() / bitmap.getWidth());
        mIvCredit.setImageBitmap(bitmap);
    }

    private void photo(Intent data) {
        // The file is saved only when external storage is mounted. Otherwise a line is logged and
        // picturePath keeps its earlier value.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // The file name comes from the current time to the second, so two captures in the same
            // second share a name and the second overwrites the first.
            String filename = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // With no output URI in the capture intent, the camera returns a small bitmap under
            // the "data" extra, and that bitmap is what gets saved.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            FileOutputStream outStream = null;
            File file = new File("/sdcard/myImage/");
            file.mkdirs();
            picturePath = "/sdcard/myImage/" + filename;
            try {
                outStream = new FileOutputStream(picturePath);
                // The image is written as JPEG at quality 100, the least lossy setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is flushed and closed in finally so it is released whether or not the
                // compress call succeeded.
                try {
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The camera preview uses a fixed 3:2 box instead of the image's own ratio: w is the
            // screen width less 30dp and the height is w*2/3, so w=900 gives a height of 600.
            int w = screenWidth - AppTools.dip2px(this, 30);
            bitmap = BitmapUtil.fixImage(bitmap, w, w * 2 / 3);
            mIvCredit.setImageBitmap(bitmap);
        } else {
            MyLog.i("TestFile",
                    "SD card is not avaiable/writeable right now.");
        }
    }

    /**
     * ShareData is carried as a Serializable extra, which initData reads back.
     */
    public static void start(final Context context, ShareData shareData) {
        Intent intent = new Intent(context, ApplyTeacherActivity.class);
        intent.putExtra("shareData", shareData);
        context.startActivity(intent);
    }

    public static void start(Context context, int status, ShareData shareData) {
        start(context, shareData);
    }

    private void upload(String realname, String school) {
        // The loading dialog shown here is dismissed in both callbacks.
        mDialog.show();
        MyHttpUtils mHu = new MyHttpUtils();
        mHu.addBodyParam("realname", realname);
        mHu.addBodyParam("school", school);
        // The photo is sent as the multipart part "fileData" with type image/jpeg, whichever
        // source it came from.
        if (picturePath != null)
            mHu.addImageRequestParams("fileData", new File(picturePath), "image/jpeg");
        mHu.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.applyTeacherUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String json) {
                MyLog.d("com.fenvatix.patiread.base.MybaseActivity", json);
                mDialog.dismiss();
                // The response is expected as {"data":{"result":"..."}}. TextUtils.equals accepts
                // null, so a missing result counts as a failure.
                JsonObject jo = JsonObject.parse(json);
                JsonObject rjo = jo.getJsonObject("data");
                String re = rjo.getString("result");
                if (TextUtils.equals(re, "1")) {
                    MToast.toast(ApplyTeacherActivity.this, "上传成功");
                    Intent i = new Intent();
                    i.putExtra("shareData", shareData);
                    // The broadcast carries the same ShareData so receivers know which context the
                    // application belongs to.
                    i.setAction("com.fenvatix.patiread.teacher.Applying");
                    activity.sendBroadcast(i);
                    activity.finish();
                } else {
                    MToast.toast(ApplyTeacherActivity.this, "失败，请重试");
                    mTvSubmit.setEnabled(true);
                }
            }

            @Override
            public void fail(int code, String msg) {
                MyLog.e("com.fenvatix.patiread.base.MybaseActivity", msg);
                mDialog.dismiss();
                mTvSubmit.setEnabled(true);
                MToast.toast(ApplyTeacherActivity.this, msg);
            }

        });
    }

    private void showSelectPicView() {
        // Any window already showing is dismissed first, so repeated taps do not stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The layout is inflated again on every call, so the button listeners below are always
        // bound to the current window.
        selectPicView = getLayoutInflater().inflate(
                R.layout.select_picture_popupwindow, null);
        // The whole view fades in while the inner panel slides up from the bottom.
        selectPicView.startAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.fade_ins));
        ((LinearLayout) selectPicView.findViewById(R.id.ll_popup))
                .startAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.push_bottom_in_2));
        Button cameraButton = (Button) selectPicView
                .findViewById(R.id.item_popupwindows_camera);
        Button photoButton = (Button) selectPicView
                .findViewById(R.id.item_popupwindows_Photo);
        Button cancelButton = (Button) selectPicView
                .findViewById(R.id.item_popupwindows_cancel);

        cameraButton.setOnClickListener(v -> {
            // All four permissions, location included, must already be granted for either source;
            // otherwise a toast is shown and the missing permissions are requested.
            if (!checkPermissionAllGranted(permissionArray)) {
                //没权限
                MToast.toast(activity, "拍照或者存储权限被拒绝，请在设置里打开");
                grant();
            } else {
                //拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // This is started on the activity, so the result returns to onActivityResult with
                // IMAGE.
                activity.startActivityForResult(intent, IMAGE);

                popupWindow.dismiss();
            }
        });

        photoButton.setOnClickListener(v -> {
            if (!checkPermissionAllGranted(permissionArray)) {
                //没权限
                MToast.toast(activity, "拍照或者存储权限被拒绝，请在设置里打开");
                grant();
            } else {
                //打开图库
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, PICTURE);

                popupWindow.dismiss();
            }
        });

        cancelButton.setOnClickListener(v -> popupWindow.dismiss());

        // The view takes focus so that its key listener receives the Back key.
        selectPicView.setFocusable(true);
        selectPicView.setFocusableInTouchMode(true);
        // The window fills the screen and ignores outside touches; it closes only through its
        // buttons or Back.
        popupWindow = new PopupWindow(selectPicView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);

        selectPicView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the window and clears the reference. The buttons dismiss it but
                // keep the reference, and the check at the top of showSelectPicView handles both
                // states.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });

        // The popup is anchored to the root view and placed at the bottom of the screen.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);// 在页面底部显示PopupWindow
    }

    /**
     * 动态申请存储、相机和定位权限
     */
    public void grant() {
        //多个权限一起申请
        if (!checkPermissionAllGranted(permissionArray)) {
            ActivityCompat.requestPermissions(this, permissionArray, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 检查是否拥有指定的所有权限
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // The loop returns false at the first permission not granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Replies with any other request code are ignored.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (!isAllGranted) {
                // 弹出对话框告诉用户需要存储和相机的权限
                openAppDetails();
            }
        }
    }

    /**
     * 打开 APP 的详情设置
     */
    private void openAppDetails() {
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限、定位，请到 应用信息 - 权限 中授予");

        dialog.setPositiveButton("确认", v -> {
            Intent intent = new Intent();
            // This opens the system details page for this package. The flags start it in a new
            // task, keep it out of the history stack and hide it from recents.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden again on destroy, covering exits that do not go through the back
        // button.
        AppTools.hiddenKeyBoard(activity);
        super.onDestroy();
    }
}
