/*
 * Lets the user write a comment or a reply on a feed item and post it to the server. The static
 * launcher puts the feed id, the reply target's id and the reply target's name into the intent and
 * starts the page for a result. onCreate reads these extras before initViews, which uses them to
 * pick the hint. The title's right button checks the trimmed text and then hands it to
 * publishComment, which POSTs it and finishes with a result code on success. The on-screen back
 * button and the hardware back key both ask for confirmation through alert while unsent text
 * remains.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 发表评论页面
 */
public class PublishFeedCommentActivity extends MybaseActivity {
    public static final String TAG = "PublishCommentActivity";
    /**
     * Serves both as the request code in showPublishCommentPage and as the result code set on
     * success, so the caller's onActivityResult can compare either value against it.
     */
    public static final int PUBLISH_FEED_COMMENT_SUCCESS = 0x90; // 发表成功
    private View rootView;
    private EditText content_edittext;
    private PublishFeedCommentActivity activity;

    /**
     * When both reply fields are empty the comment is a plain one on the feed; reply_user_id is
     * sent to the server as given, even if null.
     */
    private String reply_user_id;// 回复发布的人
    private String reply_name;
    private String feed_id;

    /**
     * mContext must really be an Activity, because the cast throws ClassCastException for any
     * other Context, such as the application context.
     */
    public static void showPublishCommentPage(Context mContext, String feed_id, String reply_user_id, String reply_name) {
        Intent intent = new Intent(mContext, PublishFeedCommentActivity.class);
        intent.putExtra("feed_id", feed_id);
        intent.putExtra("reply_user_id", reply_user_id);
        intent.putExtra("reply_name", reply_name);
        ((Activity) mContext).startActivityForResult(intent, PUBLISH_FEED_COMMENT_SUCCESS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews because the click lambdas and network callbacks use this reference.
        activity = this;
        Intent intent = getIntent();
        // Extras are read before initViews because the hint chosen there depends on reply_name and
        // reply_user_id.
        if (intent != null) {
            reply_user_id = intent.getStringExtra("reply_user_id");
            reply_name = intent.getStringExtra("reply_name");
            feed_id = intent.getStringExtra("feed_id");
        }

        rootView = mInflater.inflate(R.layout.publish_comment_activity_layout, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("发评论");
        // Leaves at once only when the trimmed text is empty; otherwise alert asks before
        // discarding.
        setLeftButton(R.layout.fh41_backbutton, (v) -> {
            if (!TextUtils.isEmpty(content_edittext.getText().toString().trim())) {
                alert();
            } else {
                AppTools.hiddenKeyBoard(activity);
                activity.finish();
            }
        });
        setTitleRightInfo("发表", (v) -> {
            String content = content_edittext.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                MToast.toast(activity, "您还没有输入评论");
                return;
            }
            // Counts UTF-16 chars of the trimmed text, so 200 Chinese characters pass and 201 are
            // rejected.
            if (content.length() > 200) {
                MToast.toast(activity, "您输入的内容长度已经超过最大限度200个字");
                return;
            }

            publishComment(content);
        });
        // The lambdas above read this field only when clicked, so assigning it after registering
        // them is fine.
        content_edittext = (EditText) rootView.findViewById(R.id.content_edittext);
        // If either reply field is set, the hint becomes the reply form built from reply_name.
        if (TextUtils.isEmpty(reply_name) && TextUtils.isEmpty(reply_user_id)) {
            content_edittext.setHint("写评论...");
        } else {
            content_edittext.setHint("回复" + reply_name + ":");
        }
        content_edittext.setFocusable(true);
        AppTools.showKeyBoard(activity, content_edittext);
    }

    @Override
    protected void initData() {

    }

    private void publishComment(String content) {
        // The progress dialog is dismissed in both the success and the fail callback.
        mDialog.show();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("feed_id", feed_id);
        httpUtils.addBodyParam("reply_user_id", reply_user_id);
        httpUtils.addBodyParam("content", content);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.submitCommentUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String value) {
                MyLog.d("devlog", value);
                mDialog.dismiss();
                // A reply counts as success only when data.result is the string "1"; any other
                // value shows the failure toast and keeps the page open with its text.
                JsonObject object = JsonObject.parse(value);
                JsonObject dataObject = object.getJsonObject("data");
                String result = dataObject.getString("result");
                if (result.equals("1")) {
                    MToast.toast(activity, "提交成功");
                    // Must come before finish so the launching activity receives the result.
                    setResult(PUBLISH_FEED_COMMENT_SUCCESS);
                    AppTools.hiddenKeyBoard(activity);
                    PublishFeedCommentActivity.this.finish();
                } else {
                    MToast.toast(activity, "提交失败");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e("devlog", message);
                mDialog.dismiss();
                MToast.toast(activity, message);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and the
        // confirmation in alert can take over.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppTools.hiddenKeyBoard(activity);
            if (!TextUtils.isEmpty(content_edittext.getText().toString().trim())) {
                alert();
            } else {
                AppTools.hiddenKeyBoard(activity);
                activity.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the confirm button is wired here; confirming dismisses the dialog and finishes,
     * dropping the typed text and sending no result.
     */
    private void alert() {
        final CustomDialog alert = new CustomDialog(activity, R.style.MyDialogStyle);
        alert.setMessage("您当前的评论还没有发表，确认舍弃掉吗？");
        alert.setPositiveButton("确认", (v) -> {
            alert.dismiss();
            activity.finish();
        });
        alert.show();
    }

}
