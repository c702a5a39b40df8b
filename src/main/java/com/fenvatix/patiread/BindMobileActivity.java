/*
 * Signs a user in with a phone number and an SMS verification code. Tapping get-code validates the
 * number, starts a 60-second countdown on the static IxHandler and requests a code. Tapping login
 * validates both fields and posts them together with the optional djg extra passed to start. A
 * successful login stores the user id, records whether the profile is complete (opening
 * FillInInfoActivity when it is not), broadcasts action_refresh and closes the screen. The
 * countdown state lives in the handler, and a failed send resets it so the button works again.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 登录页面
 */
public class BindMobileActivity extends MybaseActivity {
	private TextView mTvGetcode, mBtLogin;
	private EditText mEtPhone, mEtVerfifyCode;
	/**
	 * Created with this activity but holding it only through a WeakReference, so a pending tick
	 * does not keep the activity strongly referenced.
	 */
	private Handler mHandler = new IxHandler(this);
	private BindMobileActivity activity;
	private String username, verifycode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setMyContentView(R.layout.activity_bindmobile);
		hideTitle();
		initViews();
		initData();
	}

	private void setBack(){
		ImageView ivbindback = (ImageView) findViewById(R.id.iv_bindback);
		Bitmap bitmap = BitmapUtil.getBitmapFromRes(this, R.drawable.iv_bind_head);
		// The header image is scaled to the screen width before it is shown.
		bitmap = BitmapUtil.zoomByWidth(bitmap, screenWidth);
		ivbindback.setImageBitmap(bitmap);
	}

	@Override
	protected void initViews() {
		setBack();

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPhone.setHintTextColor(Color.parseColor("#AAAAAA"));
		mEtVerfifyCode = (EditText) findViewById(R.id.et_verifycode);
		mEtVerfifyCode.setHintTextColor(Color.parseColor("#AAAAAA"));
		mBtLogin = (TextView) findViewById(R.id.bt_login);
		mBtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = mEtPhone.getText().toString();
				// The number is checked only for being non-empty and exactly 11 characters long,
				// so a 10-character entry is rejected. The code field is checked only for
				// emptiness.
				if (TextUtils.isEmpty(username)) {
					MToast.toast(getApplicationContext(), "请输入手机号");
				} else if (username == null || username.length() != 11) {
					MToast.toast(getApplicationContext(), "手机号不正确");
				} else {
					verifycode = mEtVerfifyCode.getText().toString();
					if (TextUtils.isEmpty(verifycode)) {
						MToast.toast(getApplicationContext(), "验证码为空");
					} else {
						login(username, verifycode);
					}
				}

			}
		});

		mTvGetcode = (TextView) findViewById(R.id.tv_getcode);
		mTvGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = mEtPhone.getText().toString();
				if (TextUtils.isEmpty(username)) {
					MToast.toast(getApplicationContext(), "请输入手机号");
				} else if (username == null || username.length() != 11) {
					MToast.toast(getApplicationContext(), "手机号不正确");
				} else {
					sendVerifyCode(username);
				}

			}
		});
	}

	private void login(String account, String verifyNum) {
		AppTools.hiddenKeyBoard(activity);
		mDialog.show();
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("account", username);
		http.addBodyParam("type", "1");
		http.addBodyParam("verifyNum", verifyNum);
		String djg = getIntent().getStringExtra("djg");
		// A missing djg extra is sent as an empty string.
		djg = djg == null?"":djg;
		http.addBodyParam("djg", djg);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.login(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.dismiss();
				JsonObject object = JsonObject.parse(result);
				String status = object.getJsonObject("data").getString("status");
				// Only status "1" counts as success; any other status shows data.message and
				// leaves the form open.
				if(TextUtils.equals("1",status)){
					UserBaseData data = UserBaseData.parser(object.getJsonObject("data").getJsonObject("userInfo"));
					MyappInfo.get_LoginInfoData().set_userId(data.id);
					String isInfoComplete = object.getJsonObject("data").getString("isInfoComplete");
					// An isInfoComplete of "0" records an incomplete profile and opens
					// FillInInfoActivity. Any other value, including a missing one, is treated as
					// complete.
					if("0".equals(isInfoComplete)){
						Setting.getPreferences().saveCompletPageLogin(false);
						FillInInfoActivity.start(activity, true);
					}else{
						Setting.getPreferences().saveCompletPageLogin(true);
					}
					// The broadcast goes out before finishing, so receivers registered for
					// action_refresh learn of the login.
					send_ACTION_REFRESH();
					finish();
				}else {
					MToast.toast(getApplicationContext(), object.getJsonObject("data").getString("message"));
				}
			}

			@Override
			public void fail(int code, String message) {
				mDialog.dismiss();
				MToast.toast(getApplicationContext(), message);
			}
		});

	}

	private void sendVerifyCode(String username) {
		// The button is disabled and the countdown started before the request is sent, so further
		// taps cannot ask for another code while it runs.
		mTvGetcode.setText("60s后获取");
		mTvGetcode.setTextColor(getResources().getColor(R.color.text_gray));
		mTvGetcode.setEnabled(false);
		mHandler.sendEmptyMessage(0);
		mDialog.show();
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("username", username);
		http.addBodyParam("type", "login");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.sendVerifyNum(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.dismiss();
				MToast.toast(getApplicationContext(), "短信验证码发送成功");
			}

			@Override
			public void fail(int code, String message) {
				mDialog.dismiss();
				MToast.toast(getApplicationContext(), message);
				// RESET is queued first and the pending countdown ticks (what 0) are removed after
				// it. RESET uses a different what value (-2), so it survives the removal and
				// restores the button.
				mHandler.sendEmptyMessage(IxHandler.RESET);
				mHandler.removeMessages(0);
			}
		});
	}

	@Override
	protected void initData() {
	}

	static class IxHandler extends Handler {
		public static final int RESET = -2;
		WeakReference<BindMobileActivity> mActivity;
		/**
		 * Seconds left, kept across ticks and set back to 60 by _reset so that the next countdown
		 * starts full.
		 */
		private int ix = 60;

		public IxHandler(BindMobileActivity activity) {
			mActivity = new WeakReference<BindMobileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RESET) {
				_reset();
			} else {
				mActivity.get().mTvGetcode.setText(ix + "s后获取");
				ix--;
				if (ix > 0) {
					sendEmptyMessageDelayed(0, 1000);
				} else {
					_reset();
				}
			}
		}

		public void _reset() {
			ix = 60;
			mActivity.get().mTvGetcode.setText("获取验证码");
			mActivity.get().mTvGetcode.setTextColor(0xFF00A3F8);
			mActivity.get().mTvGetcode.setEnabled(true);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// An analytics event named Login is logged on every resume, not only the first.
		MobclickAgent.onEvent(BindMobileActivity.this, "Login");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are dropped so the handler stops updating the views once the activity is
		// destroyed.
		mHandler.removeMessages(0);
	}

	private void send_ACTION_REFRESH(){
		Intent intent = new Intent("action_refresh");
		this.sendBroadcast(intent);
	}

	/**
	 * djg travels as an intent extra and is later sent with the login request.
	 */
	public static void start(Context context, String djg) {
		Intent intent = new Intent(context, BindMobileActivity.class);
		intent.putExtra("djg", djg);
		context.startActivity(intent);
	}
}
