/*
 * Runs the screen where a user signed in through a third-party account binds a phone number and
 * sets a password. Four text watchers keep trimmed copies of the inputs in fields, and the click
 * handlers read those copies. The get-code button only opens an image-code dialog. A
 * CheckSuccessEvent arriving through EventBus while the activity is started locks that button and
 * starts a one-second countdown in TimeHandler. The confirm button checks every input in a fixed
 * order before sendBindNumberRequest posts the form. On success the reply updates the shared login
 * data and picks the next screen to open.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.constant.NetConstants;
import com.fenvatix.patiread.event.CheckSuccessEvent;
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
import org.json.JSONObject;

public class BindPhoneNumberActivity extends MyBaseFragmentActivity
{
    private static final String TAG = "BindPhoneNumberActivity";
    /**
     * Holds the activity itself, so lambdas and anonymous callbacks can pass it as a Context
     * without writing BindPhoneNumberActivity.this.
     */
    private BindPhoneNumberActivity activity;

    private Toolbar toolbar;

    private EditText inputNumberView;
    private EditText inputCodeView;
    private TextView getCodeView;
    private EditText inputPassword1View;
    private ImageView controlPasswordView1;
    private EditText inputPassword2View;
    private ImageView controlPasswordView2;
    private TextView userAgreementView;
    private TextView confirmView;
    private TextView relogin_textview;

    /**
     * These four fields are null until their field is first edited, because only the
     * afterTextChanged callbacks assign them; TextUtils.isEmpty in the handlers treats null and
     * empty the same way.
     */
    private String inputNumber;
    private String inputCode;
    private String inputPassword1;
    private String inputPassword2;

    /**
     * The confirm handler refuses to submit while this is false, and only a tap on the agreement
     * text changes it.
     */
    private boolean isSelect = true;//用户登录条款默认是选中的
    private boolean isShowPassword1 = false;//密码是否显示
    private boolean isShowPassword2 = false;//密码是否显示

    /**
     * The static handler reaches the activity through a weak reference, so its delayed countdown
     * messages do not keep a destroyed activity strongly reachable.
     */
    private Handler handler = new TimeHandler(new WeakReference<BindPhoneNumberActivity>(this));

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout is inflated against the base class content group but not attached to it, then
        // handed to setMyContentView; the views must be in place before initViews looks them up by
        // id.
        setMyContentView(mInflater.inflate(R.layout.activity_bind_phone_number, getContentGroup(), false));
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registration is paired with unregistering in onStop, so onCheckSuccessEvent fires only
        // while the activity is started, and the pair never registers the same object twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initViews()
    {
        hideTitle();

        toolbar = (Toolbar) findViewById(R.id.bpn_tool_bar);

        inputNumberView = (EditText) findViewById(R.id.bpn_input_number_view);
        inputCodeView = (EditText) findViewById(R.id.bpn_input_code_view);
        getCodeView = (TextView) findViewById(R.id.bpn_get_code_view);
        inputPassword1View = (EditText) findViewById(R.id.bpn_input_password_1);
        controlPasswordView1 = (ImageView) findViewById(R.id.bpn_control_password_1);
        inputPassword2View = (EditText) findViewById(R.id.bpn_input_password_2);
        controlPasswordView2 = (ImageView) findViewById(R.id.bpn_control_password_2);
        userAgreementView = (TextView) findViewById(R.id.bpn_user_agreement_view);
        confirmView = (TextView) findViewById(R.id.bpn_confirm_view);
        relogin_textview = (TextView) findViewById(R.id.relogin_textview);

        // Two separately colored spans are joined, a light gray prefix followed by the darker
        // agreement title, so one TextView shows both colors.
        SpannableString spannableString1 = new SpannableString("我已阅读并同意");
        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#ACACAC")), 0,
                "我已阅读并同意".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString spannableString2 = new SpannableString("《会员服务协议》");
        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0,
                "《会员服务协议》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(spannableString1);
        spannableStringBuilder.append(spannableString2);

        userAgreementView.setText(spannableStringBuilder);
    }

    private void initEvent()
    {
        toolbar.setNavigationOnClickListener(v -> {
            AppTools.hiddenKeyBoard(activity);
            activity.finish();
        });

        inputNumberView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Trimming here means a number typed with surrounding spaces still passes the
                // 11-character check, because both click handlers read this field and not the raw
                // view text.
                inputNumber = s.toString().trim();
            }
        });

        inputCodeView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                inputCode = s.toString().trim();
            }
        });

        getCodeView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inputNumber))
            {
                ShowMsg.show(activity, "手机号不能为空！");
                return;
            }
            // Only the length is checked: any 11 characters pass, for example "13800000000", while
            // a 10-digit entry gets the error toast.
            if (inputNumber.length() != 11)
            {
                MToast.toast(activity, "请输入正确的手机号！");
                return;
            }
            // The dialog receives the current number, the login image-code constant and the
            // literal "3"; this handler does not request a code itself.
            ImageCodeDialog imageCodeDialog = ImageCodeDialog.newInstance(inputNumber, NetConstants.IMAGE_CODE_LOGIN, "3");
            imageCodeDialog.show(activity.getSupportFragmentManager(), "imageCodeDialog");
        });

        //登录密码的显示与隐藏
        inputPassword1View.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                inputPassword1 = s.toString().trim();
            }
        });
        controlPasswordView1.setOnClickListener(v -> {
            // Each tap flips the flag, sets the icon for the next action and swaps between the
            // masking and plain-text transformations.
            if (isShowPassword1)
            {
                isShowPassword1 = false;
                controlPasswordView1.setImageResource(R.drawable.icon_show_password);
                inputPassword1View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            else
            {
                isShowPassword1 = true;
                controlPasswordView1.setImageResource(R.drawable.icon_hide_password);
                inputPassword1View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // After the transformation is swapped, the cursor is placed back at the end of the
            // text so typing continues from there.
            inputPassword1View.setSelection(inputPassword1View.getText().length());
        });

        //登录密码的显示与隐藏
        inputPassword2View.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                inputPassword2 = s.toString().trim();
            }
        });
        controlPasswordView2.setOnClickListener(v -> {
            if (isShowPassword2)
            {
                isShowPassword2 = false;
                controlPasswordView2.setImageResource(R.drawable.icon_show_password);
                inputPassword2View.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            else
            {
                isShowPassword2 = true;
                controlPasswordView2.setImageResource(R.drawable.icon_hide_password);
                inputPassword2View.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            inputPassword2View.setSelection(inputPassword2View.getText().length());
        });

        //用户协议选中
        userAgreementView.setOnClickListener(v -> {
            // The left compound drawable is the only visible sign of the checkbox state, so it
            // must change together with isSelect.
            if (isSelect)
            {
                isSelect = false;
                userAgreementView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_select_false, 0, 0, 0);
            }
            else
            {
                isSelect = true;
                userAgreementView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_all_select_true, 0, 0, 0);
            }
        });

        confirmView.setOnClickListener(v -> {
            // The checks run in a fixed order, and the first one that fails shows its toast and
            // stops, so the user sees one error at a time.
            if (TextUtils.isEmpty(inputNumber))
            {
                MToast.toast(activity, "手机号不能为空！");
                return;
            }
            if (inputNumber.length() != 11)
            {
                MToast.toast(activity, "请输入正确的手机号！");
                return;
            }
            if (TextUtils.isEmpty(inputCode))
            {
                MToast.toast(activity, "验证码不能为空！");
                return;
            }
            if (TextUtils.isEmpty(inputPassword1))
            {
                MToast.toast(activity, "密码不能为空！");
                return;
            }
            if (TextUtils.isEmpty(inputPassword2))
            {
                MToast.toast(activity, "确认密码不能为空！");
                return;
            }
            // TextUtils.equals compares the two trimmed strings; "abc123" and "abc1234" fail here
            // before the length rule below is reached.
            if (!TextUtils.equals(inputPassword1, inputPassword2))
            {
                MToast.toast(activity, "两次输入密码不一致！");
                return;
            }
            // Only the length is checked here, 6 to 12 characters inclusive: "abc12" (5) and
            // "abcdefgh12345" (13) are rejected, while "abcdef" passes even without digits. After
            // the equality check above, both sides always have the same length.
            if (inputPassword1.length()<6||inputPassword1.length()>12 || inputPassword2.length()<6||inputPassword2.length()>12){
                MToast.toast(activity, "密码长度不对！（密码为6-12位数字与字母的组合）");
                return;
            }
            if (!isSelect)
            {
                MToast.toast(activity, "您还未同意用户服务条款！");
                return;
            }
            sendBindNumberRequest();
        });


        relogin_textview.setOnClickListener(v -> {
            // The current login is cleared before NewLoginActivity opens. activity.activity is
            // this same instance, because onCreate stores this in the field.
            MyappInfo.get_LoginInfoData().logout();
            NewLoginActivity.start(activity.activity);
            activity.finish();
        });
    }

    private void sendBindNumberRequest()
    {
        // Confirm stays disabled from here until either callback runs, so repeated taps cannot
        // post the form twice while a request is in flight.
        mDialog.show();
        confirmView.setEnabled(false);
        AppTools.hiddenKeyBoard(activity);
        String loginType = Setting.getPreferences().getLoginType();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("account", inputNumber);
        httpUtils.addBodyParam("type", "2");
        // The stored login type becomes threeType: "3" sends "1", "4" sends "2", and any other
        // value, including null, sends an empty string.
        httpUtils.addBodyParam("threeType", TextUtils.equals("3", loginType) ? "1" : TextUtils.equals("4", loginType) ? "2" : "");
        httpUtils.addBodyParam("openId", Setting.getPreferences().getThirdUid());
        httpUtils.addBodyParam("password", inputPassword1);
        httpUtils.addBodyParam("c_password", inputPassword2);
        httpUtils.addBodyParam("verifyNum", inputCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.controlPasswordUrl(),
                new MyHttpUtils.OnNetCallBack()
                {
                    @Override
                    public void success(String json)
                    {
                        mDialog.cancel();
                        confirmView.setEnabled(true);
                        hideOtherPage();
                        try
                        {
                            // getJSONObject and getString throw JSONException when a key is
                            // missing, and the catch block below only prints it, so a reply
                            // without data or status ends there without a toast.
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject == null)
                            {
                                MToast.toast(activity, "绑定手机号码失败，请重试~");
                                return;
                            }
                            String status = dataObject.getString("status");
                            String message = dataObject.getString("message");
                            // Only a status of exactly "1" counts as success; any other value
                            // shows the server message, or a default message when that is empty.
                            if (TextUtils.equals("1", status))
                            {
                                MToast.toast(activity, TextUtils.isEmpty(message) ? "绑定手机号码成功~" : message);
                                JSONObject userInfo = dataObject.getJSONObject("userInfo");
                                String userId = userInfo.getString("id");
                                MyappInfo.get_LoginInfoData().set_userId(userId);
                                // is_Phone and isInfoComplete are each stored as true only when
                                // equal to "1"; any other string stores false.
                                String is_phone = dataObject.getString("is_Phone");
                                if (TextUtils.equals("1", is_phone))
                                {
                                    MyappInfo.get_LoginInfoData().set_bind(true);
                                }
                                else
                                {
                                    MyappInfo.get_LoginInfoData().set_bind(false);
                                }
                                String isInfoComplete = dataObject.getString("isInfoComplete");
                                if (TextUtils.equals("1", isInfoComplete))
                                {
                                    MyappInfo.get_LoginInfoData().set_isComplete(true);
                                }
                                else
                                {
                                    MyappInfo.get_LoginInfoData().set_isComplete(false);
                                }
                                // The next screen is chosen from those two flags: if the phone is
                                // not bound, this screen opens again; if it is bound but the
                                // profile is incomplete, the fill-in screen opens; if both are
                                // "1", nothing new opens. The steps after this branch run in every
                                // success case.
                                if (!TextUtils.equals("1", is_phone))
                                {
                                    BindPhoneNumberActivity.start(activity);
                                }
                                else if (!TextUtils.equals("1", isInfoComplete))
                                {
                                    FillInInfoActivity.start(activity, false);
                                }
                                MyappInfo.get_LoginInfoData().setPhoneNumber(inputNumber);
                                CommonUtil.sendLoginBoardcast(activity);
                                AppTools.hiddenKeyBoard(activity);
                                // The login screen and this one are both closed, so the back
                                // button does not return to either after a successful bind.
                                AppManager.getAppManager().finishActivity(NewLoginActivity.class);
                                activity.finish();
                            }
                            else
                            {
                                MToast.toast(activity, TextUtils.isEmpty(message) ? "绑定手机号码失败，请重试~" : message);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(int errorNo, String strMsg)
                    {
                        // Failure re-enables the button just as success does, so the user can
                        // retry; an empty error string falls back to a generic network message.
                        mDialog.cancel();
                        confirmView.setEnabled(true);
                        MyLog.e(TAG, "网络请求失败 code = " + errorNo + ",message = " + strMsg);
                        ShowMsg.show(BindPhoneNumberActivity.this, TextUtils.isEmpty(strMsg) ? "网络请求失败，请稍候再试！" : strMsg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSuccessEvent(CheckSuccessEvent event)
    {
        // The button is disabled and grayed at once; the first countdown tick, queued without
        // delay, then overwrites the hint text with the remaining seconds.
        getCodeView.setText(R.string.vcode_hint);
        getCodeView.setTextColor(getResources().getColor(R.color.text_gray));
        getCodeView.setEnabled(false);
        handler.sendEmptyMessage(0);
    }

    public static void start(Context context)
    {
        Intent intent = new Intent(context, BindPhoneNumberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Pending countdown ticks all use what 0, so removing them here stops delayed messages
        // from reaching update or the text view after the activity is destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private static class TimeHandler extends Handler
    {
        /**
         * A message with this what skips the countdown and restores the button immediately through
         * update.
         */
        static final int RESET = 100;
        private WeakReference<BindPhoneNumberActivity> activity;
        /**
         * Shared between ticks and between countdowns; it is decremented once per tick and put
         * back to 60 by update, so the next countdown starts again at 60.
         */
        private int maxTime = 60;

        TimeHandler(WeakReference<BindPhoneNumberActivity> activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Each tick shows the current value and then decrements it. Trace: "60s后获取" appears at
            // once, then 59 one second later, and so on. The tick that shows "1s" drops maxTime to
            // 0 and calls update in the same call, so the button becomes usable about 59 seconds
            // after the first tick.
            if (msg.what != RESET)
            {
                activity.get().getCodeView.setText(MessageFormat.format("{0}s后获取", maxTime));
                maxTime--;
                if (maxTime > 0)
                {
                    sendEmptyMessageDelayed(0, 1000);
                }
                else
                {
                    update();
                }
            }
            else
            {
                update();
            }
        }

        private void update()
        {
            // Restoring the label, the highlight color and the enabled state together returns the
            // button to its first state, ready for another code request.
            maxTime = 60;
            activity.get().getCodeView.setText("获取验证码");
            int color = activity.get().getResources().getColor(R.color.maintab_text_select_color);
            activity.get().getCodeView.setTextColor(color);
            activity.get().getCodeView.setEnabled(true);
        }
    }
}
