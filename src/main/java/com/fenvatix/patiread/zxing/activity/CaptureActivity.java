/*
 * Scans QR codes from the camera preview and acts on the first one that reads. The camera opens
 * only once the surface exists, permission is granted and the activity is not finishing; onResume,
 * surfaceCreated and the permission callback each try, in whatever order they come, and pausing or
 * losing the surface closes it. At most one preview frame at a time is decoded on a background
 * HandlerThread, and the result returns to the UI thread, where handled lets only the first text
 * through. In login mode the text is posted as a login and the static listener hears whether a
 * phone is bound; otherwise the text goes to ParserActivityAction and the screen closes.
 */
package com.fenvatix.patiread.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yanzhenjie.permission.AndPermission;

/**
 * 扫一扫：相机预览的每一帧交给 ZXing 识别二维码。
 * 用 start(activity, listener) 打开时是扫码登录：二维码内容作为账号（登录方式 "5"）登录，
 * 结果（是否已绑定手机）交给 LoginListener；直接用 Intent 打开时，按二维码里的链接跳转。
 */
public class CaptureActivity extends MybaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Saved to preferences and sent to the server as the login type.
	 */
	private static final String LOGIN_TYPE_QRCODE = "5";
	/**
	 * Static because an Intent cannot carry a listener; start sets it, and the login-mode instance
	 * clears it in onDestroy.
	 */
	private static LoginListener loginListener;

	private boolean isLogin;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface, hasPermission;
	private Camera camera;
	private Camera.Size previewSize;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * decoding stays true from posting a frame until the UI thread sees its result, so frames
	 * arriving in between are dropped; handled never goes back to false in this activity.
	 */
	private boolean decoding, handled;

	/** 扫码登录 */
	public static void start(Activity activity, LoginListener listener) {
		loginListener = listener;
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("login", true);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLogin = getIntent().getBooleanExtra("login", false);
		// The decode thread runs before the views exist, so decodeHandler is ready before any
		// preview frame; onDestroy quits it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("扫一扫");
		setLeftButton(R.layout.fh41_backbutton, view -> finish());
		FrameLayout content = new FrameLayout(this);
		content.setBackgroundColor(Color.BLACK);
		SurfaceView surfaceView = new SurfaceView(this);
		content.addView(surfaceView);
		// 取景框
		GradientDrawable frame = new GradientDrawable();
		// Stroke and frame scale with screen width: on a 1080 px wide screen the stroke is 7 px
		// and the square is 720 px.
		frame.setStroke(screenWidth / 180 + 1, 0xff27aafd);
		View frameView = new View(this);
		frameView.setBackground(frame);
		content.addView(frameView, new FrameLayout.LayoutParams(screenWidth * 2 / 3, screenWidth * 2 / 3, Gravity.CENTER));
		TextView hint = new TextView(this);
		hint.setText("将二维码放入框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// On a 1080 px wide screen the hint sits 180 px above the bottom.
		lp.bottomMargin = screenWidth / 6;
		content.addView(hint, lp);
		setMyContentView(content);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void initData() {
		// Granting records the permission and tries to open the camera; denying shows a message
		// and closes the screen.
		AndPermission.with(this)
				.runtime()
				.permission("android.permission.CAMERA")
				.onGranted(permissions -> {
					hasPermission = true;
					openCamera();
				})
				.onDenied(permissions -> {
					MToast.toast(this, "相机权限被拒绝，请在设置里打开");
					finish();
				})
				.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns without opening until the surface and permission are both there.
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		// Only the login-mode instance clears the listener, so a plain scan screen never drops one
		// set by start.
		if (isLogin) {
			loginListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		// The camera != null check makes the repeated calls from resume, surface and permission
		// harmless.
		if (camera != null || !hasSurface || !hasPermission || isFinishing()) {
			return;
		}
		try {
			// Opens the first back-facing camera.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when the camera lists it; otherwise the default focus
			// mode stays.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Frames handed to onPreviewFrame have this size, and decoding reads them with it.
			previewSize = camera.getParameters().getPreviewSize();
			// Only the on-screen preview is rotated; preview frames stay unrotated and are decoded
			// as they arrive.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever was opened before the screen closes.
			closeCamera();
			MToast.toast(this, "无法打开相机");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first so no frame arrives for a camera being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// previewSize is null until the camera has opened once.
		if (decoding || handled || previewSize == null) {
			return;
		}
		decoding = true;
		// Width and height are copied on the UI thread so the decode thread never reads the field.
		final int width = previewSize.width;
		final int height = previewSize.height;
		decodeHandler.post(() -> {
			String text = null;
			try {
				// The whole frame is read as grayscale from its first width × height bytes, the
				// luminance plane of the default NV21 preview format, with no crop and no
				// mirroring.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException | IllegalArgumentException e) {
				// 这一帧里没有二维码
			} finally {
				// The single reader is shared by all frames, so it is reset after each one, found
				// or not.
				reader.reset();
			}
			final String result = text;
			runOnUiThread(() -> {
				decoding = false;
				// handled and isFinishing are checked again here, since the screen may have closed
				// or another result landed while decoding ran.
				if (!TextUtils.isEmpty(result) && !handled && !isFinishing()) {
					handled = true;
					onScanned(result);
				}
			});
		});
	}

	private void onScanned(String text) {
		if (isLogin) {
			qrcodeLogin(text);
		} else {
			ParserActivityAction.qrcodeAddFriends(this, text);
			finish();
		}
	}

	/** 用二维码内容登录；不成功时提示后关闭，可回到登录框再扫 */
	private void qrcodeLogin(String code) {
		mDialog.show();
		// The code and login type are saved before the request, whatever its outcome.
		Setting.getPreferences().saveThirdAccont(code, LOGIN_TYPE_QRCODE);
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("openId", code);
		httpUtils.addBodyParam("type", LOGIN_TYPE_QRCODE);
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getLoginUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String response) {
				mDialog.dismiss();
				JsonObject data = JsonObject.parse(response).getJsonObject("data");
				// Only status "1" counts as success; a missing data object or any other status
				// shows the server's message or a default and closes the screen.
				if (data == null || !TextUtils.equals("1", data.getString("status"))) {
					String message = data == null ? null : data.getString("message");
					MToast.toast(CaptureActivity.this, TextUtils.isEmpty(message) ? "登录失败，请重试~" : message);
					finish();
					return;
				}
				UserBaseData user = UserBaseData.parser(data.getJsonObject("userInfo"));
				MyappInfo.get_LoginInfoData().set_userId(user.id);
				Setting.getPreferences().setLastReadId(data.getString("readtextId"));
				// is_Phone equal to "1" means a phone is bound, which is stored and passed to the
				// listener.
				boolean bind = TextUtils.equals("1", data.getString("is_Phone"));
				MyappInfo.get_LoginInfoData().set_bind(bind);
				MToast.toast(CaptureActivity.this, TextUtils.isEmpty(data.getString("message")) ? "登录成功!" : data.getString("message"));
				// The login broadcast goes out before the listener hears the result and the screen
				// closes.
				CommonUtil.sendLoginBoardcast(CaptureActivity.this);
				if (loginListener != null) {
					loginListener.onResult(bind);
				}
				finish();
			}

			@Override
			public void fail(int status, String errorMsg) {
				mDialog.dismiss();
				MToast.toast(CaptureActivity.this, TextUtils.isEmpty(errorMsg) ? "登录失败，请重试~" : errorMsg);
				finish();
			}
		});
	}

	/** 扫码登录的结果：bind 为账号是否已绑定手机 */
	public interface LoginListener {
		void onResult(boolean bind);
	}
}
