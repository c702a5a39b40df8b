/*
 * Shows an image captcha decoded from the Base64 string passed to the constructor, lets the user
 * tap it to fetch a new one, and posts the typed text to a check endpoint. If the check succeeds,
 * it opens the SMS login dialog with a true flag and closes itself. Both requests pick their
 * "type" body parameter from the login action stored in Setting preferences. The close icon
 * reopens a dialog chosen by the from field, so callers should call setFrom before the user can
 * tap it. Back presses never close it, and dismissing it also dismisses the loading dialog held in
 * mDialog.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.Base64;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * 输入图片验证码对话框
 */
public class LoginNeedImagecodeDialog extends Dialog {

    private ImageView cancel_imageview, imageCodeView;
    private EditText inputCodeView;
    private TextView commitCodeView;
    private ProgressBar progress_bar, commit_progress_bar;
    private RelativeLayout commit_layout;

    /**
     * Chooses what the close icon reopens: null or empty gives LoginDialog, "bind" gives
     * LoginNeedBindDialog, "sms" gives LoginBySMSDialog, and any other value reopens nothing.
     */
    private String from;
    /**
     * Trimmed input captured by the commit click just before sendImageCodeStr reads it.
     */
    private String inputCodeStr = "";
    /**
     * Sent as username when checking the code; refreshing the image sends the stored third uid
     * instead.
     */
    private String mPhoneNumber;
    /**
     * Created lazily by showLoadingDialog and dismissed by dismissListener.
     */
    private LoadingDialog mDialog;
    private Activity mActivity;

