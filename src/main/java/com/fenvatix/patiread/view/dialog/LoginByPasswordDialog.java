/*
 * Asks for the password of the phone number saved in preferences and logs in with it, as one step
 * in a chain of dialogs that swap with LoginDialog and LoginBySMSDialog. The constructor reads the
 * account, builds the layout and wires the buttons. next() posts the hashed password; on success
 * it stores the user id, last read id and bind flag in MyappInfo and Setting, then broadcasts the
 * login. One LoadingDialog is shared by showLoadingDialog and dismissLoadingDialog, and the
 * dismiss listener closes it so it never outlives this dialog.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.fenvatix.patiread.pay.weixinpay.MD5Util;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 登录通过密码
 */
public class LoginByPasswordDialog extends Dialog {
    private Activity mActivity;
    private ImageView cancel_imageview;
    private ImageView show_password_imageview;
    private Button next_button;
    private EditText password_edittext;
    /**
     * Whether the password is currently shown in clear text; the eye icon toggles it.
     */
    private boolean isShowPassword = false;
    /**
     * Account sent to the server; it is set only when the stored login type is "1" or "5", and
     * stays null otherwise.
     */
    private String mPhoneNumber;
    /**
     * Trimmed password captured by the click handler and read by next().
     */
    private String passwordStr;
    private TextView forget_password_textview;
    /**
     * Created lazily by showLoadingDialog and reused for every request.
     */
    private LoadingDialog mDialog;

    public LoginByPasswordDialog(Activity context, int theme) {
        super(context, theme);

        mActivity = context;
        // The overridden setCancelable always passes false, so back presses and outside touches
        // never close this dialog; leaving it goes through one of its own buttons.
        setCancelable(false);
        String type = Setting.getPreferences().getLoginType();
        if (TextUtils.equals(type, "1") || TextUtils.equals(type, "5")) {
            mPhoneNumber = Setting.getPreferences().getThirdUid();
        }

        // Any way of closing the dialog also closes the loading dialog through this listener.
        setOnDismissListener(dismissListener);
        setContentView(R.layout.dialog_login_password);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 7/8 of the display, e.g. a 1080 px wide screen gives 1080 * 7 / 8 = 945 px.
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8; //设置宽度
        getWindow().setAttributes(lp);
        cancel_imageview = (ImageView) findViewById(R.id.cancel_imageview);
        show_password_imageview = (ImageView) findViewById(R.id.show_password_imageview);
        next_button = (Button) findViewById(R.id.next_button);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        forget_password_textview = (TextView) findViewById(R.id.forget_password_textview);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first check catches empty text and the second catches text made only of
                // spaces; either one stops before any request is sent.
                if (TextUtils.isEmpty(password_edittext.getText()) || TextUtils.isEmpty(password_edittext.getText().toString().trim())) {
                    MToast.toast(mActivity, "请输入您的密码！");
                    return;
                }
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
            // Keeps the cursor at the end of the text after the transformation method changes.
            password_edittext.setSelection(password_edittext.getText() != null ? password_edittext.getText().length() : 0);
        });

        cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back shows a fresh LoginDialog before this one is dismissed.
                new LoginDialog(mActivity, R.style.MyDialogStyle).show();
                dismiss();
            }
        });

        forget_password_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginBySMSDialog reads this stored action to choose request type "3" and SMS
                // type "modifypwd".
                Setting.getPreferences().setUserLoginAction("forget_password");
                LoginBySMSDialog dialog = new LoginBySMSDialog(mActivity, R.style.MyDialogStyle, false);
                // Marks the origin so that the SMS dialog's cancel button reopens this password
                // dialog.
                dialog.setFrom("loginByPassword");
                dialog.show();
                dismiss();
            }
        });
    }

    private void next() {
        showLoadingDialog();

        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", mPhoneNumber);
        httpUtils.addBodyParam("type", "1");
        // The server receives the MD5 hex digest of the UTF-8 password, never the raw text.
        httpUtils.addBodyParam("password", MD5Util.MD5Encode(passwordStr, "UTF-8"));
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getLoginUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String strResult) {
                dismissLoadingDialog();
                next_button.setEnabled(true);
                cancel_imageview.setEnabled(true);
                JsonObject jsonObject = JsonObject.parse(strResult);
                // Status and message both come from the "data" object; "1" is the only status
                // treated as success.
                String status = jsonObject.getJsonObject("data").getString("status");
                String message = jsonObject.getJsonObject("data").getString("message");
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
                    // When the account has no bound phone, LoginNeedBindDialog is shown on top,
                    // while the login still completes and this dialog closes.
                    if (!TextUtils.equals("1", is_phone)) {
                        LoginNeedBindDialog.show(mActivity, R.style.MyDialogStyle, false);
                    }
                    MyappInfo.get_LoginInfoData().setPhoneNumber(mPhoneNumber);
                    // The broadcast goes out only after the user id, bind flag and phone are
                    // stored, so receivers see the new login data.
                    CommonUtil.sendLoginBoardcast(mActivity);
                    AppTools.hiddenKeyBoard(mActivity);
                    dismiss();

                } else {
                    MToast.toast(mActivity, TextUtils.isEmpty(message) ? "登录失败，请稍候重试~" : message);
                }
            }

            @Override
            public void fail(int error, String msg) {
                // A network failure keeps the dialog open with the typed password, so the user can
                // retry.
                dismissLoadingDialog();
                next_button.setEnabled(true);
                cancel_imageview.setEnabled(true);
                MToast.toast(mActivity, TextUtils.isEmpty(msg) ? "网络有点小问题，请稍候重试~" : msg);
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
            // Stops the shared loading dialog from staying on screen after this dialog is gone.
            if (mDialog != null) mDialog.dismiss();
        }
    };

    public void showLoadingDialog() {
        // Created once on first use; a second call while it is showing does nothing.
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
}
