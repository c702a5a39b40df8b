/*
 * Lets a user set a new password by entering a phone number, a verification code and the new
 * password twice, checking them on the device and posting them to the password endpoint. Each text
 * field's watcher caches its trimmed text in a field, and the click handlers read those fields.
 * Asking for a code opens an image-code dialog. A CheckSuccessEvent delivered over EventBus while
 * the activity is started disables the code button and runs a 60-step countdown in TimeHandler,
 * which re-enables the button at the end. On a successful reply the shared login info is updated,
 * a login broadcast is sent and the login screens close.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.constant.NetConstants;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.event.CheckSuccessEvent;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.view.dialog.ImageCodeDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类功能 ：忘记密码
 * 
 */
public class ForgetPasswordActivity extends MyBaseFragmentActivity {


    /**
     * Log tag written by the request failure callback.
     */
    private final static String TAG = "ForgetPasswordActivity";
    private Toolbar toolbar;

    /**
     * Agreement checkbox state. It starts true, so the confirm check passes unless the user
     * unticks the box, which the selectProtocolView click handler toggles along with its
     * background.
     */
    private boolean isSelect = true;
    private ImageView selectProtocolView;

    private EditText inputNumberView;
    /**
     * Trimmed copy of the number field. It stays null until the field is first edited, which is
     * why the checks use TextUtils.isEmpty, treating null and "" alike.
     */
    private String inputNumber;

    private EditText inputCodeView;
    private String inputCode;

    private TextView getCodeView;

    private EditText inputPassword1View;
    private String inputPassword1;
    private ImageView controlPasswordView1;
    /**
     * false means the first password is masked; the controlPasswordView1 click handler flips it.
     */
    private boolean isShowPassword1 = false;

    private EditText inputPassword2View;
    private String inputPassword2;
    private ImageView controlPasswordView2;
    private boolean isShowPassword2 = false;
    private TextView userAgreementView;

    private TextView confirmView;

