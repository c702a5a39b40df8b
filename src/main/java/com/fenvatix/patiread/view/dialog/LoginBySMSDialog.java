/*
 * Collects an SMS code and a new password for the saved phone number and submits them to the
 * password-control endpoint. It serves the registration, forgotten-password and
 * change/set-password flows alike. The flow is chosen by the user login action stored in Setting;
 * sendVerifyCode and next() both read it to pick their request types, so it must be set before the
 * dialog is used. Requesting a code starts a 60-tick countdown in mHandler that keeps the resend
 * button disabled, and the dismiss listener stops it. A successful submit stores login data the
 * same way the password dialog does.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 通过短信登录或注册或忘记密码（认证）
 */
public class LoginBySMSDialog extends Dialog {
    private Activity mActivity;
    private ImageView cancel_imageview;
    private ImageView show_password_imageview;
    private Button next_button;
    private EditText password_edittext;
    private EditText verify_edittext;
    private boolean isShowPassword = false;
    private String mPhoneNumber;
    private String passwordStr;
    /**
     * Origin set by setFrom. Empty makes cancel return to LoginDialog, "loginByPassword" makes it
     * return to LoginByPasswordDialog, and any other value leaves cancel doing nothing.
     */
    private String from;
    private String verifyStr;
    private Button get_verify_button;
    private LoadingDialog mDialog;

