/*
 * Runs a line-by-line recitation session: once storage and recording permissions are granted, it
 * loads the article into lrcView, and each tap on the record button starts a cloud speech
 * recognizer for the current line, saving that line's audio as a numbered slice file. The
 * recognized text is compared with the line to give a per-line score. When index reaches the last
 * position of the line list, the slices are merged into one WAV, an averaged score is shown in a
 * popup, and playback controls appear. Publishing posts handler message 4, which converts the WAV
 * to MP3, and then message 5, which uploads it with the score. The recognizer callbacks, the click
 * listener and the upload callback all read and change the same shared state: index, latStr and
 * the isRecording, isEved and isUploaded flags.
 */
package com.fenvatix.patiread;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ReciteResultData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.media.WaveCompose;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.JsonParser;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.Similarity;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.fenvatix.patiread.view.dialog.WaitLoadDialog;
import com.fenvatix.patiread.view.lrc.LrcContent2;
import com.fenvatix.patiread.view.lrc.ReciteLrcView2;
import com.fenvatix.patiread.view.popop.RecitingScorePopop;
import com.fenvatix.patiread.view.popop.RecordBackPopop;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the base activity, which supplies mInflater, the content group, the title and
 * back-button helpers, and the mWakeLock used in onPause and onResume.
 */
public class RecitingRecordActivity extends MybaseActivity {

	/**
	 * Read from the intent with a default of 0, passed on to lrcView, and carried into a fresh
	 * launch by rerecord.
	 */
	private int alertType;
	private String name;
	private String lrcUrl;
	private ReciteLrcView2 lrcView;
	private String readtextId;
	private String homeworkId;
	private RecitingRecordActivity activity;
	private TextView loading_article_alert_textview;
	private LinearLayout voice_spectrum_layout,goto_record_layout,wait_layout,recited_bottom_layout,publish_layout,rerecord_layout,play_stop_layout;
	private SeekBar seekBar;
	private ImageView play_stop_imageview;
	private TextView play_stop_textview;

	private String mEngineType = "cloud";
	private SpeechRecognizer mIat;
	private Dialog waitLoadDialog;

	/**
	 * The only player: onRecited loads the merged recording into it, the play/stop button toggles
	 * it, and destory releases it.
	 */
	private MediaPlayer player=new MediaPlayer();
	private RecitingScorePopop scorePopop;
	private PublishDialog dialog;

	private boolean isDestoryed=false;
	/**
	 * A LinkedHashMap keeps keys in arrival order for getIatStr. printResult clears it after each
	 * use, so it never holds more than one entry between calls.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private int delayTime=0;
	
	private static final int DELAY=0;
	private Handler delayHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELAY:
				// Each DELAY tick counts up and reschedules itself one second later until the
				// count reaches 3. It then toasts once and resets to 0, which ends the chain:
				// ticks at 0 s, 1 s and 2 s give counts 1, 2 and 3.
				delayTime++;
				if(delayTime>=3){
					if(delayTime==3){
						MToast.toast(activity, "你的网络太慢...");
					}
					delayTime=0;
				}else{
					delayHandler.sendEmptyMessageDelayed(DELAY, 1000);
				}
				break;
			}
		}
		
	};
	
	/**
	 * Handed to lrcView in initViews. Cases 1 to 3 track article loading; case 4 is posted by
	 * publishOrSave and leads to case 5.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://开始加载原文数据(加载框)
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrcView.setVisibility(View.GONE);
				loading_article_alert_textview.setText("别急，正在加载文章内容......");
				break;
			case 2://原文加载失败
				if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
					waitLoadDialog.dismiss();
				}
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrcView.setVisibility(View.GONE);
				loading_article_alert_textview.setText("文章内容加载失败，点击重试");
				loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lrcView.loadLrcByPath(lrcUrl);
					}
				});
				// Even though a retry listener was just attached, the activity closes right after
				// this toast.
				MToast.toast(activity, "加载课文相关模块失败，请重试~");
				activity.finish();
				break;
			case 3://原文加载成功(加载成功)
				if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
					waitLoadDialog.dismiss();
				}
				// Click listeners and the recognizer are set up only here, so no record or publish
				// button responds until the article has loaded.
				_init();
				loading_article_alert_textview.setVisibility(View.GONE);
				lrcView.setVisibility(View.VISIBLE);
				break;
			case 4:
				Converter converter=new Converter();
				// Writes the MP3 next to the merged WAV in the recite record directory. upload
				// sends this file.
				converter.convertmp3(FileUtil.getReciteRecordDir()+"reciteCompose.wav",FileUtil.getReciteRecordDir()+"reciteCompose.mp3");
				
				// The upload runs three seconds after the conversion call, not directly in this
				// case.
				RecitingRecordActivity.this.handler.sendEmptyMessageDelayed(5, 3000);
				break;
			case 5:
				upload();
				break;
			}
		};
	};
	
	private View rootView;
	private String latStr="";
	private boolean issended=false;
	private boolean isLating=false;
	private boolean isRecording=false;
	private long exitTime=0;
	/**
	 * Set only by showScore. The publish button refuses to upload while it is false.
	 */
	private boolean isEved=false;
	/**
	 * When true, publishing only toasts, and the back key falls through to the default behaviour
	 * instead of opening the back popup.
	 */
	private boolean isUploaded=false;
	public boolean isHomeworkOver=true;
	private float score;
	private RecordBackPopop backPopop;
	
