/*
 * Runs a timed recitation session. It first gets permissions and shows a 3-second countdown, then
 * loads a timed text file, either from the cache or downloaded through the bound MyService. It
 * then steps through the file's lines, listening with the iFlytek recognizer for each line for as
 * long as the gap to the next line's timestamp. A 400 ms timer (mRunnable), the recognizer
 * callbacks and next() share index, starttime, duration, latStr and issended. The timer stops
 * listening when time runs out, the final result scores the line, and next() restarts listening
 * for the following line. When the last line is reached, the timer totals the scores, shows
 * ReciteScorePopop and merges the per-line wav files.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ReciteResultData;
import com.fenvatix.patiread.media.WaveCompose;
import com.fenvatix.patiread.service.MyService;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.JsonParser;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.Similarity;
import com.fenvatix.patiread.view.dialog.CountDialog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.LrcProcess;
import com.fenvatix.patiread.view.lrc.ReciteLrcView;
import com.fenvatix.patiread.view.popop.ReciteScorePopop;
import com.fenvatix.patiread.view.popop.RecordBackPopop;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciteActivity extends MybaseActivity {

	static {
		// Loads the native library when the class is first used; a failure is only recorded in
		// WelcomeActivity.LOAD_LIBRARY_FAIL instead of crashing.
		try {
			System.loadLibrary("Hello");
		}catch(Throwable e){
			e.printStackTrace();
			WelcomeActivity.LOAD_LIBRARY_FAIL = true;
		}
	}

	/**
	 * Message code used by delayHandler; error() and next() cancel it by passing the literal 0.
	 */
	private static final int DELAY = 0;
	/**
	 * Milliseconds elapsed since starttime for the current line, refreshed on each timer tick.
	 */
	private int currentTime;
	/**
	 * Milliseconds allotted to the current line: the next line's timestamp minus this line's.
	 */
	private int duration;

	private String homeworkId,readtextId;
	private View view;
	private MyService msgService;
	private String totaltime;
	private RecordBackPopop backPopop;
	private SpeechRecognizer mIat;
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	private ReciteScorePopop scorePopop;
	private long starttime = 0;
	private ReciteLrcView lrcView;
	private boolean isDestoryed = false;
	private LrcProcess mLrcProcess;
	private List<LrcContent> lrcList;
	private HashMap<String, String> mIatResults = new LinkedHashMap<>();
	private int index;
	private int delayTime = 0;
	/**
	 * Runs once the current line's time has run out and the recognizer has not yet delivered its
	 * final result. With the first message at +1 s, delayTime reaches 3 about 3 s later, shows the
	 * slow-network toast once and stops re-sending; next() and error() cancel the chain sooner.
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DELAY) {
				delayTime++;
				if (delayTime >= 3) {
					if (delayTime == 3) {
						MToast.toast(ReciteActivity.this,"你的网络太慢...");
					}
					delayTime = 0;
					return;
				}
				// 每秒检测一次
				delayHandler.sendEmptyMessageDelayed(DELAY, 1000);
			}
		}
	};
	
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	private Handler handler = new Handler();
	private String latStr = "";
	/**
	 * Re-posts itself first, so the loop keeps going on every path until removeCallbacks runs in
	 * the last-line branch or in destory().
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(mRunnable, 400);
			// 计算当前句已用时间，并显示剩余时间
			currentTime = (int) (System.currentTimeMillis() - starttime);
			lrcView.setTime(DateUtil.getLrcTime(duration - currentTime));  
			

			// Once time is up, stopListening is called on every tick until next() resets
			// starttime. On a middle line this waits for the recognizer's final onResult; if index
			// is already the last entry, the session ends here.
			if (currentTime >= duration) {
				mIat.stopListening();
				if (index >= lrcList.size() - 1) {
					handler.removeCallbacks(mRunnable);
					publishOrSave();
					return;
				} else {
					// issended makes sure only one slow-network watch is started per timed-out
					// line; next() and error() clear it.
					if (issended) {
						return;
					}
					issended = true;
					delayHandler.sendEmptyMessageDelayed(0, 1000);
					return;
				}
			}
		}
	};
	private String lrcUrl;
	private String lrcPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.activity_recite, null);
		setContentView(view);
		initViews();
		// initData, and with it the whole session, only starts once both permissions are held,
		// either now or in onRequestPermissionsResult.
		grant();
		getWakelock();
		bindService();

		

	}

	private PowerManager.WakeLock mWakeLock ;
	/**
	 * Builds a dim-screen wake lock; onResume acquires it and onPause releases it, so it is held
	 * only while the activity is in the foreground, and the two calls stay paired.
	 */
	private void getWakelock(){
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
	}
	
	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.fh20_title_center_text)).setText("背诵进行");
		TextView rightview = (TextView) findViewById(R.id.fh20_title_right_text);
		rightview.setVisibility(View.VISIBLE);
		rightview.setText("提示");
		findViewById(R.id.fh20_title_rightgroup).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (lrcList == null) {
					return;
				}
				// Hint button: calls tishi() on the current line. A line marked this way is later
				// counted in the average with no score added.
				lrcList.get(index).tishi();
			}
		});
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		findViewById(R.id.fh20_title_leftgroup).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						backPop();
					}
				});

		lrcView = (ReciteLrcView) findViewById(R.id.lrc_view);
	}

	@Override
	protected void initData() {
		lrcUrl = getIntent().getStringExtra("lrcUrl");
		readtextId = getIntent().getStringExtra("readtextId");
		totaltime = getIntent().getStringExtra("totaltime");
		homeworkId = getIntent().getStringExtra("homeworkId");
		showCountDialog();
	}

	private void initXunfei() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(ReciteActivity.this,
				mInitListener);

		setParam();
		mIat.startListening(mRecognizerListener);

	}

	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "2000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// 设置音频保存格式
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtil.getSDCardPath()+"pati/record/recite/iat0.wav");
	}

	/**
	 * True while a slow-network watch is pending for the current line.
	 */
	private boolean issended = false;

	private void initLrc() {
		mLrcProcess = new LrcProcess();
		mLrcProcess.readLRC(lrcPath);
		lrcList = mLrcProcess.getLrcList();
		lrcView.setmLrcList(lrcList);
		lrcView.setSelection(0);
		starttime = System.currentTimeMillis();
		handler.post(mRunnable);
	}

	/**
	 * The dialog is shown for 3 s before the text is fetched. The runnable checks isDestoryed
	 * again because the activity may have been destroyed in the meantime.
	 */
	private void showCountDialog() {
		if (isDestoryed) {
			return;
		}
		final CountDialog dialog = new CountDialog(this, R.style.MyDialogStyle);
		dialog.show();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isDestoryed) {
					return;
				}
				dialog.dismiss();
				downloadLrc(lrcUrl);
			}
		}, 3000);
	}

	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {

		}

		@Override
		public void onResult(RecognizerResult result, boolean islast) {
			// Every result is appended. The final callback also scores whatever latStr has
			// gathered, resets it, and advances.
			if (!islast) {
				printResult(result);
			} else {
				printResult(result);
				updateLrc(latStr);
				latStr = "";
				next();
			}

		}

		// Error 20006 opens the permission dialog through mHandler; any other error scores the
		// line as empty and moves on.
		@Override
		public void onError(SpeechError error) {
			// 20006：录音失败，多为录音权限被禁止
			if(error.getErrorCode() == 20006){
				mHandler.sendEmptyMessage(0);
			}else{
				error();
			}
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onBeginOfSpeech() {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

	};

	/**
	 * Appends one recognizer chunk to latStr. The text is keyed by the JSON "sn" field, which is
	 * null if the JSON fails to parse. The map is cleared after each use, so it never holds more
	 * than this chunk.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		latStr+=getIatStr();
		mIatResults.clear();
	}

	/**
	 * Handles a recording-permission failure. It does nothing if the activity is gone or the score
	 * popup is already up; otherwise it tears the session down and offers the app's settings page
	 * or exits.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isDestoryed){
				return;
			}
			if(scorePopop!=null && scorePopop.is_show()){
				return;
			}
			destory();

			final CustomDialog dialog = new CustomDialog(ReciteActivity.this,R.style.MyDialogStyle);
			dialog.setMessage("你的录音权限被禁止了");
			dialog.setPositiveButton("解除限制", new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        if (Build.VERSION.SDK_INT >= 9) {
			            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			            intent.setData(Uri.fromParts("package", getPackageName(), null));
			        } 
					startActivity(intent);
					finish();
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();

		}
	};

	/**
	 * Scores the current line as the fraction of ReciteResultData entries marked iscorrect. For
	 * example, 6 correct out of 8 gives 0.75. An empty list makes 0/0.0f, so score becomes NaN,
	 * which publishOrSave counts with no points.
	 */
	private void updateLrc(String latStr) {
		if (index >= lrcList.size()) {
			return;
		}
		LrcContent lrcContent = lrcList.get(index);
		lrcContent.latStr = latStr;
		List<ReciteResultData> reciteList = Similarity.getReciteData(lrcContent.getFormatLrcStr(), latStr);
		lrcContent.reciteList = reciteList;
		lrcContent.similarity();
		int count = 0;
		for(ReciteResultData data:lrcContent.reciteList){
			if(data.iscorrect){
				count++;
			}
		}
		lrcContent.score = count * 1.0f / lrcContent.reciteList.size() ;
		mIatResults.clear();
	}

	/**
	 * Cancels any slow-network watch, gives the current line an empty answer and a score of 0,
	 * then advances as if a result had arrived.
	 */
	private void error() {
		issended = false;
		delayHandler.removeMessages(0);

		if (index >= lrcList.size()) {
			return;
		}
		LrcContent lrcContent = lrcList.get(index);
		lrcContent.latStr = "";
		List<ReciteResultData> reciteList = Similarity.getReciteData(lrcContent.getFormatLrcStr(), "");
		lrcContent.reciteList = reciteList;
		lrcContent.score = 0;
		next();
	}

	private void next() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				issended = false;
				delayHandler.removeMessages(0);

				index++;
				lrcView.setSelection(index);
				if (index + 1 >= lrcList.size()) {
					return;
				}
				starttime = System.currentTimeMillis();
				duration = lrcList.get(index + 1).getLrcTime() - lrcList.get(index).getLrcTime();


				mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtil.getSDCardPath()+"pati/record/recite/iat" + index + ".wav");
				mIat.startListening(mRecognizerListener);
			}
		}, 200);
	}

	private String getIatStr(){
		StringBuffer buffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			buffer.append(mIatResults.get(key));
		}
		return buffer.toString();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
		destory();
		
	}

	/**
	 * Can run twice, from mHandler and then from onDestroy. The mIat null check and the
	 * isConnected flag keep the second pass from unbinding again. Recorded wav files are deleted
	 * here.
	 */
	private void destory(){
		if(mIat != null){
			mIat.cancel();
			mIat.destroy();
		}
		FileUtil.deleteDir(new File(FileUtil.getSDCardPath()+"pati/record/recite/"));
		handler.removeCallbacks(mRunnable);
		delayHandler.removeMessages(0);
		if (scorePopop != null) {
			if (scorePopop.is_show()) {
				scorePopop.destory();
			}
		}

		if (isConnected) {
			unbindService(conn);
			isConnected = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back either closes the score popup or toggles the back popup, and is always consumed, so
		// the activity never finishes from this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 拦截返回键的逻辑 
			if (scorePopop != null && scorePopop.is_show()) {
				scorePopop.dismiss();
			} else {
				backPop();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The popup is created once and then toggled between shown and dismissed on each call.
	 */
	private void backPop() {
		if (backPopop == null) {
			backPopop = new RecordBackPopop(this);
			backPopop.setPostiveText("重新背诵");
			backPopop.setNegativeText("放弃背诵");
		}
		if (backPopop.is_show) {
			backPopop.dismiss();
		} else {
			backPopop.showAtLocation(view, Gravity.BOTTOM, 0, 10);
		}
	}

	/**
	 * Averages line scores into a percentage. NaN-scored and tishi-marked lines add to the count
	 * but not the total, and lines with empty text are skipped. For example, scores 0.8 and 0.5,
	 * one tishi line and one empty line give 1.3 / 3 * 100 ≈ 43.3. If no line counts, the result
	 * is 0/0, which is NaN.
	 */
	private void publishOrSave() {
		if (isDestoryed) {
			return;
		}
	
		scorePopop = new ReciteScorePopop(ReciteActivity.this,readtextId,homeworkId);
		scorePopop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		float totalscore = 0;
		int count = 0;
		for (LrcContent lrcContent : lrcList) {
			if (Float.isNaN(lrcContent.score) || lrcContent.isThshi()) {
				count++;
			} else if (TextUtils.isEmpty(lrcContent.getLrcStr())) {
			} else {
				count++;
				totalscore += lrcContent.score;
			}

		}

		scorePopop.setScore(totalscore * 1.0f / count * 100f);
		// Merges the per-line recordings from the record directory into iat.wav in the app
		// directory.
		WaveCompose c = new WaveCompose(FileUtil.getSDCardPath()+"pati/record/recite/");
		c.compose(FileUtil.getAppDir()+"iat.wav");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();

	}

	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	/**
	 * Storage is needed for the wav files and the downloaded text; audio is needed for the
	 * recognizer.
	 */
	public void grant(){
		String[] permisson = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO
		};
		boolean ishave = checkPermissionAllGranted(permisson);
		if(ishave){
			initData();
		}else{
			ActivityCompat.requestPermissions(this, permisson, MY_PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Returns false as soon as one permission is missing; an empty array returns true.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// 只要有一个权限没有被授予, 则直接返回 false
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case MY_PERMISSION_REQUEST_CODE:{
				boolean isAllGranted = true;

				// 判断是否所有的权限都已经授予了
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						isAllGranted = false;
						break;
					}
				}

				if (isAllGranted) {
					// 如果所有的权限都授予了, 则初始化数据
					initData();
				} else {
					// 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮(就可跳转到应用信息界面)
					openAppDetails();
				}
			}
			break;

		}
	}
	private void openAppDetails(){
		final CustomDialog dialog = new CustomDialog(this,R.style.MyDialogStyle);
		dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
		dialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// URI协议头需为"package:"
				Uri uri = Uri.parse("package:" + getPackageName());
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Has an empty body, so calling it changes nothing.
	 */
	public void rerecord() {

	}
	
	private void _init() {
		initLrc();
		initXunfei();
		duration = lrcList.get(1).getLrcTime() - lrcList.get(0).getLrcTime();
		AnimationDrawable frameAnim = (AnimationDrawable)ivPlay.getBackground();
		frameAnim.start();
	}

	/**
	 * An empty URL means nothing starts after the countdown. The local file name is the text after
	 * the last '/', up to the position FileUtil.getUrlSpitEnd returns. A cached file starts the
	 * session directly; otherwise the download runs only if the service is already bound, and a
	 * failed download just hides the loading label.
	 */
	private void downloadLrc(String url){
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String floder = FileUtil.getFilePath(this) + "pati/lrc/";
		File cacheDirectory = new File(floder);
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1, FileUtil.getUrlSpitEnd(url));
		MyLog.i("zhl","文件地址 ："+url);
		MyLog.i("zhl","本地地址 ："+floder+fileName);
		lrcPath = floder + fileName;
		if (new File(floder + fileName).exists()) {

			_init();
			return;
		}
		if (msgService != null){
			findViewById(R.id.tv_loading).setVisibility(View.VISIBLE);
			msgService.setOnDownloadListener(new MyService.OnDownloadListener() {
				@Override
				public void start() {
				}

				@Override
				public void success(String path) {
					lrcPath = path;
					findViewById(R.id.tv_loading).setVisibility(View.GONE);
					_init();
				}

				@Override
				public void fail() {
					findViewById(R.id.tv_loading).setVisibility(View.GONE);
				}

				@Override
				public void progress(int progress) {
				}
			});
			msgService.download(lrcUrl, floder);
		}
	}
	private ImageView ivPlay;
	private boolean isConnected = false;
	/**
	 * isConnected keeps bindService's return value, so destory unbinds only a binding that was
	 * accepted.
	 */
	private void bindService() {
		Intent service = new Intent(ReciteActivity.this,
				MyService.class);
		isConnected = bindService(service, conn, Context.BIND_AUTO_CREATE);
	}
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MyService.MsgBinder binder = (MyService.MsgBinder) service;
			// msgService stays null until this callback fires, and downloadLrc needs it in order
			// to download.
			msgService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}
