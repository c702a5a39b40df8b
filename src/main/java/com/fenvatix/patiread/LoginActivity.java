/*
 * Logs in with a phone number and an SMS verification code. "Get code" checks for an 11-character
 * number, disables itself and starts a 60-second countdown run by `IxHandler`, then asks the
 * server to send the code. A failure resets the countdown. "Login" posts the number and code. A
 * status of "1" stores the user id and records whether the user must fill in their info. It then
 * broadcasts `HomeFragment.ACTION_REFRESH` so home lists reload, and finishes the activity.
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
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 登录界面
 */
public class LoginActivity extends MybaseActivity {
	
	/**
	 * Self reference used as the Context inside the anonymous listeners.
	 */
	private LoginActivity activity;
	private EditText mEtPhone;
	private EditText mEtVerfifyCode;
	private TextView mBtLogin;
	private TextView mTvGetcode;
	private String username;
	private String verifycode;      // 验证码
	
	/**
	 * Drives the get-code countdown; it holds only a weak reference to this activity.
	 */
	private Handler mHandler = new IxHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setMyContentView(R.layout.activity_login2);
		hideTitle();
		initViews();
		initData();
	}
	
	/**
	 * Scales the header image to the screen width before showing it.
	 */
	private void setBack(){
		ImageView ivLoginback = (ImageView) findViewById(R.id.iv_login_back);
		Bitmap bitmap= BitmapUtil.getBitmapFromRes(this, R.drawable.iv_login_head);
		bitmap= BitmapUtil.zoomByWidth(bitmap, screenWidth);
		ivLoginback.setImageBitmap(bitmap);
		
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
		
		findViewById(R.id.ll_scancode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, CaptureActivity.class));
			}
		});
		
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPhone.setHintTextColor(Color.parseColor("#AAAAAA"));
		mEtVerfifyCode = (EditText) findViewById(R.id.et_verifycode);
		mEtVerfifyCode.setHintTextColor(Color.parseColor("#AAAAAA"));
		mBtLogin = (TextView) findViewById(R.id.bt_login);
		mBtLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only emptiness and a length of exactly 11 are checked, not the characters, so a
				// 10-character entry is rejected as wrong. The code is then required to be
				// non-empty.
				username = mEtPhone.getText().toString();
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
			public void onClick(View arg0) {
				// The analytics event is recorded only for users who are not logged in.
				if (!AppTools.isLogin()) {
					MobclickAgent.onEvent(activity, "verifying_code");
				}
				username = mEtPhone.getText().toString();
				// An empty field also fails the 11-character check and gets the same message.
				if (username == null || username.length() != 11) {
					MToast.toast(getApplicationContext(), "手机号不正确");
				} else {
					sendVerifyCode(username);
				}
			}
		});
	}
	
	/**
	 * Posts the phone number as `account` with type "1"; `data.status` equal to "1" means success.
	 */
	private void login(String account, String verifyNum) {
		AppTools.hiddenKeyBoard(activity);
		mDialog.show();
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("account", username); // 手机号
		http.addBodyParam("type", "1");
		http.addBodyParam("verifyNum", verifyNum);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.login(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.dismiss();
				JsonObject object = JsonObject.parse(result);
				// Any other status shows the server's `data.message` and keeps the screen open.
				String status = object.getJsonObject("data").getString("status");
				if (TextUtils.equals("1", status)) {
					UserBaseData data = UserBaseData.parser(object.getJsonObject("data").getJsonObject("userInfo"));
					// Stores the logged-in user's id in the shared login info.
					MyappInfo.get_LoginInfoData().set_userId(data.id);
					String isInfoComplete = object.getJsonObject("data").getString("isInfoComplete");
					//0 - 需要完善信息页需要弹出
					if("0".equals(isInfoComplete)){
						// "0" records false and opens FillInInfoActivity; any other value records
						// true.
						Setting.getPreferences().saveCompletPageLogin(false);
						//弹出完善信息页
						FillInInfoActivity.start(LoginActivity.this,true);
					}else{
						Setting.getPreferences().saveCompletPageLogin(true);
					}
					// Home lists reload page 1 through their receivers before this screen closes.
					send_ACTION_REFRESH();
					finish();
				} else {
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
		// The button is disabled and the countdown starts before the server answers; message 0
		// runs the first tick at once.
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
				// `RESET` re-enables the button. `removeMessages(0)` then cancels only the pending
				// tick, so the queued `RESET` still runs.
				mHandler.sendEmptyMessage(IxHandler.RESET);
				mHandler.removeMessages(0);
			}
		});
	}
	
	@Override
	protected void initData() {
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "Login");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending tick so the countdown stops after the activity is gone.
		mHandler.removeMessages(0);
	}
	
	private void send_ACTION_REFRESH() {
		Intent intent = new Intent(HomeFragment.ACTION_REFRESH);
		this.sendBroadcast(intent);
	}
	
	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-activity context start this screen, and EXCLUDE_FROM_RECENTS keeps
		// it out of the recent-apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}
	
	// static 防止内存泄漏
	static class IxHandler extends Handler {
		/**
		 * Message code kept distinct from 0, which is the countdown tick.
		 */
		public static final int RESET = -2;
		WeakReference<LoginActivity> mActivity;
		/**
		 * Seconds left on the countdown, shown by each tick.
		 */
		private int ix = 60;
		
		public IxHandler(LoginActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RESET) {
				_reset();
			} else {
				// Each tick shows `ix`, then decrements it and schedules the next tick one second
				// later while it stays above 0. The tick showing 1 brings it to 0 and resets, so
				// 60 ticks run.
				mActivity.get().mTvGetcode.setText(ix + "s后获取");
				ix--;
				if (ix > 0) {
					sendEmptyMessageDelayed(0, 1000);
				} else {
					_reset();
				}
			}
		}
		
		/**
		 * Restores 60 seconds, the default label, the blue color and the enabled state.
		 */
		public void _reset() {
			ix = 60;
			mActivity.get().mTvGetcode.setText("获取验证码");
			mActivity.get().mTvGetcode.setTextColor(0xFF00A3F8);
			mActivity.get().mTvGetcode.setEnabled(true);
		}
	}
}