    /**
     * When codeSent is true, a code was already requested before this dialog opened, so the
     * countdown starts at once without a new request.
     */
    public LoginBySMSDialog(Activity context, int theme, boolean codeSent) {
        super(context, theme);
        // The overridden setCancelable always passes false, so only the dialog's own buttons or a
        // successful result close it.
        setCancelable(false);
        mActivity = context;
        String type = Setting.getPreferences().getLoginType();
        // Account for submission; it is set only for login type "1" or "5" and stays null
        // otherwise.
        if (TextUtils.equals(type, "1") || TextUtils.equals(type, "5")) {
            mPhoneNumber = Setting.getPreferences().getThirdUid();
        }

        setOnDismissListener(dismissListener);
        setContentView(R.layout.dialog_login_verify);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8; //设置宽度
        getWindow().setAttributes(lp);
        verify_edittext = (EditText) findViewById(R.id.verify_edittext);
        cancel_imageview = (ImageView) findViewById(R.id.cancel_imageview);
        show_password_imageview = (ImageView) findViewById(R.id.show_password_imageview);
        next_button = (Button) findViewById(R.id.next_button);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        get_verify_button = (Button) findViewById(R.id.get_verify_button);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (code, then password present, then password length), and
                // only the first failing one is reported.
                if (TextUtils.isEmpty(verify_edittext.getText()) || TextUtils.isEmpty(verify_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "验证码不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(password_edittext.getText()) || TextUtils.isEmpty(password_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "请设置密码！");
                    return;
                }
                // Length is measured on the trimmed text and must be 6 to 12 inclusive; e.g. 5 or
                // 13 characters are rejected.
                if (password_edittext.getText().toString().trim().length() < 6 || password_edittext.getText().toString().trim().length() > 12) {
                    MToast.toast(mActivity, "密码长度错误！（密码为6-12位数字与字母的组合）");
                    return;
                }
                // Both values are trimmed the same way as in the checks, so what is sent matches
                // what was validated.
                verifyStr = verify_edittext.getText().toString().trim();
                passwordStr = password_edittext.getText().toString().trim();
                next();
            }
        });

        show_password_imageview.setOnClickListener(v -> {
            if (isShowPassword) {
                isShowPassword = false;
                show_password_imageview.setImageResource(R.drawable.icon_show_password);
                password_edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isShowPassword = true;
                show_password_imageview.setImageResource(R.drawable.icon_hide_password);
                password_edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            password_edittext.setSelection(password_edittext.getText() != null ? password_edittext.getText().length() : 0);
        });

        get_verify_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reopens the dialog named by from before dismissing this one.
                if (TextUtils.isEmpty(from)) {
                    new LoginDialog(mActivity, R.style.MyDialogStyle).show();
                    dismiss();
                } else if (TextUtils.equals("loginByPassword", from)) {
                    new LoginByPasswordDialog(mActivity, R.style.MyDialogStyle).show();
                    dismiss();
                }
            }
        });

        // Mirrors the success branch of sendVerifyCode: the button is greyed and disabled, and the
        // countdown starts with an immediate first tick.
        if (codeSent) {
            MToast.toast(mActivity, "短信验证码发送成功");
            get_verify_button.setText("60s后获取");
            get_verify_button.setBackgroundResource(R.drawable.grey_gradient_corners_25_bg_right);
            get_verify_button.setEnabled(false);
            mHandler.sendEmptyMessage(0);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    private void next() {
        showLoadingDialog();

        String action = Setting.getPreferences().getUserLoginAction();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", mPhoneNumber);
        // The action maps to type "1" for register, "3" for forget_password and "4" for
        // change_password or set_password; any other action sends no type parameter.
        if (TextUtils.equals(action, "register")) {
            httpUtils.addBodyParam("type", "1");
        } else if (TextUtils.equals(action, "forget_password")) {
            httpUtils.addBodyParam("type", "3");
        } else if (TextUtils.equals(action, "change_password") || TextUtils.equals(action, "set_password")) {
            httpUtils.addBodyParam("type", "4");
        }
        // The password goes as typed, together with the SMS code.
        httpUtils.addBodyParam("password", passwordStr);
        httpUtils.addBodyParam("verifyNum", verifyStr);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.controlPasswordUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String strResult) {
                dismissLoadingDialog();
                next_button.setEnabled(true);
                cancel_imageview.setEnabled(true);
                JsonObject jsonObject = JsonObject.parse(strResult);
                String status = jsonObject.getJsonObject("data").getString("status");
                String message = jsonObject.getJsonObject("data").getString("message");
                // On status "1" the same login state as in LoginByPasswordDialog is stored, the
                // bind prompt is shown if needed, and the login broadcast is sent.
                if (TextUtils.equals("1", status)) {
                    MToast.toast(mActivity, TextUtils.isEmpty(message) ? "登录成功~" : message);
                    UserBaseData userBaseData = UserBaseData.parser(jsonObject.getJsonObject("data").getJsonObject("userInfo"));
                    MyappInfo.get_LoginInfoData().set_userId(userBaseData.id);
                    String lastReadId = jsonObject.getJsonObject("data").getString("readtextId");
                    Setting.getPreferences().setLastReadId(lastReadId);
                    String is_phone = jsonObject.getJsonObject("data").getString("is_Phone");
                    if (TextUtils.equals("1", is_phone)) {
                        MyappInfo.get_LoginInfoData().set_bind(true);
                    } else {
                        MyappInfo.get_LoginInfoData().set_bind(false);
                    }
                    if (!TextUtils.equals("1", is_phone)) {
                        LoginNeedBindDialog.show(mActivity, R.style.MyDialogStyle, false);
                    }
                    MyappInfo.get_LoginInfoData().setPhoneNumber(mPhoneNumber);
                    CommonUtil.sendLoginBoardcast(mActivity);
                    AppTools.hiddenKeyBoard(mActivity);
                    dismiss();
                } else {
                    MToast.toast(mActivity, TextUtils.isEmpty(message) ? "登录失败，请稍候重试~" : message);
                }
            }

            @Override
            public void fail(int error, String msg) {
                dismissLoadingDialog();
                next_button.setEnabled(true);
                cancel_imageview.setEnabled(true);
                MToast.toast(mActivity, TextUtils.isEmpty(msg) ? "网络有点小问题，请稍候重试~" : msg);
            }
        });
    }

    private void sendVerifyCode() {

        showLoadingDialog();

        // The username is read fresh from preferences rather than taken from mPhoneNumber, so it
        // is sent whatever the login type.
        String username = Setting.getPreferences().getThirdUid();   // 手机号
        String action = Setting.getPreferences().getUserLoginAction();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("username", username);
        // All three password flows request SMS type "modifypwd"; register and any other action use
        // "login".
        if (TextUtils.equals(action, "change_password") || TextUtils.equals(action, "forget_password") || TextUtils.equals(action, "set_password")) {
            httpUtils.addBodyParam("type", "modifypwd");
        } else {
            httpUtils.addBodyParam("type", "login");
        }
        // Disabled before sending so repeated taps cannot start duplicate requests; every outcome
        // that keeps this dialog open either re-enables it or hands it to the countdown.
        get_verify_button.setEnabled(false);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.sendVerifyNum(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String strResult) {
                dismissLoadingDialog();
                // The response is parsed once for each field; a result of "1" means the SMS was
                // sent.
                String result = JsonObject.parse(strResult).getJsonObject("data").getString("result");
                String codeImage = JsonObject.parse(strResult).getJsonObject("data").getString("codeImage");
                if (TextUtils.equals("1", result)) {
                    MToast.toast(mActivity, "短信验证码发送成功");
                    get_verify_button.setText("60s后获取");
                    get_verify_button.setBackgroundResource(R.drawable.grey_gradient_corners_25_bg_right);
                    get_verify_button.setEnabled(false);
                    mHandler.sendEmptyMessage(0);
                } else {
                    // A non-empty codeImage means the server wants an image code first. It goes to
                    // LoginNeedImagecodeDialog with source "sms" and the saved phone number, and
                    // this dialog closes.
                    if (!TextUtils.isEmpty(codeImage)) {
                        LoginNeedImagecodeDialog dialog = new LoginNeedImagecodeDialog(mActivity, R.style.MyDialogStyle, codeImage, mPhoneNumber);
                        dialog.setFrom("sms");
                        dialog.show();
                        dismiss();
                    } else {
                        MToast.toast(mActivity, "短信验证码发送失败，请稍候重试~");
                        get_verify_button.setEnabled(true);
                    }
                }
            }

            @Override
            public void fail(int error, String msg) {
                dismissLoadingDialog();
                // The failure message is shown exactly as received.
                MToast.toast(mActivity, msg);
                get_verify_button.setEnabled(true);
            }
        });
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(false);
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Removes pending countdown ticks so the handler no longer changes this dialog's
            // button after dismissal.
            mHandler.removeMessages(0);
            if (mDialog != null) mDialog.dismiss();
        }
    };

    public void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(mActivity, R.style.MyDialogStyle);
        }
        if (mDialog.isShowing())
            return;
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * Countdown driven by message 0. Each tick shows the remaining seconds, decrements ix and
     * schedules the next tick one second later, until ix reaches 0.
     */
    private Handler mHandler = new Handler() {
        private int ix = 60;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            get_verify_button.setText(ix + "s后获取");
            // Starting from 60, the first tick shows "60s". The tick that shows "1s" drops ix to 0
            // and resets, so 60 ticks span about 59 seconds after the first one.
            ix--;
            if (ix > 0) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                this._reset();
            }
        }

        // Sets ix back to 60 and returns the button to its enabled blue state so another code can
        // be requested.
        public void _reset() {
            ix = 60;
            get_verify_button.setText("获取验证码");
            get_verify_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg_right);
            get_verify_button.setEnabled(true);
        }
    };
}
