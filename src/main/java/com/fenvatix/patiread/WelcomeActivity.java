/*
 * Shows a full-screen launch image picked to fit the screen's aspect ratio, then routes the user
 * onward three seconds later. initData picks the image and posts the delayed message. The handler
 * callback then chooses the next screen. It opens the guide when MyappInfo reports an update or
 * the guide flag is unset. Otherwise it opens a start-screen activity when cached foreground and
 * background images decode and exist and the current time falls inside the stored window, and the
 * main tab screen in every other case. A static block loads a native library and records any
 * failure in a public flag.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.StartScreenData;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 首页--启动页
 */
public class WelcomeActivity extends MybaseActivity {
	public static final String TAG = "WelcomeActivity";
	private WelcomeActivity activity;
	/** 16:9 16:10 4:3 */
	private float scaleType;
	/**
	 * Width-to-height ratios of portrait 4:3, 16:10 and 16:9 screens (0.75, 0.625, 0.5625); the
	 * range checks in initData rely on this descending order.
	 */
	private float[] resolution = { 3f / 4, 5f / 8, 9f / 16 };
	private ImageView welcome_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		set_FullScreen();
		MyLog.i(TAG, "NavigationBarHeight = " + getNavigationBarHeight());
		activity = this;
		View rootView = mInflater.inflate(R.layout.activity_welcome,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		welcome_icon = (ImageView) findViewById(R.id.welcome_icon);
	}

	@Override
	protected void initData() {
		// Queued before the ratio work and before the early return below, so navigation still
		// happens after three seconds when no window service is returned.
		mHandler.sendEmptyMessageDelayed(0, 3000);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null)
			return;
		// 屏幕宽高比
		float mScreen = (float)windowManager.getDefaultDisplay().getWidth()/windowManager.getDefaultDisplay().getHeight();
		MyLog.i(TAG, "scale = " + mScreen);
		// Exact matches are tried first; any other ratio snaps to the nearest entry, and ratios
		// outside the table are clamped to its ends.
		if (mScreen == resolution[2]) {
			scaleType = resolution[2];
		} else if (mScreen == resolution[1]) {
			scaleType = resolution[1];
		} else if (mScreen == resolution[0]) {
			scaleType = resolution[0];
		} else {
			if (mScreen < resolution[2]) {
				scaleType = resolution[2];
			}

			// Example: 0.6 is 0.0375 above 0.5625 and 0.025 below 0.625, so 16:10 wins; on an
			// exact tie the wider ratio is chosen because the comparison is strict.
			if (mScreen > resolution[2] && mScreen < resolution[1]) {
				scaleType = (mScreen - resolution[2]) < (resolution[1] - mScreen) ? resolution[2]
						: resolution[1];
			}

			if (mScreen > resolution[1] && mScreen < resolution[0]) {
				scaleType = (mScreen - resolution[1]) < (resolution[0] - mScreen) ? resolution[1]
						: resolution[0];
			}

			if (mScreen > resolution[0]) {
				scaleType = resolution[0];
			}
		}
		// Every path above assigns one of the three table values to scaleType, so one of these
		// branches always replaces the default.
		int id = R.drawable.launch_ifly_1920_1080;
		if (scaleType == resolution[0]) {
			id = R.drawable.launch_ifly_1280_960;
		} else if (scaleType == resolution[1]) {
			id = R.drawable.launch_ifly_1280_800;
		} else if (scaleType == resolution[2]) {
			id = R.drawable.launch_ifly_1920_1080;
		}
		welcome_icon.setBackgroundResource(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onEvent(this, "LaunchHome");
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed message so the callback cannot start another activity or
		// finish this one after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (welcome_icon != null) {
			welcome_icon = null;
		}
		super.onDestroy();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			boolean isGuide = Setting.getPreferences().getIsGuide();
			MyLog.i(TAG, "MyappInfo.isUpdate() = " + MyappInfo.isUpdate());
			MyLog.i(TAG, "isGuide = " + isGuide);
			// The guide takes priority over any start screen.
			if (MyappInfo.isUpdate() || !isGuide) {
				GuideActivity.start(activity);
				activity.finish();
				return false;
			}

