/*
 * Feedback screen that posts trimmed text together with the logged-in user's id to the feedback
 * URL and closes when the server reports status "0". It also shows a contact account in coloured
 * text that copies to the clipboard on long press. A phone line is dialled directly once the
 * runtime CALL_PHONE permission has been granted through AndPermission.
 */
package com.fenvatix.patiread;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yanzhenjie.permission.AndPermission;

import org.json.JSONObject;

/**
 * @Description 意见反馈
 */
public class FeedbackActivity extends MyBaseFragmentActivity {

    private static final String TAG = "FeedbackActivity";
    /**
     * Dialled through a tel: URI when the phone number view is tapped.
     */
    private static final String PHONE_NUMBER = "4000000000";

    private Toolbar toolbar;
    private EditText inputView;
    private TextView commitView;
    private TextView weChatIdView;
    private TextView phoneNumberView;

    /**
     * Stays null until the first text change, which the empty check treats as empty, so an
     * untouched field cannot be submitted.
     */
    private String inputFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mContentChildView = mInflater.inflate(R.layout.activity_feedback, getContentGroup(),false);
        setMyContentView(mContentChildView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.fb_tool_bar);
        inputView = (EditText) findViewById(R.id.fb_input_feedback_view);
        commitView = (TextView) findViewById(R.id.fb_commit_view);
        weChatIdView = (TextView) findViewById(R.id.fb_we_chat_id_view);
        phoneNumberView = (TextView) findViewById(R.id.fb_phone_number_view);

        // The account text and the grey copy hint are built as separate spans and joined. Each
        // colour covers only its own string's length, so the two parts keep different colours.
        String weChatId = getResources().getString(R.string.str_we_chat_id);
        SpannableString weChatIdSpanString = new SpannableString(weChatId);
        //设置微信号文字的颜色
        weChatIdSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#38AFFA")),
                0,weChatId.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        String addMsg = "（长按可复制）";
        SpannableString addMsgSpanString = new SpannableString(addMsg);
        //设置提示文字的颜色
        addMsgSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#A8A8A8")),
                0,addMsg.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(weChatIdSpanString).append(addMsgSpanString);
        //设置TextView
        weChatIdView.setText(span);
    }

    /**
     * ACTION_CALL needs CALL_PHONE. The lint check is suppressed because the call is only started
     * from AndPermission's onGranted callback after the runtime check.
     */
    @SuppressLint("MissingPermission")
    private void initEvent() {
        final FeedbackActivity activity = this;

        toolbar.setNavigationOnClickListener(v -> activity.finish());

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input made only of spaces counts as empty on submit.
                inputFeedback = s.toString().trim();
            }
        });
        commitView.setOnClickListener(v -> {
            // Both null and empty text show a toast and skip the request.
            if (TextUtils.isEmpty(inputFeedback)){
                ShowMsg.show(activity, "内容不能为空！");
            }
            else {
                sendUserFeedback();
            }

        });
        // Returns false, so the long press is not reported as consumed. If there is no clipboard
        // service, nothing is copied and no toast appears.
        weChatIdView.setOnLongClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("", "sample-account");
            if (clipboardManager != null){
                clipboardManager.setPrimaryClip(mClipData);
                ShowMsg.show(activity, "微信号已复制，请在微信中使用");
            }
            return false;
        });
        // The call starts only in onGranted; a denial shows a toast and dials nothing.
        phoneNumberView.setOnClickListener(v -> AndPermission.with(activity)
                .runtime()
                .permission("android.permission.CALL_PHONE")
                .onGranted(permissions -> {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + PHONE_NUMBER);
                    intent.setData(data);
                    activity.startActivity(intent);
                })
                .onDenied(permissions -> ShowMsg.show(activity, "没有权限，不能拨打电话！"))
                .start());
    }

    /**
     * Reads the user id from the stored login info, so a logged-in user is expected. It posts
     * "uid" and "text" and parses the reply's "data" object.
     */
    private void sendUserFeedback(){
        String userId = MyappInfo.get_LoginInfoData().get_userId();

        MyHttpUtils mHttpUtils = new MyHttpUtils();
        mHttpUtils.addBodyParam("uid",userId);
        mHttpUtils.addBodyParam("text",inputFeedback);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getFeedbackUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    JSONObject object = jsonObject1.getJSONObject("data");
                    String status = object.getString("status");
                    // Status "0" counts as success here, and only that closes the screen; any
                    // other status leaves the text in place for another try.
                    if (!TextUtils.isEmpty(status) && TextUtils.equals("0",status)){
                        ShowMsg.show(FeedbackActivity.this, "反馈成功！");
                        finish();
                    }
                    else {
                        ShowMsg.show(FeedbackActivity.this, "反馈失败，请稍候再试！");
                    }
                }catch (Exception e){
                    // Bad JSON or a missing "data" or "status" key lands here and shows a
                    // data-error toast without closing.
                    ShowMsg.show(FeedbackActivity.this, "数据异常，请稍候再试！");
                }

            }

            @Override
            public void fail(int code, String msg) {
                // The code and message are only logged; the user sees a fixed network-error text.
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + msg);
                ShowMsg.show(FeedbackActivity.this, "网络请求失败，请稍候再试！");
            }
        });

    }

    /**
     * Started with startActivity, so no result comes back to the caller.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {}
}
