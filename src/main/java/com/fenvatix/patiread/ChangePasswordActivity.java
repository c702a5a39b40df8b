/*
 * Lets a user change the login password by entering a phone number, an SMS code and a new password
 * typed twice. Text watchers copy each field into a string field, and the click handlers check
 * those strings and post them to the server. The phone number comes from the cached login info or
 * from a server request, and the field is locked once it is filled. A CheckSuccessEvent received
 * while the activity is started disables the code button, and TimeHandler counts down before
 * enabling it again.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.constant.NetConstants;
import com.fenvatix.patiread.event.CheckSuccessEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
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
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangePasswordActivity extends MyBaseFragmentActivity {

    private static final String TAG = "ChangePasswordActivity";
    /**
     * Allows 6 to 12 ASCII letters or digits only: "abc123" matches, "abc12" is too short, and
     * "abc_123" fails on the underscore. The upper bound equals the 12-character LengthFilter on
     * both password fields.
     */
    private static final String regex = "^[0-9A-Za-z]{6,12}$";

    //输入手机号
    private EditText inputPhoneNumberView;
    //输入验证码
    private EditText inputCodeView;
    //输入密码
    private EditText inputPasswordView;
    private ImageView controlPasswordView1;
    //输入确认密码
    private EditText inputConfirmPasswordView;
    private ImageView controlPasswordView2;
    private TextView getCodeView;
    //确认修改
    private TextView confirmChangeView;

    /**
     * These four strings hold trimmed copies of the field text, kept current by the watchers;
     * validation and the request read them, not the views. They start empty, so the isEmpty checks
     * work before anything is typed.
     */
    private String inputPhoneNumberStr = "";
    private String inputSmsCodeStr = "";
    private String inputPasswordStr = "";
    private String inputConfirmPasswordStr = "";

    /**
     * The handler reaches the activity only through a WeakReference, so queued countdown messages
     * do not keep a strong reference to it.
     */
    private Handler handler = new TimeHandler(new WeakReference<>(this));

    /**
     * True while the matching password field shows plain text; each eye-icon tap flips it.
     */
    private boolean isShowPassword1 = false;
    private boolean isShowPassword2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against the base class's content group without attaching, then handed to
        // setMyContentView.
        View view = mInflater.inflate(R.layout.activity_change_password, getContentGroup(), false);
        setMyContentView(view);

        // initViews must run first, because initData and initEvent use the view fields it assigns.
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a CheckSuccessEvent posted while the
        // activity is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        setTitleStr("修改登录密码");

        inputPhoneNumberView = (EditText) findViewById(R.id.cp_input_number_view);
        inputCodeView = (EditText) findViewById(R.id.cp_input_verification_code_view);
        inputPasswordView = (EditText) findViewById(R.id.cp_input_password_view);
        controlPasswordView1 = (ImageView) findViewById(R.id.cp_control_password_view_1);
        controlPasswordView2 = (ImageView) findViewById(R.id.cp_control_password_view_2);
        inputConfirmPasswordView = (EditText) findViewById(R.id.cp_input_confirm_password_view);
        getCodeView = (TextView) findViewById(R.id.cp_get_verification_code_view);
        confirmChangeView = (TextView) findViewById(R.id.cp_confirm_change_view);

        // Caps phone input at 11 characters, the same length the get-code click requires.
        inputPhoneNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        inputPasswordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        inputConfirmPasswordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
    }

    private void initEvent() {
        final ChangePasswordActivity activity = this;
        // The back button asks for confirmation; the positive button finishes the activity, and
        // the null negative listener just closes the dialog.
        setLeftButton(R.layout.fh41_backbutton, v -> new AlertDialog.Builder(activity)
                .setMessage("你要放弃修改密码吗？")
                .setPositiveButton("确认", (dialog, which) -> activity.finish())
                .setNegativeButton("取消", null)
                .show());
        inputPhoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "  13800000000 " is stored without the spaces before any length
                // check or request.
                inputPhoneNumberStr = s.toString().trim();
            }
        });

        inputCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputSmsCodeStr = s.toString().trim();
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
            }
        });

        inputConfirmPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputConfirmPasswordStr = s.toString().trim();
            }
        });

        // Switches the new-password field between masked and plain text and swaps the icon to
        // match the new state. The selection is then set to the stored length so the cursor sits
        // at the end after the swap.
        controlPasswordView1.setOnClickListener(v -> {
            if (isShowPassword1) {
                isShowPassword1 = false;
                controlPasswordView1.setImageResource(R.drawable.icon_show_password);
                inputPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isShowPassword1 = true;
                controlPasswordView1.setImageResource(R.drawable.icon_hide_password);
                inputPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            inputPasswordView.setSelection(inputPasswordStr.length());
        });

        // Same toggle as above, for the confirmation field and its own flag.
        controlPasswordView2.setOnClickListener(v -> {
            if (isShowPassword2) {
                isShowPassword2 = false;
                controlPasswordView2.setImageResource(R.drawable.icon_show_password);
                inputConfirmPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isShowPassword2 = true;
                controlPasswordView2.setImageResource(R.drawable.icon_hide_password);
                inputConfirmPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            inputConfirmPasswordView.setSelection(inputConfirmPasswordStr.length());
        });

        // Requires a non-empty phone string of exactly 11 characters; only the length is checked,
        // so a 10-character entry is rejected but any 11 characters pass. On success it opens
        // ImageCodeDialog with the phone number, the modify-password constant and "2".
        getCodeView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inputPhoneNumberStr)) {
                MToast.toast(activity, "手机号不能为空！");
                return;
            }
            if (inputPhoneNumberStr.length() != 11) {
                MToast.toast(activity, "请输入正确的手机号！");
                return;
            }
            ImageCodeDialog.newInstance(inputPhoneNumberStr,
                    NetConstants.IMAGE_CODE_MODIFY_PASSWORD, "2").show(activity.getSupportFragmentManager(), "imageCodeDialog");
        });

        // Checks run in order and stop at the first failure, showing its message. For example,
        // "abc123" and "abc124" both match the regex but fail the equality check. Only input that
        // passes every check reaches requestChangePassword.
        confirmChangeView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inputPhoneNumberStr)) {
                ShowMsg.show(activity, "手机号不能为空！");
            } else if (TextUtils.isEmpty(inputSmsCodeStr)) {
                ShowMsg.show(activity, "请输入验证码！");
            } else if (TextUtils.isEmpty(inputPasswordStr)) {
                ShowMsg.show(activity, "请输入新密码！");
            } else if (TextUtils.isEmpty(inputConfirmPasswordStr)) {
                ShowMsg.show(activity, "请输入确认密码！");
            } else if (!inputPasswordStr.matches(regex)) {
                ShowMsg.show(activity, "密码格式错误");
            } else if (!inputConfirmPasswordStr.matches(regex)) {
                ShowMsg.show(activity, "确认密码格式错误");
            } else if (!inputPasswordStr.equals(inputConfirmPasswordStr)) {
                ShowMsg.show(activity, "两次输入的密码不一致！");
            } else if (TextUtils.isEmpty(inputSmsCodeStr)) {
                ShowMsg.show(activity, "验证码不能为空！");
            } else {
                requestChangePassword();
            }
        });
    }

    @Override
    protected void initData() {
        // When the login info has a phone number, it fills the field and clears its key listener
        // so the user cannot edit it; otherwise the number is fetched from the server.
        String PhoneNumber = MyappInfo.get_LoginInfoData().getPhoneNumber();
        if (!TextUtils.isEmpty(PhoneNumber)) {
            inputPhoneNumberStr = PhoneNumber;
            inputPhoneNumberView.setText(PhoneNumber);
            inputPhoneNumberView.setKeyListener(null);
        } else {
            requestPhoneNumber();
        }
    }

    private void requestPhoneNumber() {
        // The loading dialog is dismissed at the start of both callbacks, before any content or
        // error page is shown.
        showLoadingDialog();
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getUserPhoneNumberUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                try {
                    // getJSONObject and getString throw when a key is missing; the catch below
                    // then shows the exception variant of the empty page.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    String isPhoneStr = jsonObject.getString("isPhone");
                    String userPhone = jsonObject.getString("Phone");
                    // A number is accepted only when isPhone is "1" and Phone is neither empty nor
                    // "0". For example, isPhone "1" with Phone "0" falls through to the empty
                    // page. Its refresh listener calls requestPhoneNumber again, so each retry is
                    // started by the user.
                    if (TextUtils.equals(isPhoneStr, "1") && !TextUtils.isEmpty(userPhone) && !TextUtils.equals(userPhone, "0")) {
                        inputPhoneNumberStr = userPhone;
                        inputPhoneNumberView.setText(userPhone);
                        inputPhoneNumberView.setKeyListener(null);
                    } else {
                        showNullContentPage(new MyBaseFragmentActivity.onRefreshContentListener() {
                            @Override
                            public void onRefresh() {
                                requestPhoneNumber();
                            }
                        },"获取信息失败，请稍后重试~");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNullContentPage(new MyBaseFragmentActivity.onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            requestPhoneNumber();
                        }
                    },"获取信息异常，请稍后重试~");
                }
            }

            @Override
            public void fail(int CODE, String message) {
                MyLog.e(TAG, MessageFormat.format("修改密码失败 code = {0},message = {1}", CODE, message));
                dismissLoadingDialog();
                showNullContentPage(new MyBaseFragmentActivity.onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        requestPhoneNumber();
                    }
                },CODE+", 获取信息失败，请稍后重试~");
            }
        });
    }

    private void requestChangePassword() {
        MyHttpUtils utils = new MyHttpUtils();
        // Both the password and its confirmation are sent, together with the phone number and the
        // SMS code.
        utils.addBodyParam("phone", inputPhoneNumberStr);
        utils.addBodyParam("password", inputPasswordStr);
        utils.addBodyParam("c_password", inputConfirmPasswordStr);
        utils.addBodyParam("codeMessage", inputSmsCodeStr);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.updatePasswordUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // An empty status shows the server message. Status "0" finishes the activity
                    // and shows the message. Any other status shows the message and keeps the form
                    // open so the input can be corrected.
                    if (TextUtils.isEmpty(status)) {
                        ShowMsg.show(ChangePasswordActivity.this, message);
                    } else {
                        switch (status) {
                            case "0":
                                ChangePasswordActivity.this.finish();
                                ShowMsg.show(ChangePasswordActivity.this, message);
                                break;
                            default:
                                ShowMsg.show(ChangePasswordActivity.this, message);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(ChangePasswordActivity.this, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int CODE, String message) {
                MyLog.e(TAG, MessageFormat.format("修改密码失败 code = {0},message = {1}", CODE, message));
                // The server or library message is shown as it is; the code goes only to the log.
                ShowMsg.show(ChangePasswordActivity.this, message);
            }
        });
    }

    /**
     * Starts this screen with no extras, because everything it needs comes from the login info or
     * the server.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Delivered on the main thread so the view can be changed directly. It greys out and disables
     * the code button, then sends message 0 at once to start the countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSuccessEvent(CheckSuccessEvent event) {
        getCodeView.setText(R.string.vcode_hint);
        getCodeView.setTextColor(getResources().getColor(R.color.text_gray));
        getCodeView.setEnabled(false);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the handler does not update the button after the
        // activity is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * A message with what equal to RESET restores the button at once. Any other message shows the
     * remaining seconds, decrements the counter and, while it is still positive, schedules the
     * next tick one second later. Trace: ticks show 60, 59 … 1; on the "1" tick the counter
     * reaches 0 and update runs right away, so the button comes back about 59 seconds after the
     * first tick.
     */
    private static class TimeHandler extends Handler{
        static final int RESET = 100;
        /**
         * The counter lives in the handler and persists between countdowns; update sets it back to
         * 60.
         */
        private int maxTime = 60;
        private WeakReference<ChangePasswordActivity> activity;

        TimeHandler(WeakReference<ChangePasswordActivity> activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET) {
                update();
                return;
            }
            activity.get().getCodeView.setText(MessageFormat.format("{0}s后获取", maxTime));
            maxTime--;
            if (maxTime > 0) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                update();
            }
        }

        /**
         * Reached from a RESET message or when the countdown ends. It restores the default label
         * and the selected text color and re-enables the button.
         */
        private void update() {
            // restart the countdown for the next request
            maxTime = 60;
            activity.get().getCodeView.setText("获取验证码");
            int color = activity.get().getResources().getColor(R.color.maintab_text_select_color);
            activity.get().getCodeView.setTextColor(color);
            activity.get().getCodeView.setEnabled(true);
        }
    }

}
