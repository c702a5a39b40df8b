/*
 * An Android screen where the user completes a profile (avatar, nickname, sex, birthday, grade,
 * province and city) and sends it to the server in one multipart POST. On start it checks storage
 * and camera permissions, and only once they are granted does getData fetch the current profile,
 * grade list and region list into the shared data field, after which updateView pre-fills the
 * form. The pickers and dialogs store their choices in fields (sex, gradeId, provinceCode,
 * cityCode, picturePath), which the submit handler validates and passes to update. Photos come
 * back through onActivityResult and become a local file path for upload plus a rounded preview. A
 * successful save marks the login info complete, sends a broadcast, optionally opens the main tab,
 * and finishes.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.picker.AddressPicker;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.CityInfoData;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.MyBaseData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.SelectPhotoUtil;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.SublistDialog;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FillInInfoActivity extends MybaseActivity {
    public static final String TAG = "com.fenvatix.patiread.FillInInfoActivity";
    private String picturePath;
    /**
     * 0 means not chosen; submit accepts only 1 or 2 and sends the value as the string "1" or "2".
     */
    private int sex = 1;//性别  1男  2女
    /**
     * Index preselected in the grade dialog. updateView counts entries before the user's grade, so
     * a match on the third gradeList entry gives 2. selectGrade overwrites it on each pick.
     */
    private int which = 0;//年级对应选择项
    /**
     * Key of the grade picked in the dialog; while it is empty, submit falls back to
     * data.userInfo.grade.
     */
    private String gradeId;

    private TextView bt_submit;
    private EditText mEtNick;
    private TextView mTvSex, mTvBirthday, mTvGrade, mTvCity;
    private ImageView mIvHead;
    private ImageView head_right_imageview;
    /**
     * Parsed server response from getData, holding userInfo, gradeList and cityList; null until a
     * request succeeds, and the click handlers treat null as having no server data.
     */
    private MyBaseData data;

    /**
     * Province and city codes come either from the saved profile (updateView) or from the address
     * picker; submit refuses to send without a cityCode.
     */
    private String provinceCode;
    private String cityCode;
    /**
     * Alias for this, used inside lambdas and anonymous callbacks.
     */
    private FillInInfoActivity activity;
    /**
     * Read from the launch intent; when true, a successful save opens MainTabActivity before
     * finishing.
     */
    private boolean isGotoHomePage;

    /**
     * NEW_TASK allows launching from a Context that is not an Activity; EXCLUDE_FROM_RECENTS keeps
     * the screen out of the recents list.
     */
    public static void start(Context context, boolean isGotoHomePage) {
        Intent intent = new Intent(context, FillInInfoActivity.class);
        intent.putExtra("isGotoHomePage", isGotoHomePage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Defaults to false, so a launch without the extra just finishes after saving.
        isGotoHomePage = getIntent().getBooleanExtra("isGotoHomePage",false);

        setMyContentView(R.layout.activity_fillinfo);
        // Listeners are wired before initData starts the permission check and the asynchronous
        // fetch, so the views exist when updateView fills them.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("完善个人信息");
        // Back button leaves without saving anything.
        setLeftButton(R.layout.fh41_backbutton, v -> activity.finish());
        mIvHead = this.findViewById(R.id.iv_head);
        head_right_imageview = this.findViewById(R.id.head_right_imageview);
        mEtNick = this.findViewById(R.id.et_nick);
        mTvSex = this.findViewById(R.id.tv_sex);
        mTvBirthday = this.findViewById(R.id.pd_date_text_view);
        mTvGrade = this.findViewById(R.id.tv_grade);
        mTvCity = this.findViewById(R.id.tv_city);
        bt_submit = findViewById(R.id.bt_submit);

        // The sex dialog maps the chosen label to 1 or 2 and shows the label.
        mTvSex.setOnClickListener(v -> {
            final String[] items = new String[]{"男", "女"};
            AlertDialog.Builder bulid = new AlertDialog.Builder(activity);
            bulid.setItems(items, (dialog, which) -> {
                String result = items[which];
                switch (result) {
                    case "男":
                        sex = 1;
                        break;
                    case "女":
                        sex = 2;
                        break;
                    default:
                        sex = 0;
                }
                mTvSex.setText(result);
            }).show();
        });

        bt_submit = findViewById(R.id.bt_submit);
        // Checks run in a fixed order: avatar, nickname, birthday, sex, city. The first failure
        // shows a toast and stops. Grade is never required.
        bt_submit.setOnClickListener(v -> {
            // An avatar counts as present if a new local file was picked or the saved profile
            // already has a head_portrait URL.
            if (TextUtils.isEmpty(picturePath) && (data == null || data.userInfo == null || TextUtils.isEmpty(data.userInfo.head_portrait))) {
                MyLog.i("dev", "picturePath = " + picturePath);
                MToast.toast(activity, "请选择头像");
                return;
            }
            if (TextUtils.isEmpty(mEtNick.getText().toString())) {
                MToast.toast(activity, "昵称不能为空");
                return;
            }
            // Only fills gradeId when nothing was picked in the dialog; the saved grade may itself
            // be empty.
            if (TextUtils.isEmpty(gradeId) && data != null && data.userInfo != null) {
                gradeId = data.userInfo.grade;
            }
            if (TextUtils.isEmpty(mTvBirthday.getText().toString())) {
                MToast.toast(activity, "生日不能为空");
                return;
            }
            if (sex != 1 && sex != 2) {
                MToast.toast(activity, "性别不能为空");
                return;
            }
            if (TextUtils.isEmpty(cityCode)) {
                MToast.toast(activity, "所在城市为空");
                return;
            }

            // Commas are stripped from the birthday text. A value picked in this screen such as
            // "2010-3-5" passes through unchanged.
            update(mEtNick.getText().toString(), mTvBirthday.getText().toString().replace(",", ""), sex + "", gradeId);
        });

        mTvBirthday.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();

            Integer year;
            int monthOfYear;
            int dayOfMonth;

            // The dialog starts on the saved birthday if there is one, otherwise on today.
            if (data == null || data.userInfo == null || TextUtils.isEmpty(data.userInfo.birthday)) {
                year = new Integer(calendar.get(Calendar.YEAR));
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DATE);
            } else {
                String strTime = data.userInfo.birthday;
                // Expects "year-month-day" split on '-'. The month is 1-based in the string and
                // 0-based in DatePickerDialog, so "2010-03-05" gives year 2010, month 2, day 5.
                String[] times = strTime.split("-");
                year = Integer.valueOf(times[0]);
                monthOfYear = Integer.valueOf(times[1]) - 1;
                dayOfMonth = Integer.valueOf(times[2]);

            }

            // A saved year of 0, such as a string beginning "0000", is treated as unset and
            // replaced with today.
            if (year.intValue() == 0) {
                year = new Integer(calendar.get(Calendar.YEAR));
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DATE);
            }

            // Writes the date without zero padding and turns the month back to 1-based, so picking
            // 5 March 2010 shows "2010-3-5".
            DatePickerDialog dialog = new DatePickerDialog(activity, (picker, pickedYear, pickedMonth, pickedDay) -> mTvBirthday.setText(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay), year, monthOfYear, dayOfMonth);
            // Caps the picker at the current moment, so no future birthday can be chosen.
            dialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
            dialog.setTitle("选择生日");
            dialog.show();
        });

        mTvGrade.setOnClickListener(v -> selectGrade());

        // The province and city tree is rebuilt from data.cityList on every tap. An empty result
        // shows a "no city data" message instead of the picker.
        mTvCity.setOnClickListener(v -> {
            ArrayList<Province> list = conversionAreaList();
            if (list == null || list.size() <= 0) {
                ShowMsg.show(activity, "暂无城市数据！");
                return;
            }

            AddressPicker picker = new AddressPicker(activity, list);

            picker.setCanLoop(false);//不开启循环滚动
            picker.setWheelModeEnable(false);//不开启显示比例模式
            // Only the province and city wheels are shown, sized 1:2 across the width.
            picker.setHideCounty(true);//不显示区
            picker.setColumnWeight(0.33333334F, 0.6666667F);

            // Preselects the first province and its first city, so the first province must have at
            // least one city or get(0) throws.
            picker.setSelectedItem(list.get(0).getAreaName(), list.get(0).getCities().get(0).getAreaName());

            // The county argument is unused because counties are hidden. The two codes stored here
            // are what update sends.
            picker.setOnLinkageListener((Province province, City city, County area) -> {
                provinceCode = province.getAreaId();
                cityCode = city.getAreaId();
                mTvCity.setText(MessageFormat.format("{0}-{1}", province.getAreaName(), city.getAreaName()));
            });

            picker.show();
        });

        // The placeholder avatar is rounded at 40dp. Loaded or picked avatars use 75dp.
        Bitmap bmp = BitmapUtil.getBitmapFromRes(this, R.drawable.default_headimg);
        if (bmp != null) {
            bmp = BitmapUtil.createRoundConerImage(bmp, AppTools.dip2px(this, 40), AppTools.dip2px(this, 40));
            mIvHead.setImageBitmap(bmp);
        }


        // The avatar and the arrow next to it open the same photo chooser, behind the same storage
        // and camera permission check.
        mIvHead.setOnClickListener(v -> {
            if (!checkGrant()) {
                MToast.toast(activity, "拍照或者存储权限被拒绝，请在设置里打开");
                return;
            }

            SelectPhotoUtil.show(activity);
        });

        head_right_imageview.setOnClickListener(v -> {

            if (!checkGrant()) {
                MToast.toast(activity, "拍照或者存储权限被拒绝，请在设置里打开");
                return;
            }

            SelectPhotoUtil.show(activity);
        });
    }

    @Override
    protected void initData() {
        // Only runs the permission gate. Data is fetched from grant, or from
        // onRequestPermissionsResult once access is allowed. refresh calls this again for a retry.
        grant();
    }

    /**
     * Called only from getData's success path after data was checked for null. It copies the saved
     * profile into the form and into the code fields.
     */
    private void updateView() {
        if (data.userInfo == null) {
            return;
        }

        mTvBirthday.setText(data.userInfo.birthday);
        mEtNick.setText(data.userInfo.nick);

        // A missing grade becomes key "1" and is written back into userInfo, so the submit
        // fallback then sends "1".
        if (TextUtils.isEmpty(data.userInfo.grade)) {
            data.userInfo.grade = "1";
        }

        String grade = null;
        // If no key matches, grade stays null (the label is cleared) and which ends equal to the
        // list size.
        for (KeyValueData keyValueData : data.gradeList) {
            if (TextUtils.equals(keyValueData.key, data.userInfo.grade)) {
                grade = keyValueData.value;
                break;
            }
            which++;
        }
        mTvGrade.setText(grade);

        if (!TextUtils.isEmpty(data.userInfo.head_portrait)) {
            // The remote image is passed to getDetailBitmap with its shorter side as both width
            // and height (300x200 gives 200x200), then rounded at 75dp. A failed load keeps the
            // placeholder.
            bitmapUtils.display(mIvHead, data.userInfo.head_portrait, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View view, String s, Bitmap bmp, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    int x = bmp.getWidth();
                    int y = bmp.getHeight();
                    x = Math.min(x, y);
                    y = x;
                    bmp = BitmapUtil.getDetailBitmap(bmp, x, y);
                    bmp = BitmapUtil.createRoundConerImage(bmp, AppTools.dip2px(activity, 75), AppTools.dip2px(activity, 75));
                    mIvHead.setImageBitmap(bmp);
                }

                @Override
                public void onLoadFailed(View view, String s, Drawable drawable) {

                }
            });
        }

        // Only "1" and "2" map to a label. Anything else clears the field and sets sex to 0, so
        // submit asks for a choice.
        if (data.userInfo.sex.equals("1")) {
            mTvSex.setText("男");
            sex = 1;
        } else if (data.userInfo.sex.equals("2")) {
            mTvSex.setText("女");
            sex = 2;
        } else {
            mTvSex.setText("");
            sex = 0;
        }

        // The codes are taken straight from the profile, so submit works without reopening the
        // picker.
        provinceCode = data.userInfo.province;
        cityCode = data.userInfo.city;

        // Two passes look up the names for the city code and the province code in the same flat
        // cityList.
        String city = null;
        for (CityInfoData cityInfo : data.cityList) {
            if (TextUtils.equals(cityCode, cityInfo.code)) {
                city = cityInfo.name;
                break;
            }
        }

        String province = null;
        for (CityInfoData cityInfo : data.cityList) {
            if (TextUtils.equals(provinceCode, cityInfo.code)) {
                province = cityInfo.name;
                break;
            }
        }

        // The "province-city" label shows only when both names were found; the codes stay set
        // either way.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            mTvCity.setText(MessageFormat.format("{0}-{1}", province, city));
        } else {
            mTvCity.setText("所在省市");
        }
    }

    private void getData() {
        // A non-cancelable progress dialog blocks the screen during the request and becomes
        // cancelable again when it ends.
        mDialog.show();
        mDialog.setCancelable(false);

        MyHttpUtils http = new MyHttpUtils();
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MyUserInfo(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                MyLog.d(TAG, result);
                mDialog.dismiss();
                mDialog.setCancelable(true);
                JsonObject jsonObject = JsonObject.parse(result);
                // The payload sits under the "data" key of the response.
                jsonObject = jsonObject.getJsonObject("data");
                data = MyBaseData.parser(jsonObject);

                if (data == null) {
                    // An unparsable payload shows the empty page, whose retry reruns the
                    // permission check and fetch.
                    showNullContentPage("数据异常");
                    return;
                }
                updateView();
            }

            @Override
            public void fail(int errno, String strMsg) {
                mDialog.dismiss();
                mDialog.setCancelable(true);
                MyLog.e(TAG, strMsg);
                MToast.toast(getApplicationContext(), strMsg);
                // On failure the screen is closed after the error toast, since the form cannot
                // work without the lists.
                finish();
            }
        });
    }

    /**
     * Sends the text fields plus, if one was picked, the avatar file as the "fileData" part;
     * province and city come from the fields, not the parameters.
     */
    private void update(String nick, String birthday, String sex, String gradeId) {
        mDialog.show();
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("nick", nick);
        http.addBodyParam("birthday", birthday);
        http.addBodyParam("sex", sex);
        http.addBodyParam("grade", gradeId);
        http.addBodyParam("province", provinceCode);
        http.addBodyParam("city", cityCode);
        // A null picturePath keeps the existing server avatar and sends no file part.
        if (picturePath != null) {
            File file = new File(picturePath);
            // Files over 204800 bytes (200 KiB) are recompressed, with 30 passed to compressImage,
            // into a copy under the SD card path "pati/txt/" with the same file name, for example
            // ".../IMG_1.jpg" becomes "<sdcard>pati/txt/IMG_1.jpg". The copy is uploaded and the
            // original is left in place.
            if (file.length() > 204800)//限制大小
            {
                String filePath = FileUtil.getSDCardPath() + "pati/txt/";
                filePath += picturePath.substring(picturePath.lastIndexOf("/") + 1);
                BitmapUtil.compressImage(picturePath, filePath, 30);
                file = new File(filePath);
            }
            http.addImageRequestParams("fileData", file, "image/jpeg");
        }

        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.updateUserInfo(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                MyLog.d(TAG, result);
                mDialog.dismiss();
                JsonObject jsonObject = JsonObject.parse(result);
                jsonObject = jsonObject.getJsonObject("data");
                String str = jsonObject.getString("result");
                // Only a "result" of "1" inside "data" counts as success; any other value keeps
                // the screen open with a retry toast.
                if (TextUtils.equals(str, "1")) {
                    MToast.toast(activity, "完善信息成功！");
                    // The broadcast and the isComplete flag are set before leaving, so other
                    // screens see the completed profile.
                    CommonUtil.sendFullinfoBoardcast(activity);
                    MyappInfo.get_LoginInfoData().set_isComplete(true);
                    if(isGotoHomePage){//显示主页
                        MainTabActivity.show(activity,2);
                    }
                    activity.finish();
                } else {
                    MToast.toast(activity, "完善信息失败，请重试！");
                }
            }

            @Override
            public void fail(int errno, String strMsg) {
                MyLog.e(TAG, strMsg);
                mDialog.dismiss();
                MToast.toast(activity, "完善信息失败，请重试！");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled pick or shot leaves picturePath and the preview
        // unchanged.
        if (resultCode == RESULT_OK) { // 如果返回码是可以用的
            switch (requestCode) {
                // Request code 2 is treated as a gallery pick and 1 as a camera shot.
                case 2: {// 直接从相册获取
                    picture(data);
                }
                break;
                case 1: {// 用户按下拍照按钮
                    photo(data);
                }
                break;
            }

        }
    }

    /**
     * Turns the gallery Uri into a file path through the MediaStore DATA column. If the Uri or
     * cursor is null, picturePath keeps its earlier value and the preview is built from that.
     */
    private void picture(Intent data) {
        Uri selectedImage = data.getData();//图片Uri
        String[] filePathColumns = {MediaStore.Images.Media.DATA};//转换成字符串数组
        Cursor c = null;
        if (selectedImage != null) {
            c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);//获得游标
        }
        if (c != null) {
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            this.picturePath = c.getString(columnIndex);//获取照片路径
            c.close();
        }

        // A 75dp thumbnail is loaded from the path; null means the file could not be decoded, and
        // a toast is shown.
        Bitmap bmp = BitmapUtil.getThumbilBitmap(picturePath, AppTools.dip2px(activity, 75));

        if (bmp == null) {
            MToast.toast(this, "出现异常");
            return;
        }

        // Same square-then-round step as for the remote avatar, for example 400x300 is passed as
        // 300x300.
        int x = bmp.getWidth();
        int y = bmp.getHeight();
        x = Math.min(x, y);
        y = x;
        bmp = BitmapUtil.getDetailBitmap(bmp, x, y);
        bmp = BitmapUtil.createRoundConerImage(bmp, AppTools.dip2px(activity, 75),
                AppTools.dip2px(activity, 75));
        mIvHead.setImageBitmap(bmp);
    }

    /**
     * The camera result carries a bitmap in the "data" extra. It is saved as JPEG quality 100 to
     * "<external storage>/myImage/<yyyyMMdd_hhmmss>.jpg", and picturePath points there so update
     * uploads that file.
     */
    private void photo(Intent data) {
        // Without mounted external storage nothing is saved and the preview stays as it was.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断SD卡是否存在
            MyLog.i("TestFile",
                    "SD card is not avaiable/writeable right now.");
            return;
        }
        String name = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";

        Bundle bundle = data.getExtras();
        Bitmap bitmap = (Bitmap) bundle.get("data");//获取相机返回的数据，并转换为Bitmap图片格式

        if (bitmap == null) {
            MToast.toast(this, "出现异常");
            return;
        }

        FileOutputStream b = null;
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/myImage/");
        file.mkdirs();//创建文件夹，名称为myImage
        // Set before the write; the upload in update reads whatever is at this path.
        picturePath = Environment.getExternalStorageDirectory().getPath() + "/myImage/" + name;

        try {
            b = new FileOutputStream(picturePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);//把数据写入文件

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed in finally. b stays null if the FileOutputStream
            // constructor threw, so there is nothing to close.
            try {
                if (b != null) {
                    b.flush();
                    b.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The preview uses fixImage with the shorter side for both dimensions, then rounds at
        // 75dp.
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        x = Math.min(x, y);
        y = x;
        bitmap = BitmapUtil.fixImage(bitmap, x, y);
        bitmap = BitmapUtil.createRoundConerImage(bitmap, AppTools.dip2px(activity, 75),
                AppTools.dip2px(activity, 75));
        mIvHead.setImageBitmap(bitmap);
    }

    /**
     * Lists the grade values in gradeList order with the current which preselected. A pick stores
     * its index, label and key, then closes the dialog. Cancel changes nothing.
     */
    private void selectGrade() {
        if (data == null || data.gradeList == null || data.gradeList.size() <= 0) {
            MToast.toast(activity, "数据异常，年级选项为空");
            return;
        }

        final String[] names = new String[data.gradeList.size()];
        for (int i = 0; i < data.gradeList.size(); i++) {
            names[i] = data.gradeList.get(i).value;
        }

        android.app.AlertDialog.Builder bulid = new android.app.AlertDialog.Builder(this);
        bulid.setTitle("选择年级").setSingleChoiceItems(names, which, (dialog, i) -> {
            which = i;
            mTvGrade.setText(names[i]);
            gradeId = data.gradeList.get(i).key;
            dialog.dismiss();
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Builds the picker tree in two passes. First it splits the flat list into provinces (type
     * "2") and cities (type "3"), ignoring other types. Then it attaches to each province every
     * city whose parent_code equals the province code, for example a city with parent_code "11"
     * goes under province code "11". A province without matching cities gets an empty list.
     */
    private ArrayList<Province> conversionAreaList() {
        List<CityInfoData> data = this.data == null ? null : this.data.cityList;
        if (data == null || data.size() <= 0) {
            // No data yields an empty list, which the city click handler reports as having no city
            // data.
            return new ArrayList<>();
        }

        List<CityInfoData> provinces = new ArrayList<>();//type 2,省份
        List<CityInfoData> areas = new ArrayList<>();//type 3,城市
        for (CityInfoData cityInfo : data) {
            if (TextUtils.equals(cityInfo.type, "2")) {//省份
                provinces.add(cityInfo);
            } else if (TextUtils.equals(cityInfo.type, "3")) {//城市
                areas.add(cityInfo);
            }
        }

        ArrayList<Province> list = new ArrayList<>();

        for (int i = 0; i < provinces.size(); i++) {
            CityInfoData provinceData = provinces.get(i);
            Province prov = new Province();
            prov.setAreaId(provinceData.code);
            prov.setAreaName(provinceData.name);
            List<City> cities = new ArrayList<>();
            for (int j = 0; j < areas.size(); j++) {
                CityInfoData areaData = areas.get(j);
                if (TextUtils.equals(provinceData.code, areaData.parent_code)) {
                    City city = new City();
                    city.setAreaId(areaData.code);
                    city.setAreaName(areaData.name);
                    cities.add(city);
                }
            }

            // The cast holds because cities was created as an ArrayList.
            prov.setCities((ArrayList<City>) cities);
            list.add(prov);
        }

        return list;
    }

    /**
     * Sorts data.cityList in place by parent_code, then groups entries under top-level ones whose
     * parent_code is "1". The grouping needs every top-level entry to sort before its children; a
     * child reached before its parent key exists in sublist throws. rootlist is the leading run of
     * parent_code "1" entries after the sort, for example "1" sorts before "11" and "12".
     */
    private void chooseCity() {
        Collections.sort(data.cityList, (o1, o2) ->
                o1.parent_code.compareTo(o2.parent_code));

        Map<String, List<CityInfoData>> sublist = new HashMap<>();
        for (CityInfoData cityInfo : data.cityList) {
            if (TextUtils.equals(cityInfo.parent_code, "1")) {
                List<CityInfoData> list = sublist.get(cityInfo.code) == null ? new ArrayList<>() : sublist.get(cityInfo.code);
                sublist.put(cityInfo.code, list);
            } else {
                sublist.get(cityInfo.parent_code).add(cityInfo);
            }
        }

        List<CityInfoData> rootlist = new ArrayList<>();
        for (CityInfoData cityInfo : data.cityList) {
            if (TextUtils.equals(cityInfo.parent_code, "1")) {
                rootlist.add(cityInfo);
            } else {
                break;
            }
        }

        SublistDialog dialog = new SublistDialog(this, rootlist, sublist);
        // A pick in the two-level dialog sets the label and both codes, just like the address
        // picker.
        dialog.setOnItemclickListener((father, child) -> {
            mTvCity.setText(MessageFormat.format("{0}-{1}", father.name, child.name));
            provinceCode = father.code;
            cityCode = child.code;
            dialog.dismiss();
        });
        dialog.setTitle("所在城市");
        dialog.show();
    }

    /**
     * Hides the other pages and shows the empty page with the message; its retry action runs
     * refresh.
     */
    private void showNullContentPage(String str) {
        hideOtherPage();
        showNullContentPage(this::refresh, str);
    }

    private void refresh() {
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the progress dialog shows closes both the dialog and the screen, and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            activity.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Matched in onRequestPermissionsResult to recognise this screen's request.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Both storage write and camera are required; this check gates both the initial data load and
     * the photo chooser.
     */
    private boolean checkGrant() {
        return checkPermissionAllGranted(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        });
    }

    /**
     * If access is already granted, data is fetched at once; otherwise the system request runs and
     * onRequestPermissionsResult continues the flow.
     */
    public void grant() {
        if (checkGrant()) {
            getData();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission that is not granted, and true for an empty array.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // 如果所有的权限都授予了, 则加载数据
                getData();
            } else {
                // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
                openAppDetails();
            }
        }
    }

    /**
     * Explains the needed permissions, and its confirm button opens this package's system
     * app-details settings page. getData is not called on this path.
     */
    private void openAppDetails() {
        // A local dialog with the same name as the progress dialog used elsewhere; the confirm
        // lambda dismisses this local one.
        CustomDialog mDialog = new CustomDialog(this, R.style.MyDialogStyle);
        mDialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        mDialog.setPositiveButton("确认", view -> {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            mDialog.dismiss();
        });
        mDialog.show();
    }
}
