/*
 * A modal dialog in which a signed-in user enters a phone number, an SMS code and a new password,
 * so the phone is bound and the password set for the third-party account kept in preferences. The
 * code button checks the number and posts it to the verification endpoint; on success mHandler
 * runs a 60-second countdown on that button. The confirm button checks all three fields, copies
 * them into fields, and next() posts them together with the stored login type and third-party id.
 * Each way of closing the dialog goes through dismissListener, which stops the countdown and
 * closes any loading dialog.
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
import android.widget.TextView;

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
 * 设置密码dialog
 */
public class LoginNeedBindDialog extends Dialog {

    /**
     * True while the password is shown as plain text; only the eye icon's click handler flips it.
     */
    private boolean isShowPassword = false;
    private EditText phone_number_edittext;//手机号输入框
    private EditText verify_edittext;//验证码输入框
    private ImageView cancel_imageview;//取消
    private EditText password_edittext;//密码输入框
    private Button next_button;//确认
    private ImageView show_password_imageview;//显示密码
    private Button get_verify_button;//获取验证码
    private TextView reset_textview;//重新登录
    /**
     * verifyStr, passwordStr and mPhoneNumber hold trimmed field text taken at click time; next()
     * and sendVerifyCode() read these copies rather than the EditTexts.
     */
    private String verifyStr;//验证码
    private String passwordStr;//密码
    private String mPhoneNumber;//手机号
    private Activity mActivity;
    /**
     * Created lazily by showLoadingDialog() and reused by both requests.
     */
    private LoadingDialog mDialog;
    /**
     * Each message rewrites the button label from t, decrements t and posts itself again one
     * second later. Trace: the first message shows "60s" and leaves t at 59; the message that
     * finds t at 1 sets "1s", drops t to 0 and calls _reset() at once, so the button comes back 59
     * seconds after the first message.
     */
    private Handler mHandler = new Handler() {
        private int t = 60;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            get_verify_button.setText(t + "s后获取");
            t--;
            if (t > 0) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                _reset();
            }
        }

        // Restoring t to 60 lets the next successful send start a full countdown again.
        public void _reset() {
            t = 60;
            get_verify_button.setText("获取验证码");
            get_verify_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg_right);
            get_verify_button.setEnabled(true);
        }
    };

    /**
     * Removing pending what-0 messages stops the handler from touching the button once the dialog
     * is gone. It also closes a loading dialog that a request in flight is still showing.
     */
    private OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mHandler.removeMessages(0);
            if (mDialog != null)
                mDialog.dismiss();
        }
    };

    /**
     * sendSuccess true means the caller has already had a code sent, so the constructor starts the
     * countdown at once.
     */
    public LoginNeedBindDialog(Activity activity, int theme, boolean sendSuccess) {
        super(activity, theme);
        mActivity = activity;
        // Back presses and outside taps can't close it; only the cancel icon, re-login or a
        // successful bind do.
        setCancelable(false);
        setOnDismissListener(dismissListener);
        setContentView(R.layout.dialog_login_bind);
        WindowManager.LayoutParams p = getWindow()
                .getAttributes();  //获取对话框当前的参数值
        // Integer math multiplies before dividing; for example, a 1080 px display gives 1080 * 7 /
        // 8 = 945 px.
        p.width = getWindow().getWindowManager()
                .getDefaultDisplay().getWidth() * 7 / 8;    // 宽度设置为屏幕的7/8
        getWindow().setAttributes(p);     //设置生效
        phone_number_edittext = (EditText) findViewById(R.id.phone_number_edittext);
        verify_edittext = (EditText) findViewById(R.id.verify_edittext);
        cancel_imageview = (ImageView) findViewById(R.id.cancel_imageview);
        show_password_imageview = (ImageView) findViewById(R.id.show_password_imageview);
        next_button = (Button) findViewById(R.id.next_button);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        get_verify_button = (Button) findViewById(R.id.get_verify_button);
        reset_textview = (TextView) findViewById(R.id.reset_textview);
        //确认
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the trimmed text as well rejects input made only of spaces.
                if (TextUtils.isEmpty(phone_number_edittext.getText()) || TextUtils.isEmpty(phone_number_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "请输入手机号！");
                    return;
                }

                // Only the trimmed length is checked, exactly 11 characters; which characters they
                // are isn't checked.
                if (phone_number_edittext.getText().toString().trim().length() != 11) {
                    MToast.toast(mActivity, "请输入正确的手机号！");
                    return;
                }

                if (TextUtils.isEmpty(verify_edittext.getText()) || TextUtils.isEmpty(verify_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "验证码不能为空！");
                    return;
                }

                if (TextUtils.isEmpty(password_edittext.getText()) || TextUtils.isEmpty(password_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "请设置密码！");
                    return;
                }

                // Trimmed length must be 6 to 12 inclusive, so 5 characters are rejected and 12
                // accepted; only length is checked here.
                if (password_edittext.getText().toString().trim().length() < 6 || password_edittext.getText().toString().trim().length() > 12) {
                    MToast.toast(mActivity, "密码长度错误！（密码为6-12位数字与字母的组合）");
                    return;
                }
                // The copies are taken only after every check has passed.
                verifyStr = verify_edittext.getText().toString().trim();
                passwordStr = password_edittext.getText().toString().trim();
                mPhoneNumber = phone_number_edittext.getText().toString().trim();
                next();
            }
        });

        // Switches between the masked and plain transformation and swaps the icon to match.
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
            // Puts the cursor back at the end of the text after the switch, with 0 when getText()
            // is null.
            password_edittext.setSelection(password_edittext.getText() == null ? 0 : password_edittext.getText().length());
        });


        //获取验证码
        get_verify_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same phone checks as on confirm; code and password aren't needed to ask for
                // a code.
                if (TextUtils.isEmpty(phone_number_edittext.getText()) || TextUtils.isEmpty(phone_number_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "手机号不能为空！");
                    return;
                }

                if (phone_number_edittext.getText().toString().trim().length() != 11) {
                    MToast.toast(mActivity, "请输入正确的手机号！");
                    return;
                }
                mPhoneNumber = phone_number_edittext.getText().toString().trim();
                sendVerifyCode();
            }
        });

        //重新登录
        reset_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out, then opens the normal login dialog before closing this one.
                MyappInfo.get_LoginInfoData().logout();
                new LoginDialog(mActivity, R.style.MyDialogStyle).show();
                dismiss();
            }
        });

        //取消
        cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The same button state and countdown start as a successful send in sendVerifyCode().
        if (sendSuccess) {
            MToast.toast(mActivity, "短信验证码发送成功");
            get_verify_button.setText("60s后获取");
            get_verify_button.setBackgroundResource(R.drawable.grey_gradient_corners_25_bg_right);
            get_verify_button.setEnabled(false);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 设密码，绑定手机号
     */
    private void next() {
        // Shows the loading dialog and hides the keyboard before the request goes out.
        showLoadingDialog();
        //隐藏键盘
        AppTools.hiddenKeyBoard(mActivity);
        //第三方登录类型
        String loginType = Setting.getPreferences().getLoginType();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", mPhoneNumber);
        httpUtils.addBodyParam("type", "2");
        // Maps the stored login type to the server's threeType: "3" to "1", "4" to "2", anything
        // else to an empty string.
        httpUtils.addBodyParam("threeType", TextUtils.equals("3", loginType) ? "1" : (TextUtils.equals("4", loginType) ? "2" : ""));
        httpUtils.addBodyParam("openId", Setting.getPreferences().getThirdUid());
        httpUtils.addBodyParam("password", passwordStr);
        httpUtils.addBodyParam("verifyNum", verifyStr);
        httpUtils.send(HttpRequest.HttpMethod.POST
                , RequstManagerWrapper.controlPasswordUrl(), new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String string) {
                        // Both callbacks close the loading dialog and enable the confirm and
                        // cancel controls before they read the result.
                        dismissLoadingDialog();
                        next_button.setEnabled(true);
                        cancel_imageview.setEnabled(true);
                        JsonObject value = JsonObject.parse(string);
                        // status "1" means success. A non-empty server message replaces the
                        // default toast text in both branches.
                        String status = value.getJsonObject("data").getString("status");
                        String message = value.getJsonObject("data").getString("message");
                        if (TextUtils.equals("1", status)) {
                            MToast.toast(mActivity, (TextUtils.isEmpty(message)) ? "登录成功~" : message);

                            // The parsed userInfo gives the user id kept in the login info.
                            UserBaseData userBaseData = UserBaseData.parser(value.getJsonObject("data").getJsonObject("userInfo"));
                            MyappInfo.get_LoginInfoData().set_userId(userBaseData.id);

                            //获取最后记录的readId
                            String readId = value.getJsonObject("data").getString("readtextId");
                            Setting.getPreferences().setLastReadId(readId);

                            // is_Phone "1" marks the account as bound; any other value marks it
                            // unbound and opens a new instance of this dialog with no countdown,
                            // before this one is dismissed.
                            String is_Phone = value.getJsonObject("data").getString("is_Phone");
                            if (TextUtils.equals("1", is_Phone)) {
                                //已经设置密码，已绑定
                                MyappInfo.get_LoginInfoData().set_bind(true);
                            } else {//没有设置密码，没有绑定
                                MyappInfo.get_LoginInfoData().set_bind(false);
                            }

                            if (!TextUtils.equals("1", is_Phone)) {
                                //手机绑定
                                LoginNeedBindDialog.show(mActivity, R.style.MyDialogStyle, false);
                            }

                            // The phone number is saved and the broadcast sent whatever is_Phone
                            // was.
                            MyappInfo.get_LoginInfoData().setPhoneNumber(mPhoneNumber);
                            CommonUtil.sendBindNumBoardcast(mActivity);

                            //隐藏键盘
                            AppTools.hiddenKeyBoard(mActivity);
                            dismiss();
                        } else {
                            // On a non-success status this dialog stays open so the user can
                            // correct the input and retry.
                            MToast.toast(mActivity, (TextUtils.isEmpty(message)) ? "大王，网络有点小问题，请重试~" : message);
                        }
                    }

                    @Override
                    public void fail(int errCode, String msg) {
                        dismissLoadingDialog();
                        next_button.setEnabled(true);
                        cancel_imageview.setEnabled(true);
                        // Network failure shows the given message, or a default text when it is
                        // empty.
                        MToast.toast(mActivity, TextUtils.isEmpty(msg) ? "网络有点小问题，请稍候重试~" : msg);
                    }
                });
    }

    /**
     * 获取短信验证码
     */
    private void sendVerifyCode() {
        showLoadingDialog();
        // Disabled while the request runs so repeated taps can't send twice. Only the failure
        // paths enable it again; on success it stays disabled until the countdown resets it.
        get_verify_button.setEnabled(false);
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("username", mPhoneNumber);
        httpUtils.addBodyParam("type", "login");
        httpUtils.send(HttpRequest.HttpMethod.POST
                , RequstManagerWrapper.sendVerifyNum(), new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String string) {
                        dismissLoadingDialog();
                        // result "1" means the SMS went out. Otherwise a non-empty codeImage means
                        // the server wants an image code first.
                        String result = JsonObject.parse(string).getJsonObject("data").getString("result");
                        String codeImage = JsonObject.parse(string).getJsonObject("data").getString("codeImage");
                        if (TextUtils.equals("1", result)) {
                            MToast.toast(mActivity, "短信验证码发送成功");
                            get_verify_button.setText("60s后获取");
                            get_verify_button.setBackgroundResource(R.drawable.grey_gradient_corners_25_bg_right);
                            get_verify_button.setEnabled(false);
                            mHandler.sendEmptyMessage(0);
                        } else if (!TextUtils.isEmpty(codeImage)) {
                            //显示图片验证码
                            LoginNeedImagecodeDialog dialog = new LoginNeedImagecodeDialog(mActivity, R.style.MyDialogStyle, codeImage, mPhoneNumber);
                            dialog.setFrom("bind");
                            dialog.show();
                            LoginNeedBindDialog.this.dismiss();
                        } else {
                            MToast.toast(mActivity, "短信验证码发送失败，请稍候重试~");
                            get_verify_button.setEnabled(true);
                        }
                    }

                    @Override
                    public void fail(int errCode, String msg) {
                        dismissLoadingDialog();
                        // Shows the message as it came back from the request helper.
                        MToast.toast(mActivity, msg);
                        get_verify_button.setEnabled(true);
                    }
                });
    }


    /**
     * Creates the loading dialog on first use; the isShowing check stops a second show() while one
     * is already visible.
     */
    public void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(mActivity, R.style.MyDialogStyle);
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Does nothing when the loading dialog was never created or is already hidden.
     */
    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * A shortcut to build and show the dialog in one call; next() uses it to open a fresh bind
     * dialog.
     */
    public static void show(Activity activity, int theme, boolean sendSuccess) {
        new LoginNeedBindDialog(activity, theme, sendSuccess).show();
    }
}
