/*
 * Lets a user reset their password with a phone number, an SMS code and a new password entered
 * twice. Each text watcher copies its field's trimmed text into a matching String field. The
 * confirm button checks those fields and then posts them to the server. Getting a code first opens
 * an image-code dialog. When a CheckSuccessEvent arrives over EventBus, the code button is
 * disabled and TimeHandler counts it down. On a successful reset, the returned user data is
 * stored, an optional follow-up screen opens, the login screen is closed and this one finishes.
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
 * 设置新密码
 */
public class SetUpNewPasswordActivity extends MyBaseFragmentActivity {
    /**
     * Log tag used when the reset request fails.
     */
    private static final String TAG = "SUNPActivity";
    /**
     * Holds this same instance so lambdas and anonymous callbacks can pass it as the Context.
     */
    private SetUpNewPasswordActivity activity;

    private Toolbar toolbar;
    private ImageView selectProtocolView;//同意用户协议

    private EditText inputNumberView;//输入手机号
    private String inputNumber;

    private EditText inputCodeView;//输入验证码
    private String inputCode;

    private TextView getCodeView;//获取验证码TextView

    private EditText inputPassword1View;//设置新密码 1
    private String inputPassword1;

    private ImageView controlPasswordView1;//显示/隐藏密码 1

    private EditText inputPassword2View;//确认新密码 2
    private String inputPassword2;

    private ImageView controlPasswordView2;//显示/隐藏密码 2

    private TextView userAgreementView;//查看用户协议
    private TextView confirmView;//确认
    /**
     * The agreement starts out accepted; the confirm button refuses to submit only while this is
     * false.
     */
    private boolean isSelect = true;//是否同意用户协议
    /**
     * These two flags track whether each password box currently shows plain text; each eye icon
     * flips its own flag.
     */
    private boolean isShowPassword1 = false;
    private boolean isShowPassword2 = false;

    /**
     * Holds the activity only through a WeakReference and runs the one-second countdown on the
     * code button.
     */
    private Handler handler = new TimeHandler(new WeakReference<>(this));//验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Inflates into the base class's content group without attaching, then hands the view to
        // setMyContentView.
        View rootView = mInflater.inflate(R.layout.activity_set_up_new_password,getContentGroup(),false);
        setMyContentView(rootView);
        initViews();
        initData();
        // initEvent must run after initViews because every listener it adds goes onto a view found
        // there.
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a CheckSuccessEvent posted while the
        // screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.su_np_tool_bar);
        selectProtocolView = (ImageView) findViewById(R.id.select_protocol_image_view);
        inputNumberView = (EditText) findViewById(R.id.su_np_input_number_view);
        inputCodeView = (EditText) findViewById(R.id.su_np_input_code_view);
        getCodeView = (TextView) findViewById(R.id.su_np_get_code_view);
        inputPassword1View = (EditText) findViewById(R.id.su_np_input_password_1);
        controlPasswordView1 = (ImageView) findViewById(R.id.su_np_control_password_1);
        inputPassword2View = (EditText) findViewById(R.id.su_np_input_password_2);
        controlPasswordView2 = (ImageView) findViewById(R.id.su_np_control_password_2);
        userAgreementView = (TextView) findViewById(R.id.su_np_user_agreement_view);
        confirmView = (TextView) findViewById(R.id.su_np_confirm_view);
    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        //按钮返回
        toolbar.setNavigationOnClickListener(v -> {
            AppTools.hiddenKeyBoard(activity);
            activity.finish();
        });