	static {
		try {
			// If the native library fails to load, a shared flag on WelcomeActivity is set, and
			// the publish click then only shows a failure toast.
			System.loadLibrary("Hello");
		} catch (Throwable e) {
			e.printStackTrace();
		    WelcomeActivity.LOAD_LIBRARY_FAIL = true;
		}
	}
	
	/**
	 * Lets other objects mark the recording as already published or saved.
	 */
	public void setIsUpload(boolean isUploaded){
		this.isUploaded=isUploaded;
	}
	
	public void setHomeworkOver(boolean isHomeworkOver){
		this.isHomeworkOver=isHomeworkOver;
		// INVISIBLE hides the publish button but keeps its space, so the bottom bar layout does
		// not shift.
		if(!this.isHomeworkOver){
			publish_layout.setVisibility(View.INVISIBLE);
		}else{
			publish_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param context
	 * @param alertType
	 * @param name
	 * @param lrcUrl
	 * @param readtextId
	 * @param homeworkId
	 */
	public static void start(Context context, int alertType, String name, String lrcUrl, String readtextId, String homeworkId) {
		// The five extras are read back in onCreate. A missing alertType becomes 0 there.
		Intent intent = new Intent(context, RecitingRecordActivity.class);
		intent.putExtra("alertType", alertType);
		intent.putExtra("name", name);
		intent.putExtra("lrcUrl", lrcUrl);
		intent.putExtra("readtextId", readtextId);
		intent.putExtra("homeworkId", homeworkId);
		context.startActivity(intent);
	}
	
	/**
	 * 重新录制,重新加载
	 */
	public void rerecord(){
		// Starts a new instance with the same extras and closes this one, so all recitation state
		// (index, scores, slices) starts over.
		start(this, alertType, name, lrcUrl, readtextId, homeworkId);
		overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		Intent intent = getIntent();
		alertType = intent.getIntExtra("alertType", 0);
		name = intent.getStringExtra("name");
		lrcUrl = intent.getStringExtra("lrcUrl");
		readtextId = intent.getStringExtra("readtextId");
		homeworkId = intent.getStringExtra("homeworkId");
		rootView = mInflater.inflate(R.layout.activity_reciting_record,getContentGroup(), false);
		setMyContentView(rootView);		
		initViews();
		// Article loading starts here only if both permissions are already held. Otherwise it
		// waits for onRequestPermissionsResult.
		grant();
	}

	@Override
	protected void initViews() {
		setTitleStr("背诵进行");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPop();
			}
		});
		lrcView = (ReciteLrcView2) rootView.findViewById(R.id.lrc_view);
		lrcView.setHandler(handler);
		lrcView.setAlert_type(alertType);
		loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
		voice_spectrum_layout = (LinearLayout) rootView.findViewById(R.id.voice_spectrum_layout);
		goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);
		wait_layout = (LinearLayout) rootView.findViewById(R.id.wait_layout);
		recited_bottom_layout = (LinearLayout) rootView.findViewById(R.id.recited_bottom_layout);
		publish_layout = (LinearLayout) rootView.findViewById(R.id.publish_layout);
		rerecord_layout = (LinearLayout) rootView.findViewById(R.id.rerecord_layout);
		
		seekBar=(SeekBar)rootView.findViewById(R.id.seek_bar);
		
		play_stop_imageview=(ImageView)rootView.findViewById(R.id.play_stop_imageview);
		play_stop_textview=(TextView)rootView.findViewById(R.id.play_stop_textview);
		play_stop_layout=(LinearLayout)rootView.findViewById(R.id.play_stop_layout);
	}
	
	/**
	 * 加载课文内容
	 */
	@Override
	protected void initData() {
		waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
		// The wait dialog is closed by handler case 2 or 3.
		waitLoadDialog.show();
		lrcView.loadLrcByPath(lrcUrl);
	}

	/**
	 * 模块加载完成
	 */
	private void _init() {
		voice_spectrum_layout.setOnClickListener(click);
		goto_record_layout.setOnClickListener(click);
		publish_layout.setOnClickListener(click);
		rerecord_layout.setOnClickListener(click);
		play_stop_layout.setOnClickListener(click);
		// Scrolls back to the first line before any recording starts.
		lrcView.setSelection(0);
		//初始化语音识别
		initXunfei();
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the spectrum ends the current line: the wait layout shows, and stopRecord
			// runs 500 ms later, but only if a recording is active.
			if (v == voice_spectrum_layout) {
				voice_spectrum_layout.setVisibility(View.GONE);
				goto_record_layout.setVisibility(View.GONE);
				wait_layout.setVisibility(View.VISIBLE);
				if(isRecording){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stopRecord();
						}
					}, 500);
				}
			} else if (v == goto_record_layout) {
				voice_spectrum_layout.setVisibility(View.VISIBLE);
				goto_record_layout.setVisibility(View.GONE);
				wait_layout.setVisibility(View.GONE);
				// Starts recognition for the line at index. The spectrum stays visible until a
				// result or error callback hides it.
				startRecord();
			} else if (v == publish_layout) {
				if (!isEved) {
					MToast.toast(activity, "正在评分中，无法上传");
					return;
				}
				if(isUploaded){
					MToast.toast(activity, "已发布或保存");
				}else{
					if(WelcomeActivity.LOAD_LIBRARY_FAIL){
						MToast.toast(activity, "录音发布失败");
					}else{
						// Disabled until the upload's success or fail callback enables it again,
						// which prevents a double submit.
						publish_layout.setEnabled(false);
						showDialog();
						publishOrSave();
					}
				}
			} else if (v == rerecord_layout){
				final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
				dialog.setPositiveButton("重新录制", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						rerecord();
					}
				});
				dialog.show();
			} else if (v==play_stop_layout){
				// While playing, mRunnable moves the seek bar once per second. Pausing removes it
				// so the bar freezes at the current position.
				if(player.isPlaying()){
					player.pause();
					handler.removeCallbacks(mRunnable);
					play_stop_imageview.setImageResource(R.drawable.icon_start);
					play_stop_textview.setText("点击播放");
				}else{
					player.start();
					handler.post(mRunnable);
					play_stop_imageview.setImageResource(R.drawable.icon_stop);
					play_stop_textview.setText("点击停止");
				}
			}
		}
	};

	/**
	 * 初始化语音识别
	 */
	private void initXunfei() {
		mIat = SpeechRecognizer.createRecognizer(activity,mInitListener);
		setParam();
		// The user lexicon is built from lrcView's lines, so it must run after the article has
		// loaded, which _init guarantees.
		updateLexicon();
	}
	
	public void setParam() {
		mIat.setParameter("params", null);
		mIat.setParameter("engine_type", mEngineType);
		mIat.setParameter("result_type", "json");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");
		mIat.setParameter("vad_bos", "4000");
		mIat.setParameter("vad_eos", "2000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "0");
		mIat.setParameter("audio_format","wav");
		// next() replaces this path with a per-line slice file before every listening session.
		mIat.setParameter("asr_audio_path",FileUtil.getReadRecordDir()+"reciteCompose0.wav");
	}
	
	private void printResult(RecognizerResult results) {
		// Accumulates recognized text for the current line: each partial result is parsed, passed
		// through mIatResults keyed by its sn field, and appended to latStr. sn stays null if the
		// JSON cannot be parsed.
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		latStr += getIatStr();
		mIatResults.clear();
	}
	
	private void updateLrc(String latStr){
		if(index>=lrcView.getLrclistSize())return;
		LrcContent2 lrcContent = lrcView.getLrcList().get(index);
		lrcContent.latStr=latStr;
		// Compares the line's formatted text with the recognized text. The line's score is the
		// share of entries marked correct: 6 correct out of 8 gives 0.75, and an empty list gives
		// 0/0, which is NaN for floats.
		lrcContent.reciteList=Similarity.getReciteData(lrcContent.getFormatLrcStr(), latStr);
		lrcContent.similarity();
		int total=0;
		for(ReciteResultData r:lrcContent.reciteList){
			if(r.iscorrect){
				total++;
			}
		}
		lrcContent.score=(total*1.0f)/(lrcContent.reciteList.size());
		// Flags the line as recited. mIatResults is cleared again so nothing carries into the next
		// line.
		lrcContent.setLat(true);
		mIatResults.clear();
	}
	
	private void error(){
		// After a recognizer error, the current line gets an empty recognition and a score of 0.
		// index is not advanced, so the next record tap retries the same line.
		issended=false;
		if(index>=lrcView.getLrclistSize())return;
		LrcContent2 lrcContent = lrcView.getLrcContent(index);
		lrcContent.latStr="";
		lrcContent.reciteList=Similarity.getReciteData(lrcContent.getFormatLrcStr(), "");
		lrcContent.score=0;
	}

	/**
	 * Position of the line being recited. It is advanced only by a final recognizer result.
	 */
	private int index=0;
	/**
	 * 识别
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			MToast.toast(activity, error.getErrorDescription());
			isLating=false;
			isRecording=false;
			// Code 20006 goes to mHandler, which tears down the session and shows the
			// blocked-recording-permission dialog. Any other error zeroes the current line.
			if(error.getErrorCode()==20006){
				mHandler.sendEmptyMessage(0);
			}else{
				error();
			}
			voice_spectrum_layout.setVisibility(View.GONE);
			// The record button is hidden once index has reached the last list position, matching
			// the check in onResult.
			if(index>=lrcView.getLrclistSize()-1){
				goto_record_layout.setVisibility(View.GONE);
			}else{
				goto_record_layout.setVisibility(View.VISIBLE);
			}
			wait_layout.setVisibility(View.GONE);
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if (isLast == false) {
				// Partial results only add to latStr. The final one also scores the line and moves
				// on.
				printResult(results);
			}else{
				isLating=false;
				isRecording=false;
				printResult(results);
				updateLrc(latStr);
				lrcView.setSelection(index);
				// latStr is cleared before index advances, so the next line's text starts empty.
				latStr="";
				index++;
				if(index>=lrcView.getLrclistSize()-1){
					compose();
					showScore();
					onRecited();
				}
				voice_spectrum_layout.setVisibility(View.GONE);
				if(index>=lrcView.getLrclistSize()-1){
					goto_record_layout.setVisibility(View.GONE);
				}else{
					goto_record_layout.setVisibility(View.VISIBLE);
				}
				wait_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * 录音权限被禁止时提示去设置中解除
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Skipped once the activity is destroyed, or while the score popup is showing.
			if(isDestoryed)return;
			if(scorePopop!=null&&scorePopop.is_show())return;
			// Releases the recognizer, player and temporary recordings before offering to open the
			// app's settings page.
			destory();
			final CustomDialog dialog = new CustomDialog(RecitingRecordActivity.this, R.style.MyDialogStyle);
			dialog.setMessage("你的录音权限被禁止了");
			dialog.setPositiveButton("解除限制", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// On API 9 and newer, the intent opens this package's details page. Below that
					// it has no action.
					if(Build.VERSION.SDK_INT>=9){
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", getPackageName(), null));
					}
					startActivity(intent);
					finish();
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}
	};
	
	private String getIatStr(){
		StringBuffer resultBuffer = new StringBuffer();
		// Joins the stored partial texts in insertion order.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		return resultBuffer.toString();
	}

	private void startRecord(){
		// Start time that stopRecord uses to detect recordings shorter than one second.
		exitTime=System.currentTimeMillis();
		// No new recording starts while isLating is true.
		if(isLating){
			MToast.toast(activity, "正在识别中...");
			return;
		}
		isRecording=true;
		next();
	}
	
	private void next(){
		// After a 200 ms delay, highlights the current line and records it into slice<index>.wav.
		// Nothing starts when index is the last position of the list.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				issended=false;
				lrcView.setSelection(index);
				if(index+1<lrcView.getLrcList().size()){
					mIat.setParameter("asr_audio_path",FileUtil.getReciteSliceRecordDir()+"slice"+index+".wav");
					mIat.startListening(mRecognizerListener);
				}
			}
		}, 200);
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		// Listening is stopped before the length check, so a recording under 1000 ms is still
		// ended and still produces a result; the toast is only a warning.
		mIat.stopListening();
		if(System.currentTimeMillis()-exitTime<1000){
			MToast.toast(activity, "录音时间太短...");
			return;
		}
	}
	
	/**
	 * 初始化语音监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	
	protected void onPause() {
		super.onPause();
		// The wake lock is held only while the activity is in the foreground, and is released and
		// re-acquired on each pause and resume.
		mWakeLock.release();
	}

	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before destory so mHandler and showScore return early for any callback that arrives
		// later.
		isDestoryed=true;
		destory();
	}

	private void destory() {
		if (null != mIat) {
			// 退出时释放连接
			mIat.cancel();
			mIat.destroy();
		}
		// Deletes the merged WAV and MP3 along with the rest of the recite record directory.
		FileUtil.deleteDir(new File(FileUtil.getReciteRecordDir()));
		if(scorePopop!=null&&scorePopop.is_show()){
			scorePopop.destory();
			scorePopop.dismiss();
		}
		if(player!=null){
			player.release();
		}
		// Stops the seek-bar updates and any pending DELAY tick so nothing touches released views
		// or the released player.
		handler.removeCallbacks(mRunnable);
		handler.removeMessages(DELAY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first closes the score popup. If the recording has not been uploaded,
            // it opens the back popup instead of leaving.
            if (scorePopop != null && scorePopop.isShowing()) {
				scorePopop.dismiss();
				return true;
			}
            if(!isUploaded){
				backPop();
            	return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backPop(){
		// The popup is built once and reused. Each call toggles it between shown and dismissed.
		if(backPopop==null){
			backPopop=new RecordBackPopop(this);
			backPopop.setPostiveText("重新背诵");
			backPopop.setNegativeText("放弃背诵");
		}
		if(backPopop.is_show){
			backPopop.dismiss();
		}else{
			backPopop.showAtLocation(rootView, Gravity.BOTTOM, 0, 10);
		}
	}

	private void showScore() {
		if (isDestoryed)
			return;
		// A new popup is created for each completed recitation.
		scorePopop = new RecitingScorePopop(activity, name,readtextId,homeworkId);
		scorePopop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		score=0;
		int total=0;
		for(LrcContent2 l:lrcView.getLrcList()){
			// A NaN line still counts toward the total but adds nothing to the sum. Lines with
			// empty text are otherwise skipped.
			if(Float.isNaN(l.score)){
				total++;
				continue;
			}
			if(TextUtils.isEmpty(l.getLrcStr())){
				continue;
			}
			total++;
			score+=l.score;
		}
		// Averages per-line scores as a percentage: scores 1.0, 0.5 and NaN give 1.5 / 3 * 100 =
		// 50.
		score=score*1.0f/total*100;
		isEved=true;
		scorePopop.setScore(score);
	}
	
	/**
	 * compose slices for one
	 */
	private void compose(){
		// Merges the slice files in the slice directory into the single WAV that onRecited plays
		// and handler case 4 converts.
		WaveCompose composeWave = new WaveCompose(FileUtil.getReciteSliceRecordDir());
		composeWave.compose(FileUtil.getReciteRecordDir()+"reciteCompose.wav");
	}
	
	private void onRecited(){
		voice_spectrum_layout.setVisibility(View.GONE);
		goto_record_layout.setVisibility(View.GONE);
		wait_layout.setVisibility(View.GONE);
		// Swaps the recording controls for the bottom bar with playback, re-record and publish.
		recited_bottom_layout.setVisibility(View.VISIBLE);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds because the seek bar's maximum is set to the
				// player's duration.
				player.seekTo(seekBar.getProgress());
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				play_stop_imageview.setImageResource(R.drawable.icon_start);
				play_stop_textview.setText("点击播放");
				seekBar.setProgress(0);
				// Playback has finished, so the bar is reset and its updater is stopped.
				handler.removeCallbacks(mRunnable);
			}
		});
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Loading is delayed by one second after compose. A failure is only logged,
					// and getDuration is then read from the unprepared player.
					player.setDataSource(FileUtil.getReciteRecordDir()+"reciteCompose.wav");
					player.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				seekBar.setMax(player.getDuration());
			}
		}, 1000);
	}
	
	Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(player.getCurrentPosition());
			// Reposts itself every second until removed by pause, completion or destory.
			handler.postDelayed(mRunnable, 1000);
		}
	};
	
	/**
	 * 更新用户词库
	 */
	private void updateLexicon(){
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("text_encoding", "utf-8");
		// Sends the lines as a user lexicon in the form {"userword":[{"words":[line1, line2,
		// ...]}]}. contents stays null if building the JSON throws.
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (LrcContent2 l : lrcView.getLrcList()) {
			array.put(l.getLrcStr());
		}
		String contents = null;
		try {
			obj.put("words", array);
			JSONArray catArray = new JSONArray();
			catArray.put(obj);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userword", catArray);
			contents = jsonObject.toString();
		} catch (Exception e) {
			Log.e("xx",e.getMessage());
		}
		LexiconListener lexiconListener = new LexiconListener() {
			@Override
			public void onLexiconUpdated(String lexiconId, SpeechError error) {
			}
		};
		mIat.updateLexicon("userword", contents, lexiconListener);
	}
	
	private void showDialog() {
		dialog = new PublishDialog(activity, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void publishOrSave(){
		// Starts the two-step publish chain: message 4 converts the audio, and message 5 uploads
		// it three seconds later.
		handler.sendEmptyMessage(4);
	}
	
	/**
	 * Defaults to "1". upload sends it, and also uses it to choose the page opened after a
	 * successful upload without a homework id.
	 */
	private String isOpen="1";
	
	public void setIsOpen(String isOpen){
		this.isOpen=isOpen;
	}
	
	private void upload(){
		MyHttpUtils myhttp = new MyHttpUtils();// 创建自定义http引擎
		myhttp.addBodyParam("isOpen",isOpen);
		myhttp.addBodyParam("beginTime","0");
		// endTime is the playback length in whole seconds: 65432 ms becomes "65".
		myhttp.addBodyParam("endTime",""+player.getDuration()/1000);
		myhttp.addBodyParam("score",""+score);
		myhttp.addBodyParam("readtextId",readtextId);
		// The homework id is sent only for homework recitations. Its presence also decides where
		// success navigates.
		if(!TextUtils.isEmpty(homeworkId))myhttp.addBodyParam("homeworkId", homeworkId);
		myhttp.addBodyParam("worksType","2");
		myhttp.addImageRequestParams("fileData",new File(FileUtil.getReciteRecordDir()+"reciteCompose.mp3"),"audio/mpeg");
		myhttp.send(HttpRequest.HttpMethod.POST,RequstManagerWrapper.submitRecordingFile(),new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String msg) {
				dialog.dismiss();
				publish_layout.setEnabled(true);
				JsonObject response = JsonObject.parse(msg);
				// Only a data.result of "1" counts as success, which marks the recording as
				// uploaded and reads the new record id.
				if (response.getJsonObject("data").getString("result").equals("1")) {
					isUploaded=true;
					MToast.toast(activity, "上传成功");
					final String reciteId=response.getJsonObject("data").getString("id");
					// Homework uploads broadcast a homework publish, open the homework detail and
					// close the preparation screen. Other uploads open the public detail or the
					// user's own works list, depending on isOpen.
					if(!TextUtils.isEmpty(homeworkId)){
						CommonUtil.sendPublishHomeworkBoardcast(activity);
						HomeworkDetailActivity.showPage(activity,reciteId,false);
						AppManager.getAppManager().finishActivity(PrepareReciteReadingActivity.class);
					}else{
						CommonUtil.sendPublishProductBoardcast(activity);
						if(TextUtils.equals("1", isOpen)){
							DetailActivity.showPage(activity, reciteId, true);
						}else{
							MyReadProductionActivity.showPage(activity, 1, MyappInfo.get_LoginInfoData().get_userId());
						}
					}
					activity.finish();
				} else {
					// Any other result leaves the recording unpublished so the user can try again.
					isUploaded=false;
					MToast.toast(activity, "上传失败");
				}
			}

			@Override
			public void fail(int code, String msg) {
				publish_layout.setEnabled(true);
				dialog.dismiss();
				MToast.toast(activity, msg);
				isUploaded=false;
			}
		});
	}
	
	/**
	 *  采用Dangerous权限采用动态授权动态获取权限
	 */
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	public void grant(){
		String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"};
		// Both storage and recording permissions are needed before the article loads.
		if (checkPermissionAllGranted(permission)) {
			initData();
		} else {
			ActivityCompat.requestPermissions(this,permission,MY_PERMISSION_REQUEST_CODE);
		}
	}
	private boolean checkPermissionAllGranted(String[] permissions) {
		for (String permission : permissions) {
			// Returns false on the first permission not granted.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSION_REQUEST_CODE) {
			boolean isAllGranted = true;
			// A single denied result blocks loading. An empty results array leaves isAllGranted
			// true, so loading starts.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			if (isAllGranted) {
				initData();
			} else {
				// Instead of loading, the user is offered a shortcut to this app's settings page.
				openAppDetails();
			}
		}
	}
	private void openAppDetails() {
		final CustomDialog dialog=new CustomDialog(this, R.style.MyDialogStyle);
		dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
		dialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Opens the details page for this package in a new task that is kept out of
				// history.
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Aborts the current recognition and clears the recording flags. No line result is produced,
	 * so index stays on the same line.
	 */
	public void cancel(){
		MToast.toast(this, "来电中断");
		isRecording=false;
		isLating=false;
		mIat.cancel();
	}
}
