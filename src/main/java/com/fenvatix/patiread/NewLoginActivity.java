/*
 * Signs a user in either with a phone number and password or through WeChat or QQ via the Umeng
 * social SDK. onCreate inflates the layout, then initViews binds the widgets and initEvent
 * attaches the listeners. Text watchers keep inputNumberStr and inputPasswordStr current, so click
 * handlers read those fields instead of the views. Both login paths post to the same login URL
 * with a different "type" value. Both success handlers write the user id and the phone-bound and
 * profile-complete flags into MyappInfo's login data, send the login broadcast and finish the
 * activity. Third-party login runs in two stages: ThirdLoginProcess hands profile data to
 * listener, and listener then calls thirdLogin.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.interfac.ILoginCallback;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.login.ThirdLoginProcess;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.pay.weixinpay.MD5Util;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class NewLoginActivity extends MyBaseFragmentActivity {

    private static final String TAG = "NewLoginActivity";
    /**
     * Self-reference assigned in onCreate. Lambdas and network callbacks use it as the Context, so
     * it stays null until onCreate has run.
     */
    private NewLoginActivity activity;
    private ImageView closeView;
    private EditText inputNumberView;
    private EditText inputPasswordView;
    private ImageView deletePasswordView;
    private ImageView controlPasswordView;
    private TextView registerView;
    private TextView forgetPasswordView;
    /**
     * Trimmed phone number, rewritten on every edit by the watcher in initEvent; it is null until
     * the user first types.
     */
    private String inputNumberStr;
    /**
     * True while the password shows as plain text. It starts false to match the masked default,
     * and only controlPasswordView flips it.
     */
    private boolean isShow = false;
    /**
     * Trimmed password, null until typed. Because it is trimmed, leading and trailing spaces never
     * reach the MD5 hash sent by selfLogin.
     */
    private String inputPasswordStr;
    private TextView clickView;
    private TextView centerView;
    private TextView loginForWxView;
    private TextView loginForQqView;


    public LoadingDialog loadingDialog;
    /**
     * Set to "1" by the login button and sent as "type" by selfLogin. thirdLogin declares a local
     * of the same name, so this field is not used there.
     */
    private String loginType;
    /**
     * Profile map delivered to listener. It must be set before thirdLogin runs, because thirdLogin
     * reads the keys name, sex and head_image from it.
     */
    private HashMap<String, String> hash;
    private static ILoginCallback iLoginCallback;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or the
     * application. EXCLUDE_FROM_RECENTS keeps the login screen out of the recent-apps list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        hideTitle();
        closeView = (ImageView) findViewById(R.id.new_login_close_view);
        inputNumberView = (EditText) findViewById(R.id.new_login_input_number_view);
        inputPasswordView = (EditText) findViewById(R.id.new_login_input_password_view);
        deletePasswordView = (ImageView)findViewById(R.id.new_login_delete_password_view);
        controlPasswordView = (ImageView) findViewById(R.id.new_login_control_password_view);
        registerView = (TextView) findViewById(R.id.new_login_register_view);
        forgetPasswordView = (TextView) findViewById(R.id.new_login_forget_password_view);
        clickView = (TextView)findViewById(R.id.new_login_click_view);
        // Only this view gets its listener here. The other views are wired in initEvent, which
        // onCreate calls after this method so those fields are already non-null.
        TextView mSetNewPasswordView = (TextView)findViewById(R.id.new_login_set_new_password_view);
        centerView = (TextView)findViewById(R.id.new_login_for_center_view);
        loginForWxView = (TextView) findViewById(R.id.new_login_for_wx_view);
        loginForQqView = (TextView)findViewById(R.id.new_login_for_qq_view);
        mSetNewPasswordView.setOnClickListener(v -> SetUpNewPasswordActivity.start(activity));
    }

    @Override
    protected void initData() {
    }

    /**
     * Must run after initViews, because every listener is attached to a field assigned there;
     * calling it earlier would throw on a null view.
     */
    private void initEvent() {
        closeView.setOnClickListener(v -> {
            AppTools.hiddenKeyBoard(activity);
            activity.finish();
        });
        inputNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The value is trimmed, so " 13800000000 " counts as 11 characters for the length
                // check in the login handler.
                inputNumberStr = s.toString().trim();
            }
        });
        inputPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputPasswordStr = s.toString().trim();
                // The delete icon shows only while the password has non-blank text;
                // whitespace-only input keeps it hidden.
                if (s.toString().trim().length() > 0) {
                    deletePasswordView.setVisibility(View.VISIBLE);
                } else {
                    deletePasswordView.setVisibility(View.INVISIBLE);
                }

            }
        });
        deletePasswordView.setOnClickListener(v -> {
            //清空赋值
            inputPasswordView.setText("");
        });
        controlPasswordView.setOnClickListener(v -> {
            //密码的显示和隐藏
            if (isShow) {
                //当前需要隐藏
                isShow = false;
                controlPasswordView.setImageResource(R.drawable.icon_show_password);
                inputPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                //当前需要显示
                isShow = true;
                controlPasswordView.setImageResource(R.drawable.icon_hide_password);
                inputPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Changing the transformation method can move the cursor, so this puts it back at the
            // end. The null check covers toggling before anything has been typed.
            inputPasswordView.setSelection(inputPasswordStr == null ? 0 : inputPasswordStr.length());
        });
        registerView.setOnClickListener(v -> RegisterActivity.start(activity));
        forgetPasswordView.setOnClickListener(v -> ForgetPasswordActivity.start(activity));
        clickView.setOnClickListener(v -> {
            // Set before validation, so a failed validation still leaves the type as "1".
            loginType = "1";
            // A null or empty number stops here with a message, and no request is sent.
            if (TextUtils.isEmpty(inputNumberStr)) {
                ShowMsg.show(activity, "手机号不能为空！");return;
            } else {
                // Only the length is checked, not that the characters are digits. For example, 10
                // characters get the toast and return, while "12345abcdef" passes.
                if (inputNumberStr.length() != 11) {
                    MToast.toast(activity, "请输入正确的手机号！");return;
                }
            }
            if (TextUtils.isEmpty(inputPasswordStr)) {
                ShowMsg.show(activity, "密码不能为空！");return;
            }
            //调用接口
            selfLogin();
        });
        centerView.setOnClickListener(v->
            startActivity(new Intent(activity, CaptureActivity.class))
        );
        loginForWxView.setOnClickListener(v->{
            // The loading dialog opens only when the app is installed and the SDK login actually
            // starts. listener closes it again if the SDK reports failure.
            if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
                //已安装微信
                showLoadingDialog();
                ThirdLoginProcess.login(NewLoginActivity.this, SHARE_MEDIA.WEIXIN, listener);
            } else {
                MToast.toast(activity, "您尚未安装微信");
            }
        });
        loginForQqView.setOnClickListener(v->{
            if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)){
                //已安装QQ
                showLoadingDialog();
                ThirdLoginProcess.login(NewLoginActivity.this, SHARE_MEDIA.QQ, listener);
            } else {
                MToast.toast(activity, "您尚未安装QQ");
            }
        });
    }

    //账户账号登录
    private void selfLogin() {
        //开启loading...
        showLoadingDialog();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", inputNumberStr);
        httpUtils.addBodyParam("type", loginType + "");
        // The server receives the MD5 digest of the password's UTF-8 bytes, never the plain text.
        httpUtils.addBodyParam("password", MD5Util.MD5Encode(inputPasswordStr, "UTF-8"));
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getLoginUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        JsonObject json = JsonObject.parse(result);
                        JsonObject dataObtion = json.getJsonObject("data");
                        //关闭其他页面
                        hideOtherPage();
                        //关闭loading...
                        dismissLoadingDialog();
                        if (dataObtion == null) {
                            MToast.toast(activity, "登录失败，请重试~");return;
                        }
                        String status = dataObtion.getString("status");
                        String msg = dataObtion.getString("message");
                        // Only the exact string "1" counts as success. Any other or missing status
                        // shows the server's message, or the generic failure text when that
                        // message is empty.
                        if (TextUtils.equals("1", status)) {
                            //状态码为1
                            MToast.toast(activity, TextUtils.isEmpty(msg) ? "登录成功!" : msg);
                            // 是否绑定手机
                            // 是否完善资料
                            // 阅读记录
                            // 本地记录用户ID
                            //本地保存用户信息
                            UserBaseData userBaseData = UserBaseData.parser(dataObtion.getJsonObject("userInfo"));
                            MyappInfo.get_LoginInfoData().set_userId(userBaseData.id);
                            String readtext = dataObtion.getString("readtextId");
                            Setting.getPreferences().setLastReadId(readtext);
                            //是否绑定了手机
                            String is_bind = dataObtion.getString("is_Phone");
                            // A missing or non-"1" is_Phone is stored as not bound.
                            if (TextUtils.equals("1", is_bind)) {
                                MyappInfo.get_LoginInfoData().set_bind(true);
                            } else {
                                MyappInfo.get_LoginInfoData().set_bind(false);
                            }
                            //是否完善了资料
                            String is_complete = dataObtion.getString("isInfoComplete");
                            if (TextUtils.equals("1", is_complete)) {
                                MyappInfo.get_LoginInfoData().set_isComplete(true);
                            } else {
                                MyappInfo.get_LoginInfoData().set_isComplete(false);
                            }
                            // Binding the phone takes priority. If the phone is unbound and the
                            // profile incomplete, only BindPhoneNumberActivity opens. This
                            // activity still finishes below in every success case.
                            if (!TextUtils.equals("1", is_bind)) {
                                //跳转到绑定手机页面
                                BindPhoneNumberActivity.start(activity);
                            } else if (!TextUtils.equals("1", is_complete)) {
                                //跳转到完善资料页面
                                FillInInfoActivity.start(activity, true);
                            }
                            //将手机号存起来
                            MyappInfo.get_LoginInfoData().setPhoneNumber(inputNumberStr);
                            // Sent after the user id and flags are written, so any receiver
                            // reading MyappInfo sees the new login state.
                            CommonUtil.sendLoginBoardcast(activity);
                            AppTools.hiddenKeyBoard(activity);
                            // Runs even after starting the bind or fill-in screen, so the user
                            // cannot come back to this login form with Back.
                            activity.finish();
                        } else {
                            MToast.toast(activity,TextUtils.isEmpty(msg)?"登录失败，请重试~":msg);
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        //关闭loading...
                        dismissLoadingDialog();
                        MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                        MToast.toast(activity, message);
                    }
                });
    }

    //只有三方登录成功后才执行
    private void thirdLogin() {
        MyLog.i("zhl", "thirdLogin...");
        String openId = Setting.getPreferences().getThirdUid();
        String nickname = hash.get("name");
        String sex = hash.get("sex");
        String portrait = hash.get("head_image");
        // This local shadows the loginType field, so the "type" sent here is the stored value, not
        // "1".
        String loginType = Setting.getPreferences().getLoginType();
        MyHttpUtils httpUtil = new MyHttpUtils();
        httpUtil.addBodyParam("openId", openId);
        httpUtil.addBodyParam("type", loginType);
        httpUtil.addBodyParam("nick", nickname);
        httpUtil.addBodyParam("sex", sex);
        httpUtil.addBodyParam("head_portrait", portrait);
        httpUtil.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getLoginUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        MyLog.d(TAG, result);
                        hideOtherPage();
                        //解析登录信息
                        JsonObject json = JsonObject.parse(result);
                        JsonObject dataObtion = json.getJsonObject("data");
                        // This early return skips the dismissLoadingDialog call at the end, so the
                        // dialog has to be closed here.
                        if (dataObtion == null) {
                            dismissLoadingDialog();
                            MToast.toast(activity, "登录失败，请重试~");return;
                        }
                        String status = dataObtion.getString("status");
                        String msg = dataObtion.getString("message");
                        if (TextUtils.equals("1", status)) {
                            //状态码为1
                            MToast.toast(activity, TextUtils.isEmpty(msg) ? "登录成功!" : msg);
                            // 是否绑定手机
                            // 是否完善资料
                            // 阅读记录
                            // 本地记录用户ID
                            //本地保存用户信息
                            UserBaseData userBaseData = UserBaseData.parser(dataObtion.getJsonObject("userInfo"));
                            MyappInfo.get_LoginInfoData().set_userId(userBaseData.id);
                            String readtext = dataObtion.getString("readtextId");
                            Setting.getPreferences().setLastReadId(readtext);
                            //是否绑定了手机
                            String is_bind = dataObtion.getString("is_Phone");
                            if (TextUtils.equals("1", is_bind)) {
                                MyappInfo.get_LoginInfoData().set_bind(true);
                            } else {
                                MyappInfo.get_LoginInfoData().set_bind(false);
                            }
                            //是否完善了资料
                            String is_complete = dataObtion.getString("isInfoComplete");
                            if (TextUtils.equals("1", is_complete)) {
                                MyappInfo.get_LoginInfoData().set_isComplete(true);
                            } else {
                                MyappInfo.get_LoginInfoData().set_isComplete(false);
                            }
                            // Uses the same priority as selfLogin: the bind-phone screen wins over
                            // the fill-in-info screen when both apply.
                            if (!TextUtils.equals("1", is_bind)) {
                                //跳转到绑定手机页面
                                BindPhoneNumberActivity.start(activity);
                            } else if (!TextUtils.equals("1", is_complete)) {
                                //跳转到完善资料页面
                                FillInInfoActivity.start(activity, true);
                            }
                            CommonUtil.sendLoginBoardcast(activity);
                            activity.finish();
                        } else {
                            MToast.toast(activity,TextUtils.isEmpty(msg)?"登录失败，请重试~":msg);
                        }
                        // Placed after the if/else so the dialog closes on both the success and
                        // the server-failure branches.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int code, String message) {
                        dismissLoadingDialog();
                        // On network failure the message is only shown as a toast; unlike
                        // selfLogin, nothing is logged.
                        MToast.toast(activity, message);
                    }
                });
    }

    //三方登录回调
    private ThirdLoginProcess.loginDataListener listener = new ThirdLoginProcess.loginDataListener() {
        @Override
        public void setHashMap(HashMap<String, String> hash, boolean isSuccess) {
            // On failure only the loading dialog closes. No toast is shown here, and hash keeps
            // its previous value.
            if (isSuccess && hash != null) {
                NewLoginActivity.this.hash = hash;
                thirdLogin();//请求登录接口
            } else {
                //关闭三方登陆的loading...
                dismissLoadingDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initViews and initEvent, because their lambdas and the login callbacks
        // use this field as the Context.
        this.activity = this;
        // Created with this activity before any third-party button can be pressed. The instance is
        // not kept in a field.
        ThirdLoginProcess thirdLoginProcess = new ThirdLoginProcess(activity);
        View view = mInflater.inflate(R.layout.activity_new_login, getContentGroup(), false);
        setMyContentView(view);
        initViews();
        initData();
        initEvent();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the SDK can finish an authorization started
        // by ThirdLoginProcess.login in the WeChat or QQ app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLog.d(TAG, "onNewIntent()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
