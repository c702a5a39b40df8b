/*
 * Registration screen: it collects a phone number, a verification code, a password typed twice and
 * agreement to the service terms, checks them on the device and posts them to the server. Text
 * watchers copy each field's trimmed text into a String field, and the click handlers read those
 * cached fields. Tapping the code button with an 11-character number opens an image-code dialog.
 * When a CheckSuccessEvent arrives over EventBus, the code button is disabled and TimeHandler
 * counts down before enabling it again. On a status of "1", the login state is stored, a follow-up
 * screen may open, and both this screen and NewLoginActivity are finished.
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
import android.view.View;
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
 * @描述 注册页面
 */
public class RegisterActivity extends MyBaseFragmentActivity {

    private static final String TAG = "RegisterActivity";

    private Toolbar toolbar;
    /**
     * Reference to this activity, set in onCreate, so that lambdas and anonymous callbacks can
     * reach it.
     */
    private RegisterActivity activity;
    private ImageView selectProtocolView;
    /**
     * State of the terms checkbox. It starts true, so the user can register without tapping it,
     * and each tap on selectProtocolView flips it.
     */
    private boolean isSelect = true;
    private EditText inputNumberView;
    /**
     * Stays null until the first text change; the checks use TextUtils.isEmpty, which treats null
     * as empty.
     */
    private String inputNumber;
    private EditText inputCodeView;
    private String inputCode;
    private TextView getCodeView;
    private EditText inputPassword1View;
    private String inputPassword1;
    private ImageView controlPasswordView1;
    /**
     * False means the first password field is masked and shows the "show password" icon.
     */
    private boolean isShowPassword1 = false;
    private EditText inputPassword2View;
    private String inputPassword2;
    private ImageView controlPasswordView2;
    private boolean isShowPassword2 = false;
    private TextView userAgreementView;
    private TextView confirmView;
    /**
     * Drives the code-button countdown. A static handler holding a WeakReference keeps delayed
     * messages from holding a strong reference to the activity.
     */
    private Handler handler = new TimeHandler(new WeakReference<>(this));

    /**
     * Any message whose what is not RESET is a tick: it shows the remaining seconds, decrements,
     * and schedules the next tick one second later while time remains. Starting at 60, the label
     * reads 60s, 59s, …, 2s for a second each. The tick that shows 1s drops maxTime to 0 and calls
     * update() in the same pass, so "1s" is replaced at once.
     */
    private static class TimeHandler extends Handler {
        /**
         * Seconds left in the current countdown; update() sets it back to 60 so the next countdown
         * starts in full.
         */
        private int maxTime = 60;
        /**
         * A message with this what skips the countdown and restores the button immediately.
         */
        static final int RESET = 100;
        private WeakReference<RegisterActivity> activity;

        TimeHandler(WeakReference<RegisterActivity> activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != RESET) {
                activity.get().getCodeView.setText(MessageFormat.format("{0}s后获取", maxTime));
                maxTime--;
                if (maxTime > 0) {
                    sendEmptyMessageDelayed(0, 1000);
                } else {
                    update();
                }
            } else {
                update();
            }
        }