        //手机号
        inputNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The field stays null until the first edit and holds trimmed text, so surrounding
                // spaces never reach the checks or the request.
                inputNumber = editable.toString().trim();
            }
        });

        //验证码
        inputCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputCode = editable.toString().trim();
            }
        });

        //获取验证码
        getCodeView.setOnClickListener(v -> {
            // Only the length is checked: "1380013800" (10 characters) is rejected, while any 11
            // characters pass.
            if (TextUtils.isEmpty(inputNumber)) {
                MToast.toast(activity,"手机号不能为空！");
            } else if (inputNumber.length() != 11) {
                MToast.toast(activity,"请输入正确的手机号！");
            } else {
                // The SMS code is not requested here; the dialog takes the number, the
                // password-change image-code constant and "2", and a successful check comes back
                // as a CheckSuccessEvent.
                ImageCodeDialog dialog = ImageCodeDialog.newInstance(inputNumber, NetConstants.IMAGE_CODE_MODIFY_PASSWORD,"2");
                dialog.show(activity.getSupportFragmentManager(), "imageCodeDialog");//显示图片验证码对话框，通过事件获取短信验证码
            }
        });

        //密码
        inputPassword1View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputPassword1 = editable.toString().trim();
            }
        });

        //是否显示密码
        controlPasswordView1.setOnClickListener(v -> {
            // Switching the transformation method swaps between masked and plain display without
            // changing the text.
            if (isShowPassword1) {//密码显示中，隐藏密码
                isShowPassword1 = false;
                controlPasswordView1.setImageResource(R.drawable.icon_show_password);
                inputPassword1View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//密码隐藏，显示密码
                isShowPassword1 = true;
                controlPasswordView1.setImageResource(R.drawable.icon_hide_password);
                inputPassword1View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Puts the cursor at the end of the stored trimmed text after the switch, or at 0 when
            // nothing has been typed yet.
            inputPassword1View.setSelection(inputPassword1 == null ? 0 : inputPassword1.length());
        });

        //确认密码
        inputPassword2View.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputPassword2 = editable.toString().trim();
            }
        });

        //是否显示密码
        controlPasswordView2.setOnClickListener(v -> {
            if (isShowPassword2) {//密码显示中，隐藏密码
                isShowPassword2 = false;
                controlPasswordView2.setImageResource(R.drawable.icon_show_password);
                inputPassword2View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//密码隐藏，显示密码
                isShowPassword2 = true;
                controlPasswordView2.setImageResource(R.drawable.icon_hide_password);
                inputPassword2View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            inputPassword2View.setSelection(inputPassword2 == null ? 0 : inputPassword2.length());
        });

        //查看用户协议
        userAgreementView.setOnClickListener(v -> {
            H5Activity.showH5(activity, null, "", "http://app.example/h5/app/agreements.html", "爬梯朗读用户服务协议", "", false);
        });

        //是否同意用户协议
        selectProtocolView.setOnClickListener(v -> {
            // The check mark is set as the view's background, not its image, and mirrors isSelect.
            if (isSelect) {//不同意
                isSelect = false;
                selectProtocolView.setBackgroundResource(R.drawable.icon_all_select_false);
            } else {//同意
                isSelect = true;
                selectProtocolView.setBackgroundResource(R.drawable.icon_all_select_true);
            }
        });

        //确认
        confirmView.setOnClickListener(v -> {
            // Checks run in order, and only the first failure is reported. For example, "abc123"
            // against "abc124" gets the mismatch message, while "abc12" typed twice passes the
            // match and fails the length check.
            if (TextUtils.isEmpty(inputNumber)) {//手机号为空
                MToast.toast(activity,"手机号不能为空！");
            } else if (inputNumber.length() != 11) {//手机号不正确
                MToast.toast(activity,"请输入正确的手机号！");
            } else if (TextUtils.isEmpty(inputCode)) {//验证码为空
                MToast.toast(activity,"验证码不能为空！");
            } else if (TextUtils.isEmpty(inputPassword1)) {//密码为空
                MToast.toast(activity,"密码不能为空！");
            } else if (TextUtils.isEmpty(inputPassword2)) {//确认密码为空
                MToast.toast(activity,"确认密码不能为空！");
            } else if (!TextUtils.equals(inputPassword1, inputPassword2)) {//两次输入密码不一致
                ShowMsg.show(activity, "两次输入密码不一致！");
            } else if (inputPassword1.length() < 6 || inputPassword1.length() > 12 || inputPassword2.length() < 6 || inputPassword2.length() > 12) {//密码长度不对
                ShowMsg.show(activity, "密码长度不对！（密码为6-12位数字与字母的组合）");
            } else if (!isSelect) {//未同意用户协议
                MToast.toast(activity,"您还未同意用户服务条款！");
            } else {
                //发送设置新密码请求
                sendSetUpNewPasswordRequest();
            }
        });
    }

    /**
     * 发送设置新密码请求
     */
    private void sendSetUpNewPasswordRequest() {
        // The progress dialog and the disabled button block a second submission until one of the
        // callbacks re-enables the button.
        mDialog.show();
        confirmView.setEnabled(false);
        AppTools.hiddenKeyBoard(activity);
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", inputNumber);
        // The request sends type "4" together with both password copies and the SMS code.
        httpUtils.addBodyParam("type", "4");
        httpUtils.addBodyParam("password", inputPassword1);
        httpUtils.addBodyParam("c_password", inputPassword2);
        httpUtils.addBodyParam("verifyNum", inputCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.controlPasswordUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                JsonObject obj = JsonObject.parse(json);
                // The dialog is hidden and the button re-enabled before the result is checked, so
                // every outcome leaves the form usable again.
                hideOtherPage();
                mDialog.hide();
                confirmView.setEnabled(true);
                // An unparseable body or a missing "data" object both produce the generic failure
                // toast.
                if (obj == null) {
                    MToast.toast(activity, "修改密码失败，请重试~");
                    return;
                }
                JsonObject data = obj.getJsonObject("data");
                if (data == null) {
                    MToast.toast(activity, "修改密码失败，请重试~");
                    return;
                }
                String status = data.getString("status");
                String message = data.getString("message");
                // Only status "1" counts as success; the server's message is shown when present,
                // otherwise a default text.
                if (TextUtils.equals("1", status)) {
                    MToast.toast(activity, TextUtils.isEmpty(message) ? "修改密码成功~" : message);
                    //保存登录用户信息
                    JsonObject userJson = data.getJsonObject("userInfo");
                    // The parsed userInfo supplies the id saved as the logged-in user.
                    UserBaseData userBaseData = UserBaseData.parser(userJson);
                    MyappInfo.get_LoginInfoData().set_userId(userBaseData.id);
                    // Only the string "1" sets the flag; any other value, including a missing key,
                    // stores false.
                    String is_Phone = data.getString("is_Phone");
                    if (TextUtils.equals("1", is_Phone)) {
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
                    // At most one follow-up screen opens, and phone binding takes priority. With
                    // is_Phone "0" and isInfoComplete "0" only the bind screen starts; with both
                    // "1" neither does.
                    if (!TextUtils.equals("1", is_Phone)) {//是否绑定手机
                        BindPhoneNumberActivity.start(activity);
                    }else if (!TextUtils.equals("1", isInfoComplete)) {//是否完善信息
                        FillInInfoActivity.start(activity, true);
                    }
                    // The phone number typed on this screen is saved, not one taken from the
                    // response.
                    MyappInfo.get_LoginInfoData().setPhoneNumber(inputNumber);
                    //发送登录广播
                    CommonUtil.sendLoginBoardcast(activity);
                    //隐藏键盘
                    AppTools.hiddenKeyBoard(activity);
                    //结束登录界面
                    AppManager.getAppManager().finishActivity(NewLoginActivity.class);
                    //结束本界面
                    activity.finish();
                } else {//修改失败
                    // Server-side failure keeps the form open with its current input so the user
                    // can retry.
                    MToast.toast(activity, TextUtils.isEmpty(message) ? "修改密码失败，请重试~" : message);
                }
            }

            @Override
            public void fail(int code, String message) {
                // A network failure re-enables the button and shows the supplied message, or a
                // default text when it is empty.
                mDialog.hide();
                confirmView.setEnabled(true);
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                MToast.toast(SetUpNewPasswordActivity.this, TextUtils.isEmpty(message) ? "网络请求失败，请稍候再试！" : message);
            }
        });
    }

    /**
     * 获取验证码倒计时TextView
     */
    private static class TimeHandler extends Handler {
        /**
         * A message with this what value skips the countdown and restores the button at once.
         */
        static final int RESET = 100;                   // 重置计时器
        /**
         * Seconds left, shown on the button before each decrement.
         */
        private int maxTime = 60;                       // 计时器初始值
        private WeakReference<SetUpNewPasswordActivity> activity;

        TimeHandler(WeakReference<SetUpNewPasswordActivity> activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Trace: the first message shows "60s后获取" and leaves 59, then schedules the next tick
            // 1000 ms later. The message that shows "1s后获取" drops the count to 0, so update runs
            // in that same call.
            if (msg.what != RESET) {                            // 定时器循环
                // 更新时间设置
                activity.get().getCodeView.setText(MessageFormat.format("{0}s后获取", maxTime));
                maxTime--;
                if (maxTime > 0) {
                    sendEmptyMessageDelayed(0, 1000);           // 发送消息，1000ms后再次执行
                } else {
                    update();
                }
            } else {
                update();
            }
        }

        private void update() {
            // Resetting to 60 here lets the next successful image check start a full countdown.
            maxTime = 60;
            activity.get().getCodeView.setText("获取验证码");
            // Restores the active text color that onCheckSuccessEvent replaced with gray.
            int color = activity.get().getResources().getColor(R.color.maintab_text_select_color);
            activity.get().getCodeView.setTextColor(color);
            activity.get().getCodeView.setEnabled(true);
        }
    }

    /**
     * 图片验证码校验成功，开始倒计时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSuccessEvent(CheckSuccessEvent getCodeEvent) {
        // Shows the hint text in gray and disables the button before the first tick arrives.
        getCodeView.setText(R.string.vcode_hint);
        int color = getResources().getColor(R.color.text_gray);
        getCodeView.setTextColor(color);
        getCodeView.setEnabled(false);  // 防连点，防止重复获取倒计时
        // A what value of 0 takes the countdown branch, not the RESET branch.
        handler.sendEmptyMessage(0);    // 开始执行倒计时
    }

    public static void start(Context context) {
        Intent intent = new Intent(context,SetUpNewPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Drops any pending what-0 tick, so the countdown never touches the views after the
        // activity is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
