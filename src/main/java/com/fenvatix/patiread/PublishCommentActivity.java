/*
 * Lets a user write a comment on a reading, or a reply to a given user, and POST it to the comment
 * endpoint. The read id, reply user id and reply name come from the intent built by
 * showPublishCommentPage and are read before initViews, which uses the name for the hint. Content
 * is trimmed and must be 1 to 200 characters long. Leaving through the title's back button or the
 * back key asks for confirmation whenever unsent text is present.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.MyHttpUtils.OnNetCallBack;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 发评论页面
 */
public class PublishCommentActivity extends MybaseActivity {

	public static final String TAG = "com.fenvatix.patiread.PublishCommentActivity";

	private View rootView;

	private EditText content_edittext;

	/**
	 * Filled from intent extras; reply_id and reply_name stay null when the intent has none, which
	 * selects the plain comment hint.
	 */
	private String read_id, reply_id, reply_name;
    private PublishCommentActivity activity;

	/**
	 * id is the user being replied to and is sent as reply_user_id; name only feeds the input
	 * hint.
	 */
	public static void showPublishCommentPage(Context context, String read_id, String id, String name) {
		Intent intent = new Intent(context, PublishCommentActivity.class);
		intent.putExtra("read_id", read_id);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override
	protected void initData() {
		
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    activity = this;
        Intent intent = getIntent();
        if(intent != null){
            reply_id = intent.getStringExtra("id");
            reply_name = intent.getStringExtra("name");
            read_id = intent.getStringExtra("read_id");
        }
		// The layout is inflated against the base content group without attaching it, then passed
		// to setMyContentView; initViews looks up views in rootView, so it must run after this.
		rootView = mInflater.inflate(R.layout.publish_comment_activity_layout, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
    }

	@Override
	protected void initViews() {
		setTitleStr("发评论");
		setLeftButton(R.layout.fh41_backbutton, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(content_edittext.getText().toString().trim())){
					alert();
				}
				else {
					AppTools.hiddenKeyBoard(activity);
					activity.finish();
				}

			}
		});
		setTitleRightInfo("发表", "#FF27AAFD", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length is checked after trimming, so input made only of whitespace counts as
				// empty and a 201-character comment is rejected.
				String content = content_edittext.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					MToast.toast(activity,"您还没有输入评论");
				}else if(content.length() > 200){
					MToast.toast(activity,"您输入的内容长度已经超过最大限度200个字");
				}else {
                    publishComment(content);
				}
			}
		});

		content_edittext = (EditText) rootView.findViewById(R.id.content_edittext);
		// With neither a name nor an id the hint asks for a plain comment; otherwise it prompts a
		// reply to reply_name.
		if(TextUtils.isEmpty(reply_name) && TextUtils.isEmpty(reply_id))
			content_edittext.setHint("写评论...");
		else
			content_edittext.setHint("回复" + reply_name + "...");
		content_edittext.setFocusable(true);

		AppTools.showKeyBoard(activity, content_edittext);
	}

	/**
	 * 发表评论
	 */
	private void publishComment(String content) {
		// mDialog comes from the base activity and is dismissed in both callbacks.
		mDialog.show();
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("read_id", read_id);
		mHttpUtils.addBodyParam("reply_user_id", reply_id);
		mHttpUtils.addBodyParam("content", content);
		mHttpUtils.send(HttpMethod.POST, RequstManagerWrapper.submit_CommentUrl(), new OnNetCallBack() {
			@Override
			public void success(String result) {
                MyLog.d("zhl",result);

                mDialog.dismiss();

                JsonObject object = JsonObject.parse(result);
				JsonObject data = object.getJsonObject("data");
				String str = data.getString("result");

				// Only a data.result of "1" counts as success; it sets result code 211, hides the
				// keyboard and closes the page, while any other value keeps the page open for
				// another try.
				if(str.equals("1")){
                    MToast.toast(activity,"提交成功");
                    setResult(211);
                    AppTools.hiddenKeyBoard(activity);
                    finish();
                }else {
					MToast.toast(activity,"提交失败");
				}
			}

			@Override
			public void fail(int errorNo, String strMsg) {
                MyLog.e("zhl",strMsg);

				mDialog.dismiss();
				MToast.toast(activity, strMsg);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on its down event: unsent text brings up a discard confirmation,
		// otherwise the page closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			AppTools.hiddenKeyBoard(activity);
			if(!TextUtils.isEmpty(content_edittext.getText().toString().trim())){
				alert();
			}
			else {
				AppTools.hiddenKeyBoard(activity);
				activity.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void alert(){
		final CustomDialog dialog = new CustomDialog(activity,R.style.MyDialogStyle);
		dialog.setMessage("您当前的评论还没有发表，确认舍弃掉吗？");
		// Confirming discards the unsent text by finishing the page.
		dialog.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
	}
}