        /**
         * Restores the button's label, colour and enabled state and rearms maxTime; both the
         * zero-time and RESET paths end here.
         */
        private void update() {
            activity.get().getCodeView.setText("获取验证码");
            int color = activity.get().getResources().getColor(R.color.maintab_text_select_color);
            activity.get().getCodeView.setTextColor(color);
            activity.get().getCodeView.setEnabled(true);
            maxTime = 60;
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        View rootView = mInflater.inflate(R.layout.activity_register, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.register_tool_bar);
        selectProtocolView = (ImageView) findViewById(R.id.select_protocol_image_view);
        inputNumberView = (EditText) findViewById(R.id.register_input_number_view);
        inputCodeView = (EditText) findViewById(R.id.register_input_code_view);
        getCodeView = (TextView) findViewById(R.id.register_get_code_view);
        inputPassword1View = (EditText) findViewById(R.id.register_input_password_1);
        controlPasswordView1 = (ImageView) findViewById(R.id.register_control_password_1);
        inputPassword2View = (EditText) findViewById(R.id.register_input_password_2);
        controlPasswordView2 = (ImageView) findViewById(R.id.register_control_password_2);
        userAgreementView = (TextView) findViewById(R.id.register_user_agreement_view);
        confirmView = (TextView) findViewById(R.id.register_confirm_view);
    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        toolbar.setNavigationOnClickListener(v -> {
            AppTools.hiddenKeyBoard(activity);
            activity.finish();
        });
        inputNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so spaces around the number do not count toward the 11-character length
                // check.
                inputNumber = editable.toString().trim();
            }
        });
        inputCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputCode = editable.toString().trim();
            }
        });
        getCodeView.setOnClickListener(v -> {
            // The number must be non-empty and exactly 11 characters after trimming; the
            // characters themselves are not checked. The countdown does not start here but in
            // onCheckSuccessEvent.
            if (TextUtils.isEmpty(inputNumber)) {
                ShowMsg.show(activity, "手机号不能为空！");
            } else if (inputNumber.length() != 11) {
                MToast.toast(activity, "请输入正确的手机号！");
            } else {
                ImageCodeDialog
                        .newInstance(inputNumber, NetConstants.IMAGE_CODE_LOGIN, "1")
                        .show(activity.getSupportFragmentManager(), "imageCodeDialog");
            }
        });
        inputPassword1View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputPassword1 = editable.toString().trim();
            }
        });
        controlPasswordView1.setOnClickListener(v -> {
            // True means the text is shown in plain form with the "hide" icon; each tap switches
            // the icon and the transformation method together.
            if (isShowPassword1) {
                isShowPassword1 = false;
                controlPasswordView1.setImageResource(R.drawable.icon_show_password);
                inputPassword1View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isShowPassword1 = true;
                controlPasswordView1.setImageResource(R.drawable.icon_hide_password);
                inputPassword1View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Puts the cursor at the cached trimmed length after the transformation changes, or at
            // 0 if nothing has been typed yet.
            inputPassword1View.setSelection(inputPassword1 == null ? 0 : inputPassword1.length());
        });
        inputPassword2View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputPassword2 = editable.toString().trim();
            }
        });
        // Same toggle as for the first field, using its own flag and view.
        controlPasswordView2.setOnClickListener(v -> {
            if (isShowPassword2) {
                isShowPassword2 = false;
                controlPasswordView2.setImageResource(R.drawable.icon_show_password);
                inputPassword2View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isShowPassword2 = true;
                controlPasswordView2.setImageResource(R.drawable.icon_hide_password);
                inputPassword2View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            inputPassword2View.setSelection(inputPassword2 == null ? 0 : inputPassword2.length());
        });
        // The tick mark is drawn as a background resource, and isSelect is what the confirm
        // handler checks.
        selectProtocolView.setOnClickListener(v -> {
            if (isSelect) {
                isSelect = false;
                selectProtocolView.setBackgroundResource(R.drawable.icon_all_select_false);
            } else {
                isSelect = true;
                selectProtocolView.setBackgroundResource(R.drawable.icon_all_select_true);
            }
        });
        // Opens the user service agreement in H5Activity.
        userAgreementView.setOnClickListener(v -> H5Activity.showH5(activity, null, "",
                "http://agreement.example/h5/app/agreements.html", "爬梯朗读用户服务协议", "", false));
        // The checks run in order and only the first failure shows a toast. For example, an empty
        // code together with mismatched passwords reports only the empty code. The terms checkbox
        // is checked last, after the length test passes.
        confirmView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inputNumber)) {
                MToast.toast(activity, "手机号不能为空！");
            } else if (inputNumber.length() != 11) {
                MToast.toast(activity, "请输入正确的手机号！");
            } else if (TextUtils.isEmpty(inputCode)) {
                MToast.toast(activity, "验证码不能为空！");
            } else if (TextUtils.isEmpty(inputPassword1)) {
                MToast.toast(activity, "密码不能为空！");
            } else if (TextUtils.isEmpty(inputPassword2)) {
                MToast.toast(activity, "确认密码不能为空！");
            } else if (!TextUtils.equals(inputPassword1View.getText().toString().trim(), inputPassword2View.getText().toString().trim())) {
                MToast.toast(activity, "两次输入密码不一致！");
            } else if (inputPassword1View.getText().toString().trim().length() >= 6 && inputPassword1View.getText().toString().trim().length() <= 12
                    && inputPassword2View.getText().toString().trim().length() >= 6 && inputPassword2View.getText().toString().trim().length() <= 12) {
                if (!isSelect) {
                    MToast.toast(activity, "您还未同意用户服务条款！");
                } else {
                    sendRegisterRequest();
                }
            } else {
                MToast.toast(activity, "密码长度错误！（密码为6-12位数字与字母的组合）");
            }
        });
    }

    /**
     * The progress dialog is shown and the confirm button is disabled to block a second submit;
     * both callbacks undo this. The cached trimmed values are posted as the body.
     */
    private void sendRegisterRequest() {
        mDialog.show();
        confirmView.setEnabled(false);
        AppTools.hiddenKeyBoard(activity);
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", inputNumber);
        httpUtils.addBodyParam("type", "1");
        httpUtils.addBodyParam("password", inputPassword1);
        httpUtils.addBodyParam("c_password", inputPassword2);
        httpUtils.addBodyParam("verifyNum", inputCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.controlPasswordUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String responseData) {
                JsonObject jsonObject = JsonObject.parse(responseData);
                // The dialog and button are restored before the response is examined, so every
                // return path below leaves the UI usable.
                hideOtherPage();
                mDialog.hide();
                confirmView.setEnabled(true);
                // A response that is unparseable or has no "data" object gets the same generic
                // failure toast.
                if (jsonObject == null) {
                    MToast.toast(activity, "注册失败，请重试~");
                    return;
                }
                JsonObject dataInfo = jsonObject.getJsonObject("data");
                if (dataInfo == null) {
                    MToast.toast(activity, "注册失败，请重试~");
                    return;
                }
                String status = dataInfo.getString("status");
                String message = dataInfo.getString("message");
                // The status "1" means success. The server's message is shown when present,
                // otherwise a default text.
                if (TextUtils.equals("1", status)) {
                    MToast.toast(activity, TextUtils.isEmpty(message) ? "注册成功~" : message);
                    UserBaseData userInfoDate = UserBaseData.parser(dataInfo.getJsonObject("userInfo"));
                    MyappInfo.get_LoginInfoData().set_userId(userInfoDate.id);
                    // Only the string "1" counts as bound; any other value, or a missing one,
                    // stores false. isInfoComplete follows the same rule.
                    String is_Phone = dataInfo.getString("is_Phone");
                    if (TextUtils.equals("1", is_Phone)) {
                        MyappInfo.get_LoginInfoData().set_bind(true);
                    } else {
                        MyappInfo.get_LoginInfoData().set_bind(false);
                    }
                    String isInfoComplete = dataInfo.getString("isInfoComplete");
                    if (TextUtils.equals("1", isInfoComplete)) {
                        MyappInfo.get_LoginInfoData().set_isComplete(true);
                    } else {
                        MyappInfo.get_LoginInfoData().set_isComplete(false);
                    }
                    // A phone that is not bound opens BindPhoneNumberActivity. A bound phone with
                    // incomplete info opens FillInInfoActivity. When both are true, no screen
                    // opens. In every case this screen finishes.
                    if (!TextUtils.equals("1", is_Phone)) {
                        BindPhoneNumberActivity.start(activity);
                    } else {
                        if (!TextUtils.equals("1", isInfoComplete)) {
                            FillInInfoActivity.start(activity, true);
                        }
                    }
                    MyappInfo.get_LoginInfoData().setPhoneNumber(inputNumber);
                    CommonUtil.sendLoginBoardcast(activity);
                    AppTools.hiddenKeyBoard(activity);
                    // The login screen is closed as well, so that pressing back after registering
                    // does not return to it.
                    AppManager.getAppManager().finishActivity(NewLoginActivity.class);
                    activity.finish();
                } else {
                    MToast.toast(activity, TextUtils.isEmpty(message) ? "注册失败，请重试~" : message);
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                mDialog.hide();
                confirmView.setEnabled(true);
                MyLog.e(TAG, "网络请求失败 code = " + errorNo + ",message = " + strMsg);
                ShowMsg.show(activity, TextUtils.isEmpty(strMsg) ? "网络请求失败，请稍候再试！" : strMsg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a CheckSuccessEvent posted while the
        // screen is stopped is not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSuccessEvent(CheckSuccessEvent event) {
        getCodeView.setText(R.string.vcode_hint);
        getCodeView.setTextColor(getResources().getColor(R.color.text_gray));
        getCodeView.setEnabled(false);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the countdown does not keep updating views after the activity
        // is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
