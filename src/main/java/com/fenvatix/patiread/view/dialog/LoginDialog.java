/*
 * Collects a phone number and routes it into the right next login step, or starts a third-party or
 * scan login, all inside one non-cancelable dialog. The "next" button checks the number and sends
 * it to a verification endpoint, and the server's result flag decides whether an image-code, SMS
 * or password dialog opens next. The two third-party buttons go through ThirdLoginProcess, whose
 * callback stores the profile map in a field and then posts it to the login endpoint. Every login
 * path first checks the agreement flag. A shared LoadingDialog is shown around each request and is
 * hidden again whenever this dialog is dismissed.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.login.ThirdLoginProcess;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class LoginDialog extends Dialog {
	private Activity mActivity;
	private ImageView select_protocol_imageview;
	private EditText phone_number_edittext;
	private Button next_button;
	private TextView agreement_textview;
	private TextView center_textview;
	private TextView wx_textview;
	private TextView qq_textview;
	private ImageView cancel_imageview;

	/**
	 * Agreement-accepted flag, true by default; every login button refuses to proceed while it is
	 * false.
	 */
	private boolean isSelect;
	/**
	 * Prefilled from the stored third-party uid for login types "1" and "5", then replaced by the
	 * trimmed input before verification.
	 */
	private String mPhoneNumber;
	/**
	 * Created lazily on first use and reused for every request.
	 */
	private LoadingDialog mDialog;
	/**
	 * Profile fields from the third-party login callback; it is assigned just before thirdLogin()
	 * reads it.
	 */
	private HashMap<String, String> hash;


	public LoginDialog(Activity context, int theme) {
		super(context, theme);
		mActivity = context;
		isSelect = true;
		// Back and outside touches can't close the dialog, so only the cancel image or a finished
		// login flow dismisses it.
		setCancelable(false);
		String loginType = Setting.getPreferences().getLoginType();
		if (TextUtils.equals(loginType, "1") || TextUtils.equals(loginType, "5")) {
			mPhoneNumber = Setting.getPreferences().getThirdUid();
		}
		// Registered before any request can start, so a pending loading dialog is always closed
		// along with this one.
		setOnDismissListener(dismissListener);
		setContentView(R.layout.dialog_login);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		// Width is seven eighths of the screen, e.g. a 1080-pixel display gives 1080 * 7 / 8 =
		// 945.
		params.width = display.getWidth() * 7 / 8;
		window.setAttributes(params);
		select_protocol_imageview = (ImageView) findViewById(R.id.select_protocol_imageview);
		cancel_imageview = (ImageView) findViewById(R.id.cancel_imageview);
		phone_number_edittext = (EditText) findViewById(R.id.phone_number_edittext);
		if (!TextUtils.isEmpty(mPhoneNumber)) {
			phone_number_edittext.setText(mPhoneNumber);
			// Puts the cursor after the prefilled number so the user can edit from the end.
			phone_number_edittext.setSelection(mPhoneNumber.length());
		}
		next_button = (Button) findViewById(R.id.next_button);
		agreement_textview = (TextView) findViewById(R.id.agreement_textview);
		center_textview = (TextView) findViewById(R.id.center_textview);
		wx_textview = (TextView) findViewById(R.id.wx_textview);
		qq_textview = (TextView) findViewById(R.id.qq_textview);
		// The scan-login entry is shown only when the login info's flag is set; otherwise it takes
		// no space.
		if (MyappInfo.get_LoginInfoData().get_isZhong()) {
			center_textview.setVisibility(View.VISIBLE);
		} else {
			center_textview.setVisibility(View.GONE);
		}
		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The second check rejects input made only of spaces, such as "   ", which the
				// first check lets through.
				if (!TextUtils.isEmpty(phone_number_edittext.getText()) && !TextUtils.isEmpty(phone_number_edittext.getText().toString().trim())) {
					// Only the length is checked, and no digits: "1380013800" (10 characters) is
					// rejected, while any 11-character string passes.
					if (phone_number_edittext.getText().toString().trim().length() != 11) {
						MToast.toast(mActivity, "请输入正确的手机号！");
						return;
					}
					if (!isSelect) {
						MToast.toast(mActivity, "您还未同意用户服务条款！");
						return;
					}
					mPhoneNumber = phone_number_edittext.getText().toString().trim();
					next();
				} else {
					MToast.toast(mActivity, "手机号不能为空！");
				}
			}
		});
		center_textview.setOnClickListener(view -> {
			if (!isSelect) {
				MToast.toast(mActivity, "您还未同意用户服务条款！");
				return;
			}
			// The scan result comes back through captureLoginListener, which closes this dialog.
			CaptureActivity.start(mActivity, captureLoginListener);
		});
		wx_textview.setOnClickListener(view -> {
			if (!isSelect) {
				MToast.toast(mActivity, "您还未同意用户服务条款！");
				return;
			}
			// The loading dialog is shown only once the app is found installed; the listener hides
			// it again if the login fails.
			if (UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
				showLoadingDialog();
				ThirdLoginProcess.login(mActivity, SHARE_MEDIA.WEIXIN, listener);
			} else {
				MToast.toast(mActivity, "您尚未安装微信");
			}
		});
		qq_textview.setOnClickListener(view -> {
			if (!isSelect) {
				MToast.toast(mActivity, "您还未同意用户服务条款！");
				return;
			}
			if (UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QQ)) {
				showLoadingDialog();
				ThirdLoginProcess.login(mActivity, SHARE_MEDIA.QQ, listener);
			} else {
				MToast.toast(mActivity, "您尚未安装QQ");
			}
		});
		agreement_textview.setOnClickListener(view -> H5Activity.showH5(mActivity, null, "", "http://reader.example/h5/app/agreements.html", "爬梯朗读用户服务协议", "", false));
		cancel_imageview.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Clears the stored third-party account and the pending login action before
				// closing.
				Setting.getPreferences().saveThirdAccont("","");
				Setting.getPreferences().setUserLoginAction("");
				dismiss();
			}
		});
			select_protocol_imageview.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Flips the flag and swaps the icon so it matches the new state.
				if (isSelect){
					isSelect = !isSelect;
					select_protocol_imageview.setImageResource(R.drawable.icon_all_select_false);
				}else {
					isSelect = !isSelect;
					select_protocol_imageview.setImageResource(R.drawable.icon_all_select_true);
				}
			}
		});
	}
	/**
	 * Posts the trimmed phone number to the verification URL and lets the returned result flag
	 * pick the next dialog.
	 */
	private void next() {
		showLoadingDialog();
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("account", mPhoneNumber);
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_verifyLoginNumberUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				next_button.setEnabled(true);
				cancel_imageview.setEnabled(true);
				JsonObject data = JsonObject.parse(result);
				String flag = data.getJsonObject("data").getString("result");
				String codeImage = data.getJsonObject("data").getString("codeImage");
				// Flags "0" and "1" both store the number with type "1" and open the image-code
				// dialog when codeImage is non-empty, otherwise the SMS dialog. They differ only
				// in the saved action, register or set_password.
				if (TextUtils.equals(flag, "0")) {
					Setting.getPreferences().saveThirdAccont(mPhoneNumber, "1");
					Setting.getPreferences().setUserLoginAction("register");
					if (!TextUtils.isEmpty(codeImage)) {
						new LoginNeedImagecodeDialog(mActivity, R.style.MyDialogStyle, codeImage,mPhoneNumber).show();
					} else {
						new LoginBySMSDialog(mActivity, R.style.MyDialogStyle, false).show();
					}
					// Dismissing after showing the next dialog also hides the loading dialog
					// through dismissListener.
					dismiss();
				} else if (TextUtils.equals(flag, "1")) {
					Setting.getPreferences().saveThirdAccont(mPhoneNumber, "1");
					Setting.getPreferences().setUserLoginAction("set_password");
					if (!TextUtils.isEmpty(codeImage)) {
						new LoginNeedImagecodeDialog(mActivity, R.style.MyDialogStyle, codeImage,mPhoneNumber).show();
					} else {
						new LoginBySMSDialog(mActivity, R.style.MyDialogStyle, false).show();
					}
					dismiss();
				} else if (TextUtils.equals(flag, "2")) {
					Setting.getPreferences().saveThirdAccont(mPhoneNumber, "1");
					Setting.getPreferences().setUserLoginAction("password_login");
					new LoginByPasswordDialog(mActivity, R.style.MyDialogStyle).show();
					dismiss();
				} else {
					MToast.toast(mActivity, "大王，网络有点小问题，请重试~");
				}
			}
			@Override
			public void fail(int error, String msg) {
				dismissLoadingDialog();
				next_button.setEnabled(true);
				cancel_imageview.setEnabled(true);
				MToast.toast(mActivity, TextUtils.isEmpty(msg) ? "网络有点小问题，请稍候重试~" : msg);
			}
		});
	}

	/**
	 * A failed login or a null map only hides the loading indicator; otherwise the map is kept for
	 * thirdLogin().
	 */
	private ThirdLoginProcess.loginDataListener listener = new ThirdLoginProcess.loginDataListener() {
		@Override
		public void setHashMap(HashMap<String, String> map,boolean isOK) {
			if(!isOK || map == null){
				dismissLoadingDialog();
				return;
			}
			hash = map;
			thirdLogin();
		}
	};

	/**
	 * Combines the stored uid and login type with the name, sex and head_image values from the
	 * callback map into one login request.
	 */
	private void thirdLogin() {
		showLoadingDialog();
		MyLog.i("zhl", "thirdLogin...");
		String openID = Setting.getPreferences().getThirdUid();
		String name = hash.get("name");
		String sex = hash.get("sex");
		String head_image = hash.get("head_image");
		String mType = Setting.getPreferences().getLoginType();
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("openId", openID);
		utils.addBodyParam("type", mType);
		utils.addBodyParam("nick",name);//期望名字
		utils.addBodyParam("sex",sex);//性别
		utils.addBodyParam("head_portrait",head_image);//头像地址
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getLoginUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String str) {
				MyLog.d("zhl", str);
				dismissLoadingDialog();
				JsonObject jsonObject = JsonObject.parse(str);
				JsonObject data = jsonObject.getJsonObject("data");
				// A reply without a data object counts as a failed login and leaves the dialog
				// open.
				if (data == null) {
					MToast.toast(mActivity,"登录失败，请重试~");
					return;
				}
				String status = data.getString("status");
				String des = data.getString("message");
				// Status "1" means success: the user id and last-read id are saved, and is_Phone
				// decides the bind flag.
				if (TextUtils.equals("1", status)) {
					UserBaseData user = UserBaseData.parser(data.getJsonObject("userInfo"));
					MyappInfo.get_LoginInfoData().set_userId(user.id);
					String lastReadId = data.getString("readtextId");
					Setting.getPreferences().setLastReadId(lastReadId);
					String status_yz = data.getString("is_Phone");
					if(TextUtils.equals("1",status_yz)){
						MToast.toast(mActivity,TextUtils.isEmpty(des) ? "登录成功!" : des);
						MyappInfo.get_LoginInfoData().set_bind(true);
					}else{
						MToast.toast(mActivity,TextUtils.isEmpty(des) ? "登录成功，需要绑定手机号~" :des);
						MyappInfo.get_LoginInfoData().set_bind(false);
					}
					// An unbound account gets the bind dialog, shown before this one closes.
					if (!TextUtils.equals("1",status_yz)) {
						new LoginNeedBindDialog(mActivity, R.style.MyDialogStyle,false).show();
					}
					// The login broadcast is sent in both the bound and unbound cases.
					CommonUtil.sendLoginBoardcast(mActivity);
					dismiss();
				} else {
					MToast.toast(mActivity,TextUtils.isEmpty(des) ? "登录失败，请重试~" : des);
				}
			}
			@Override
			public void fail(int error, String msg) {
				dismissLoadingDialog();
				// The server message is shown as-is, even when it is empty.
				MToast.toast(mActivity, msg);
			}
		});
	}

	/**
	 * Does nothing if the indicator is already visible, so repeated calls never stack indicators.
	 */
	public void showLoadingDialog() {
		if(mDialog == null){
			mDialog = new LoadingDialog(mActivity,R.style.MyDialogStyle);
		}
		if(mDialog.isShowing()){
			return;
		}
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Does nothing when no indicator was ever created or it is already hidden.
	 */
	public void dismissLoadingDialog() {
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	/**
	 * A bound scan login just closes the dialog; an unbound one opens the bind dialog first.
	 */
	private CaptureActivity.LoginListener captureLoginListener = new CaptureActivity.LoginListener() {
		@Override
		public void onResult(boolean bind) {
			if (bind) {
				dismiss();
			} else {
				new LoginNeedBindDialog(mActivity,R.style.MyDialogStyle,false).show();
				dismiss();
			}
		}
	};


	/**
	 * Covers every dismiss path, including the ones taken after a successful response.
	 */
	private OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
	};
}