    /**
     * Alias for this, used inside the lambdas and anonymous callbacks.
     */
    private ForgetPasswordActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout is inflated into the base class's content group without attaching. initViews
        // must run after this because it looks up views in that layout.
        setMyContentView(mInflater.inflate(R.layout.activity_forget_password, getContentGroup(), false));
        initViews();
        initData();
        // Runs last because it attaches listeners to views that initViews assigned.
        initEvent();
    }

    @Override
    protected void initViews() {
        // The base title is hidden, and the layout's own toolbar provides the back navigation.
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.fp_tool_bar);
        selectProtocolView = (ImageView) findViewById(R.id.select_protocol_image_view);
        inputNumberView = (EditText) findViewById(R.id.fp_input_number_view);
        inputCodeView = (EditText) findViewById(R.id.fp_input_code_view);
        getCodeView = (TextView) findViewById(R.id.fp_get_code_view);
        inputPassword1View = (EditText) findViewById(R.id.fp_input_password_1);
        controlPasswordView1 = (ImageView) findViewById(R.id.fp_control_password_1);
        inputPassword2View = (EditText) findViewById(R.id.fp_input_password_2);
        controlPasswordView2 = (ImageView) findViewById(R.id.fp_control_password_2);
        userAgreementView = (TextView) findViewById(R.id.fp_user_agreement_view);
        confirmView = (TextView) findViewById(R.id.fp_confirm_view);
    }

    @Override
    protected void initData() {
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        inputNumberView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means surrounding spaces are ignored when the 11-character length check
                // runs.
                inputNumber = s.toString().trim();
            }
        });

        inputCodeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCode = s.toString().trim();
            }
        });

        getCodeView.setOnClickListener(v -> {
            // Only emptiness and a length of exactly 11 characters are checked here. The countdown
            // does not start on this click; it starts only when onCheckSuccessEvent receives an
            // event.
            if (TextUtils.isEmpty(inputNumber)) {
                ShowMsg.show(activity, "手机号不能为空！");
            } else if (inputNumber.length() != 11) {
                MToast.toast(activity, "请输入正确的手机号！");
            } else {
                ImageCodeDialog.newInstance(inputNumber, NetConstants.IMAGE_CODE_LOGIN, "2").show(activity.getSupportFragmentManager(), "imageCodeDialog");
            }
        });

        inputPassword1View.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputPassword1 = s.toString().trim();
            }
        });

        controlPasswordView1.setOnClickListener(v -> {
            // Switches between masked and plain text and swaps the icon to match the new state.
            if (isShowPassword1) {//明文，点击变为密文
                isShowPassword1 = false;
                controlPasswordView1.setImageResource(R.drawable.icon_show_password);
                inputPassword1View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//密文，点击变为明文
                isShowPassword1 = true;
                controlPasswordView1.setImageResource(R.drawable.icon_hide_password);
                inputPassword1View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Moves the cursor back to the end after the transformation method changes, so typing
            // continues after the existing text.
            inputPassword1View.setSelection(inputPassword1View.getText().length());
        });

        inputPassword2View.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputPassword2 = s.toString().trim();
            }
        });

        controlPasswordView2.setOnClickListener(v -> {
            // Same toggle as the first password field, applied to the confirmation field.
            if (isShowPassword2) {
                isShowPassword2 = false;
                controlPasswordView2.setImageResource(R.drawable.icon_show_password);
                inputPassword2View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//密文，点击变为明文
                isShowPassword2 = true;
                controlPasswordView2.setImageResource(R.drawable.icon_hide_password);
                inputPassword2View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            inputPassword2View.setSelection(inputPassword2View.getText().length());
        });

        selectProtocolView.setOnClickListener(v -> {
            if (isSelect) {
                isSelect = false;
                selectProtocolView.setBackgroundResource(R.drawable.icon_all_select_false);
            } else {
                isSelect = true;
                selectProtocolView.setBackgroundResource(R.drawable.icon_all_select_true);
            }
        });

        // Opens the user service agreement page in H5Activity with its title.
        userAgreementView.setOnClickListener(v -> H5Activity.showH5(activity, null, "", "http://reader.example/h5/app/agreements.html", "爬梯朗读用户服务协议", "", false));

        confirmView.setOnClickListener(v -> {
            // The checks run in a fixed order and only the first failing one is shown. Number,
            // code and both passwords must be non-empty, the two passwords must match, each must
            // be 6 to 12 characters and the agreement must be ticked.
            if (TextUtils.isEmpty(inputNumber)) {
                ShowMsg.show(activity, "手机号不能为空！");
            } else if (inputNumber.length() != 11) {
                MToast.toast(activity, "请输入正确的手机号！");
            } else if (TextUtils.isEmpty(inputCode)) {
                ShowMsg.show(activity, "验证码不能为空！");
            } else if (TextUtils.isEmpty(inputPassword1)) {
                ShowMsg.show(activity, "密码不能为空！");
            } else if (TextUtils.isEmpty(inputPassword2)) {
                ShowMsg.show(activity, "确认密码不能为空！");
            } else if (!TextUtils.equals(inputPassword1View.getText().toString().trim(), inputPassword2View.getText().toString().trim())) {
                ShowMsg.show(activity, "两次输入密码不一致！");
            } else if (inputPassword1.length() < 6 || inputPassword1.length() > 12 || inputPassword2.length() < 6 || inputPassword2.length() > 12) {
                ShowMsg.show(activity, "密码长度不对！（密码为6-12位数字与字母的组合）");
            } else if (!isSelect) {
                ShowMsg.show(activity, "您还未同意用户服务条款！");
            } else {
                sendForgetPasswordRequest();
            }
        });
    }

    private void sendForgetPasswordRequest() {
        // The progress dialog is shown and confirm is disabled to block repeat submits. Both
        // success and fail re-enable the button.
        mDialog.show();
        confirmView.setEnabled(false);
        AppTools.hiddenKeyBoard(activity);

        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", inputNumber);
        // Type "3" is sent along with the number, both passwords and the code, to the URL supplied
        // by RequstManagerWrapper.
        httpUtils.addBodyParam("type", "3");
        httpUtils.addBodyParam("password", inputPassword1);
        httpUtils.addBodyParam("c_password", inputPassword2);
        httpUtils.addBodyParam("verifyNum", inputCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.controlPasswordUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                JsonObject result = JsonObject.parse(json);
                hideOtherPage();
                mDialog.hide();
                confirmView.setEnabled(true);
                // A reply that does not parse, or has no data object, gets the generic failure
                // toast.
                if (result != null) {
                    JsonObject data = result.getJsonObject("data");
                    if (data != null) {
                        String status = data.getString("status");
                        String message = data.getString("message");
                        // Status "1" means success. A non-empty server message is shown in
                        // preference to the built-in text in both the success and failure cases.
                        if (TextUtils.equals("1", status)) {
                            MToast.toast(activity, TextUtils.isEmpty(message) ? "注册成功~" : message);
                            // The parsed userInfo id becomes the logged-in user id. The is_Phone
                            // and isInfoComplete flags map "1" to true and any other value,
                            // including a missing one, to false.
                            UserBaseData userInfo = UserBaseData.parser(data.getJsonObject("userInfo"));
                            MyappInfo.get_LoginInfoData().set_userId(userInfo.id);
                            String isPhone = data.getString("is_Phone");
                            if (TextUtils.equals("1", isPhone)) {
                                MyappInfo.get_LoginInfoData().set_bind(true);
                            } else {
                                MyappInfo.get_LoginInfoData().set_bind(false);
                            }
                            String isInfoComplete = data.getString("isInfoComplete");
                            if (TextUtils.equals("1", isInfoComplete)) {
                                MyappInfo.get_LoginInfoData().set_isComplete(true);
                            } else {
                                MyappInfo.get_LoginInfoData().set_isComplete(false);
                            }

                            // Binding a phone takes precedence over filling in info. When both
                            // flags are "1", no follow-up screen is opened.
                            if (!TextUtils.equals("1", isPhone)) {
                                BindPhoneNumberActivity.start(activity);
                            } else if (!TextUtils.equals("1", isInfoComplete)) {
                                FillInInfoActivity.start(activity, false);
                            }
                            // Stores the number, broadcasts the login, and finishes
                            // NewLoginActivity through AppManager as well as this activity, so
                            // back does not return to either one.
                            MyappInfo.get_LoginInfoData().setPhoneNumber(inputNumber);
                            //发送广播
                            CommonUtil.sendLoginBoardcast(activity);
                            AppTools.hiddenKeyBoard(activity);
                            AppManager.getAppManager().finishActivity(NewLoginActivity.class);
                            activity.finish();
                        } else {
                            MToast.toast(activity, TextUtils.isEmpty(message) ? "注册失败，请重试~" : message);
                        }
                    } else {
                        MToast.toast(activity, "注册失败，请重试~");
                    }
                } else {
                    MToast.toast(activity, "注册失败，请重试~");
                }
            }

            @Override
            public void fail(int code, String message) {
                // Restores the dialog and button state, logs the code and message, and shows a
                // generic network error.
                mDialog.hide();
                confirmView.setEnabled(true);
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                ShowMsg.show(ForgetPasswordActivity.this, "网络请求失败，请稍候再试！");
            }
        });
    }

    /**
     * Launch helper; the activity needs no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgetPasswordActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events reach this screen only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSuccessEvent(CheckSuccessEvent event) {
        // Shows the hint text in gray and disables the button, then sends what 0, which lands in
        // TimeHandler's default branch and starts the countdown.
        getCodeView.setText(R.string.vcode_hint);
        getCodeView.setTextColor(getResources().getColor(R.color.text_gray));
        getCodeView.setEnabled(false);
        handler.sendEmptyMessage(0);
    }

    /**
     * The handler holds the activity only through a WeakReference.
     */
    private Handler handler = new TimeHandler(new WeakReference<>(this));

    private static class TimeHandler extends Handler {
        /**
         * A RESET message restores the button at once; the countdown itself uses what 0.
         */
        static final int RESET = 100;
        private WeakReference<ForgetPasswordActivity> activity;
        /**
         * Seconds left to show. It counts down from 60 and is restored to 60 by update.
         */
        private int maxTime = 60;

        TimeHandler(WeakReference<ForgetPasswordActivity> activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET:
                    update();
                    break;
                default:
                    // Trace: the first tick shows "60s后获取" and drops maxTime to 59, then reposts
                    // after 1000 ms. The tick that shows 1 drops it to 0 and calls update
                    // immediately, so the labels run from 60 down to 1 over about 59 seconds.
                    activity.get().getCodeView.setText(MessageFormat.format("{0}s后获取", maxTime));
                    maxTime--;
                    if (maxTime > 0) {
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        update();
                    }
                    break;
            }
        }

        private void update() {
            // Resetting maxTime lets the next countdown start from 60. The label, the highlight
            // color and the enabled state are restored.
            maxTime = 60;
            activity.get().getCodeView.setText("获取验证码");
            int color = activity.get().getResources().getColor(R.color.maintab_text_select_color);
            activity.get().getCodeView.setTextColor(color);
            activity.get().getCodeView.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler stops updating views once the activity is
        // destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
