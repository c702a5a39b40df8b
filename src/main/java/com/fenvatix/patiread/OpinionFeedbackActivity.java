/*
 * Lets a user type feedback, checks it on the device, and posts it to the feedback endpoint.
 * onCreate inflates the layout and calls initViews, which sets up the title bar, an underlined
 * call-support link and the submit button. Submit calls addFeedback, which shows mDialog while the
 * request runs. The screen closes only when the server answers with result "1".
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

public class OpinionFeedbackActivity extends MybaseActivity {
    public static final String TAG = "com.fenvatix.patiread.OpinionFeedbackActivity";
    private OpinionFeedbackActivity activity;
    private View rootView;
    private EditText etContent;
    private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = mInflater.inflate(R.layout.opinion_feedback_activity_layout, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("意见反馈");
        setBackground(R.color.blue);
        // The back button only finishes this screen and does not submit anything typed.
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
        etContent = (EditText) findViewById(R.id.pc_input_content_view);
        TextView mCallPhoneView = (TextView) findViewById(R.id.tv_phone);
        // Underlining the text marks it as a tappable link to the support number.
        mCallPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mCallPhoneView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppTools.callPhone("4000000000");
                    }
                });
        btSubmit = (Button) findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The text is not trimmed, so whitespace-only content passes the empty check and
                // is submitted.
                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    MToast.toast(activity, "输入为空");
                    return;
                }
                // The limit counts UTF-16 characters: 1000 is accepted and 1001 is rejected with a
                // toast, with no request sent.
                if (content.length() > 1000) {
                    MToast.toast(activity, "您输入的内容长度已经超过最大限度1000个字");
                    return;
                }
                addFeedback(content);
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void addFeedback(String content) {
        // Shown before the request and dismissed in both success and fail, so the dialog never
        // outlives the call.
        mDialog.show();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("content", content);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.addFeedback(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        MyLog.d("zhl", result);
                        mDialog.dismiss();
                        JsonObject dataJSON = JsonObject.parse(result).getJsonObject("data");
                        String res = dataJSON.getString("result");
                        // Only an exact "1" closes the screen. Any other result keeps the form and
                        // its text so the user can submit again.
                        if (res.equals("1")) {
                            MToast.toast(activity, "提交成功");
                            finish();
                        } else {
                            MToast.toast(activity, "提交失败");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        MyLog.e("zhl", message);
                        // On a network failure the dialog closes and the text stays in the field
                        // for a retry.
                        mDialog.dismiss();
                        MToast.toast(activity, message);
                    }
                });
    }

    /**
     * Unlike NewLoginActivity.start, this sets no FLAG_ACTIVITY_NEW_TASK, so the context passed in
     * should be an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OpinionFeedbackActivity.class);
        context.startActivity(intent);
    }
}