    public LoginNeedImagecodeDialog(Activity context, int theme,
                                    String code, String phoneNumber) {
        super(context, theme);
        this.mPhoneNumber = phoneNumber;
        mActivity = context;
        // Dispatches to the override below, which passes false whatever the argument.
        setCancelable(false);

        /*监听对话框消失*/
        setOnDismissListener(dismissListener);
        final LoginNeedImagecodeDialog dialog = this;

        setContentView(R.layout.dialog_login_imagecode);
        //获取dialog布局属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置dialog的width为屏幕的7/8
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
        getWindow().setAttributes(params);

        cancel_imageview = (ImageView) findViewById(R.id.cancel_imageview);
        imageCodeView = (ImageView) findViewById(R.id.ic_image_code_view);
        imageCodeView.setVisibility(View.INVISIBLE);
        inputCodeView = (EditText) findViewById(R.id.ic_input_code_view);

        commitCodeView = (TextView) findViewById(R.id.ic_commit_code_view);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        commit_progress_bar = (ProgressBar) findViewById(R.id.commit_progress_bar);
        commit_progress_bar.setVisibility(View.INVISIBLE);
        commit_layout = (RelativeLayout) findViewById(R.id.commit_layout);

        /*显示验证码*/
        byte[] res = Base64.base64Decode(code);
        // If the bytes are not a decodable image, decodeByteArray returns null and the view shows
        // nothing.
        Bitmap raw = BitmapFactory.decodeByteArray(res, 0, res.length);
        imageCodeView.setImageBitmap(raw);
        imageCodeView.setScaleType(ImageView.ScaleType.FIT_XY);

        progress_bar.setVisibility(View.INVISIBLE);
        imageCodeView.setVisibility(View.VISIBLE);

        /*获取验证码*/
        imageCodeView.setOnClickListener(v -> {
            dialog.progress_bar.setVisibility(View.VISIBLE);
            dialog.imageCodeView.setVisibility(View.INVISIBLE);
            dialog.getImageCode();
        });

        commit_layout.setOnClickListener(v -> {
            // The first check covers null or empty text, and the second rejects whitespace-only
            // input such as "  ".
            if (TextUtils.isEmpty(dialog.inputCodeView.getText()) || TextUtils.isEmpty(dialog.inputCodeView.getText().toString().trim())) {
                MToast.toast(dialog.mActivity, "请输入图片验证码！");
                return;
            }
            dialog.inputCodeStr = dialog.inputCodeView.getText().toString().trim();
            dialog.sendImageCodeStr();
        });
        cancel_imageview.setOnClickListener(v -> {
            /*用户登录*/
            if (TextUtils.isEmpty(dialog.from)) {
                new LoginDialog(dialog.mActivity, R.style.MyDialogStyle).show();
            }
            /*绑定手机号*/
            else if (TextUtils.equals("bind", dialog.from)) {
                new LoginNeedBindDialog(dialog.mActivity, R.style.MyDialogStyle, false).show();
            }
            /*短信登录*/
            else if (TextUtils.equals("sms", dialog.from)) {
                new LoginBySMSDialog(dialog.mActivity, R.style.MyDialogStyle, false).show();
            }
            // Dismissing runs dismissListener, which also closes the loading dialog.
            dialog.dismiss();
        });
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * 监听对话框消失
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Reached by tapping the image. Action "register" sends type 1, the three password actions
     * send type 2, and "bind_phoneNumber" sends type 3; any other action sends no type at all.
     */
    private void getImageCode() {
        String phone_number = Setting.getPreferences().getThirdUid();
        String useraction = Setting.getPreferences().getUserLoginAction();
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("username", phone_number);
        if (TextUtils.equals(useraction, "register")) {
            // 请求注册验证码
            myHttpUtils.addBodyParam("type", "1");
        } else if (TextUtils.equals(useraction, "change_password") ||
                TextUtils.equals(useraction, "forget_password") || TextUtils.equals(useraction, "set_password")) {
            // 请求修改密码验证码
            myHttpUtils.addBodyParam("type", "2");
        } else if (TextUtils.equals(useraction, "bind_phoneNumber")) {
            // 绑定手机号
            myHttpUtils.addBodyParam("type", "3");
        }

        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getImageCodeUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String data) {
                // Visibility is restored before parsing, so the spinner clears on every outcome.
                progress_bar.setVisibility(View.INVISIBLE);
                imageCodeView.setVisibility(View.VISIBLE);
                try {
                    JSONObject messageJson = new JSONObject(data);
                    JSONObject jsonObject = messageJson.getJSONObject("data");
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" means success here, while the check request below treats "0" as
                    // success.
                    if (TextUtils.equals("1", status)) {
                        String code = jsonObject.getString("codeImage");

                        byte[] res = Base64.base64Decode(code);
                        Bitmap raw = BitmapFactory.decodeByteArray(res, 0, res.length);
                        imageCodeView.setImageBitmap(raw);
                        imageCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        // Any other status closes the dialog and shows the server message, or a
                        // default text if that message is empty.
                        dismiss();
                        MToast.toast(mActivity, TextUtils.isEmpty(message) ? "输入信息有误，请修改后重试！" : message);
                    }
                } catch (Exception e) {
                    dismiss();
                    e.printStackTrace();
                    MToast.toast(mActivity, "数据异常，请稍候再试!");
                }
            }

            @Override
            public void fail(int errorno, String message) {
                // A network failure keeps the dialog and the old image, and only logs the error.
                progress_bar.setVisibility(View.INVISIBLE);
                imageCodeView.setVisibility(View.VISIBLE);

                MyLog.e("zhl", MessageFormat.format("图片验证码获取失败 code = {0},message = {1}", errorno, message));
            }
        });
    }

    /**
     * Called only after the commit click has validated and stored inputCodeStr.
     */
    private void sendImageCodeStr() {
        // Disables the commit area so repeated taps cannot send duplicate checks until a callback
        // re-enables it.
        setCommit();
        AppTools.hiddenKeyBoard(mActivity);
        // 发送输入的验证码
        String useraction = Setting.getPreferences().getUserLoginAction();
        MyHttpUtils utils = new MyHttpUtils();
        // 修改密码相关操作使用 modifypwd 类型，其余使用 login 类型
        if (TextUtils.equals(useraction, "change_password")
                || TextUtils.equals(useraction, "forget_password") || TextUtils.equals(useraction, "set_password")) {
            // The three password actions send "modifypwd"; every other action, including an empty
            // one, sends "login".
            utils.addBodyParam("type", "modifypwd");
        } else {
            utils.addBodyParam("type", "login");
        }
        utils.addBodyParam("username", mPhoneNumber);
        utils.addBodyParam("codeNumber", inputCodeStr);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.checkImageCodeStrUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String data) {
                // Re-enables the commit area first, so it is usable again whichever branch
                // follows.
                resetCommit();
                try {
                    JSONObject messageJson = new JSONObject(data);
                    JSONObject jsonObject = messageJson.getJSONObject("data");
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (TextUtils.equals("0", status)) {
                        MToast.toast(mActivity, TextUtils.isEmpty(message) ? "验证成功！" : message);
                        // The SMS dialog is shown before this one is dismissed.
                        new LoginBySMSDialog(mActivity, R.style.MyDialogStyle, true).show();
                        dismiss();
                    } else {
                        // A wrong code keeps the dialog open so the user can retry.
                        ShowMsg.show(mActivity, TextUtils.isEmpty(message) ? "请输入正确的图片验证码" : message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MToast.toast(mActivity, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int errorno, String message) {
                resetCommit();
                MyLog.e("zhl", MessageFormat.format("图片验证码内容验证失败 code = {0},message = {1}", errorno, message));
                MToast.toast(mActivity, TextUtils.isEmpty(message) ? "请输入正确的图片验证码" : message);
            }
        });
    }

    /**
     * Undoes setCommit; the two methods are always used as a pair around one request.
     */
    private void resetCommit() {
        commit_layout.setEnabled(true);
        commit_layout.setBackgroundResource(R.drawable.blue_circular_bg);
        commit_progress_bar.setVisibility(View.INVISIBLE);
        commitCodeView.setVisibility(View.VISIBLE);
    }

    private void setCommit() {
        commit_layout.setEnabled(false);
        commit_layout.setBackgroundResource(R.drawable.blue_circular_bg_select);
        commit_progress_bar.setVisibility(View.VISIBLE);
        commitCodeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reuses one LoadingDialog and returns early while it is showing, so repeated calls never
     * stack windows.
     */
    public void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(mActivity, R.style.MyDialogStyle);
        }
        if (mDialog.isShowing()) {
            return;
        }
        mDialog.show();

        mDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Ignores the argument, so even setCancelable(true) leaves back presses unable to close the
     * dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(false);
    }
}