			StartScreenData data = Setting.getPreferences()
					.getStartScreenInfoData();
			String fg_path = null;
			String bg_path = null;
			try {
				// Cached images live under the app file directory in pati/image, each named by its
				// URL-encoded download URL.
				fg_path = FileUtil.getFilePath(activity)
						+ "pati/image/"
						+ URLEncoder.encode(data.resource_info.fg_url, "UTF-8");
				bg_path = FileUtil.getFilePath(activity)
						+ "pati/image/"
						+ URLEncoder.encode(data.resource_info.bg_url, "UTF-8");
				File file = new File(fg_path);
				File bgFile = new File(bg_path);
				Bitmap fg_bitmap = BitmapFactory.decodeFile(fg_path);
				Bitmap bg_bitmap = BitmapFactory.decodeFile(bg_path);
				// Both images must decode; otherwise any leftover files are deleted below and the
				// main screen opens instead.
				if (fg_bitmap != null && bg_bitmap != null) {
					// Current time in whole seconds since the epoch, as text, compared to
					// start_time and end_time with String.compareTo: the start bound is exclusive
					// and the end bound inclusive.
					String time = String.valueOf(new Date().getTime() / 1000l);

					MyLog.i(TAG, "time = " + time);
					MyLog.i(TAG, "file.exists() = " + file.exists());
					MyLog.i(TAG, "bgFile.exists() = " + bgFile.exists());
					MyLog.i(TAG, "!\"\".equals(data.start_time) = "
							+ !"".equals(data.start_time));
					MyLog.i(TAG, "!\"\".equals(data.end_time) = "
							+ !"".equals(data.end_time));
					MyLog.i(TAG, "time.compareTo(data.start_time) > 0 = "
							+ (time.compareTo(data.start_time) > 0));
					MyLog.i(TAG, "time.compareTo(data.end_time) <= 0 = "
							+ (time.compareTo(data.end_time) <= 0));
					MyLog.i(TAG, "!\"\".equals(data.resource_info.fg_url) = "
							+ !"".equals(data.resource_info.fg_url));
					MyLog.i(TAG, "!\"\".equals(data.resource_info.bg_url) = "
							+ !"".equals(data.resource_info.bg_url));

					if (file.exists() && bgFile.exists()
							&& !"".equals(data.start_time)
							&& !"".equals(data.end_time)
							&& time.compareTo(data.start_time) > 0
							&& time.compareTo(data.end_time) <= 0
							&& !"".equals(data.resource_info.fg_url)
							&& !"".equals(data.resource_info.bg_url)) {
						StartScreenActivity.show(activity, data);
						activity.finish();
					} else {
						MainTabActivity.show(activity, 2);
						activity.finish();
					}
				} else {
					if (file.exists()) {
						MyLog.i(TAG, "file.delete() = " + file.delete());
					}
					if (bgFile.exists()) {
						MyLog.i(TAG, "bgFile.delete() = " + bgFile.delete());
					}
					MainTabActivity.show(activity, 2);
					activity.finish();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				MainTabActivity.show(activity, 2);
				activity.finish();
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing for
			// a plain Handler.
			return false;
		}
	});

	/**
	 * Becomes true when loading the native library below throws; catching Throwable also covers
	 * UnsatisfiedLinkError, so class loading itself does not fail.
	 */
	public static boolean LOAD_LIBRARY_FAIL = false;
	static {
		try {
			System.loadLibrary("Hello");
		} catch (Throwable e) {
			e.printStackTrace();
			LOAD_LIBRARY_FAIL = true;
		}
	}

	// 隐藏顶部状态栏
	public void set_FullScreen() {
		// 全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/*
	 * 获取底部虚拟导航栏高度
	 */
	public int getNavigationBarHeight() {
		// Looks the system dimension up by name in the android package; the resulting pixel size
		// is only logged in onCreate.
		int idDimen = getResources().getIdentifier("navigation_bar_height",
				"dimen", "android");
		return getResources().getDimensionPixelSize(idDimen);
	}
}
