/*
 * Joins the user to a class by invite code and also offers a way to share the class details. start
 * passes a ShareData extra, which the share button turns into a SocialShare panel from its title,
 * content, image and link. The join button posts the typed code; a class_id of "0" in the reply
 * means failure, while any other id is broadcast with action
 * "com.fenvatix.patiread.class.student.class" before the screen closes. A network failure shows
 * the server's message below the input.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 加入班级
 * 
 */
public class JoinActivity extends MybaseActivity {

	private JoinActivity activity;
	private EditText mEtInviteCode;
	private TextView mTvErrorMsg;
	private ShareData shareData;

	public static void start(Context context, ShareData shareData) {
		Intent i = new Intent(context, JoinActivity.class);
		i.putExtra("shareData", shareData);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_join);
		this.activity = this;
		shareData = (ShareData) getIntent().getSerializableExtra("shareData");
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("加入班级");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTools.hiddenKeyBoard(activity);
				activity.finish();
			}
		});
		setRightButton(R.layout.sharebutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialShare share = new SocialShare(activity);
				share.show(shareData.title, shareData.content, shareData.image_url, shareData.click_url);
			}
		});

		mTvErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
		mEtInviteCode = (EditText) findViewById(R.id.et_invite_code);
		findViewById(R.id.tv_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier error before each attempt; the progress dialog stays up until
				// either the success or the fail callback dismisses it.
				mTvErrorMsg.setVisibility(View.INVISIBLE);

				mDialog.show();
				// The code is sent exactly as typed, with no trimming and no empty check.
				String inviteCode = mEtInviteCode.getText().toString();
				MyHttpUtils mHttpUtils = new MyHttpUtils();
				mHttpUtils.addBodyParam("invite_code", inviteCode);
				mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.joinClassUrl(),
						new MyHttpUtils.OnNetCallBack() {
							@Override
							public void success(String jsonStr) {
								mDialog.dismiss();
								JsonObject data = JsonObject.parse(jsonStr)
										.getJsonObject("data");
								String classId = data.getString("class_id");
								// Example: a reply with class_id "0" shows 加入失败 and keeps the
								// screen open, while "25" is broadcast and the screen finishes.
								if (TextUtils.equals(classId, "0"))
								{
									MToast.toast(JoinActivity.this, "加入失败");
								} else {
									MToast.toast(JoinActivity.this, "加入成功");
									Intent intent = new Intent();
									// Receivers registered for this action get the joined class's
									// id under the "class_id" extra.
									intent.setAction("com.fenvatix.patiread.class.student.class");
									intent.putExtra("class_id", classId);
									sendBroadcast(intent);
									finish();
								}
							}

							@Override
							public void fail(int code, String msg) {
								mDialog.dismiss();
								// The error line was set to INVISIBLE, not GONE, so it keeps its
								// space and showing it here does not shift the layout.
								mTvErrorMsg.setVisibility(View.VISIBLE);
								mTvErrorMsg.setText(msg);
							}
						});
			}
		});
	}

	
	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard on destroy as well, so closing by any path, not only the back button,
		// leaves it hidden.
		AppTools.hiddenKeyBoard(this);
		super.onDestroy();
	}
}
