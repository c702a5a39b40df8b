/*
 * Shows the result screen after a reading has been scored. Rolling digits settle on the total,
 * four bars grow to the sub-scores, and the composed recording replays with scrolling text, a
 * rotating image banner and optional background music from a bound MyService. Callers pass
 * everything through start(), and onCreate reads those extras before building views; initViews
 * must run before initData, showScore and addCover because they use the views it looks up. One
 * main-thread Handler carries timed UI work and numbered messages, including the delayed upload
 * after the WAV is converted to MP3 on a worker thread. isUploaded decides whether leaving asks
 * for confirmation.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.media.Player2;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.service.MyService;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.SmallScrollTextView;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 功能：阅读评分
 */
public class ReadingScoreActivity extends MybaseActivity {
	/**
	 * Alias for this, so lambdas and anonymous listeners can reach the activity without qualified
	 * this.
	 */
	private ReadingScoreActivity activity;
	/**
	 * Second MediaPlayer opened on the same WAV only to read its duration, for the total time
	 * label, the banner interval and the upload's endTime.
	 */
	private MediaPlayer tempPlayer = new MediaPlayer();
	private Player2 player;
	private ImageView ivPlay;// 播放按钮
	private TextView current_time_textview, total_time_textview;
	private LinearLayout llScroll;
	private LinearLayout llScore;
	private TextView oldBGMView;
	private LinearLayout bgm_layout;
	private View rootView;
	/**
	 * URL of the chosen background track; case 5 of the handler pauses and rewinds the music only
	 * when this is non-empty.
	 */
	private String voicePath;
	private TextView tvScore1, tvScore2, tvScore3, tvScore4, tvRank;

	private ConvenientBanner iv_cover;

	private String lrcPath;
	private MyLrcView2 lrc_view;
	private ArrayList<VoiceData> voices;
	private ArrayList<ObjectData> illustrations;

	private String readtextId;
	private String homeworkId;
	/**
	 * Sub-scores that the bars animate towards; all default to 0 when an extra is missing.
	 */
	private float rhythm_score, fluency_score, tone_score, integrity_score;
	/**
	 * Total score, split into four digits by showScore and also sent to the ranking and upload
	 * requests.
	 */
	private float score;
	private String name;

	/** 发布 */
	private TextView publish_textview;
	/** 重新录制 */
	private TextView rerecord_textview;

	/**
	 * Overload without a homework: it passes "" as homeworkId, which TextUtils.isEmpty treats as
	 * absent, so publishing will first ask whether to make the work public.
	 */
	public static void start(Context activity, String name, String readtextId, ArrayList<VoiceData> voices, ArrayList<ObjectData> illustrations,
			float score_total, float rhythm_score, float fluency_score, float integrity_score, float tone_score, String lrcPath) {
		start(activity, name, readtextId, "", voices, illustrations, score_total, rhythm_score, fluency_score, integrity_score, tone_score, lrcPath);
	}

	/**
	 * Packs every argument into extras whose keys must match the ones onCreate reads; the two
	 * lists travel as Serializable extras.
	 */
	public static void start(Context activity, String name, String readtextId, String homeworkId, ArrayList<VoiceData> voices, ArrayList<ObjectData> illustrations,
			float score_total, float rhythm_score, float fluency_score, float integrity_score, float tone_score, String lrcPath) {
		Intent intent = new Intent(activity, ReadingScoreActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("readtextId", readtextId);
		intent.putExtra("homeworkId", homeworkId);
		intent.putExtra("voices", voices);
		intent.putExtra("illustrations", illustrations);
		intent.putExtra("totalScore", score_total);
		intent.putExtra("rhythmScore", rhythm_score);
		intent.putExtra("fluencyScore", fluency_score);
		intent.putExtra("integrityScore", integrity_score);
		intent.putExtra("toneScore", tone_score);
		intent.putExtra("lrcPath", lrcPath);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Extras are read before initViews because initViews calls initBGM(voices) and later steps
		// need the scores, paths and lists.
		super.onCreate(arg0);
		activity = this;
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		readtextId = intent.getStringExtra("readtextId");
		homeworkId = intent.getStringExtra("homeworkId");
		voices = (ArrayList<VoiceData>) intent.getSerializableExtra("voices");
		illustrations = (ArrayList<ObjectData>) intent.getSerializableExtra("illustrations");
		fluency_score = intent.getFloatExtra("fluencyScore", 0f);
		tone_score = intent.getFloatExtra("toneScore", 0f);
		integrity_score = intent.getFloatExtra("integrityScore", 0f);
		rhythm_score = intent.getFloatExtra("rhythmScore", 0f);
		score = intent.getFloatExtra("totalScore", 0f);
		lrcPath = intent.getStringExtra("lrcPath");
		// Inflated into the base activity's content group without attaching; setMyContentView then
		// installs it.
		rootView = mInflater.inflate(R.layout.activity_reading_score, getContentGroup(), false);
		setMyContentView(rootView);
		// Binding is asynchronous, so msgService stays null until the connection callback fires;
		// each background-music call below checks for null first and does nothing until then.
		bindService();
		initViews();
		initData();
		showScore();
		addCover();
	}

	@Override
	protected void initViews() {
		setTitleStr("趣味评测");
		// Back arrow behaves like the hardware back key: unsaved work prompts first, otherwise
		// this screen and the recording screen are both closed.
		setLeftButton(R.layout.fh41_backbutton, v -> {
			if (!isUploaded) {
				showNosaveDialog();
			} else {
				activity.finish();
				AppManager.getAppManager().finishActivity(ReadingRecordActivity.class);
			}
		});
		add_illustration_layout = (LinearLayout) rootView.findViewById(R.id.add_illustration_layout);
		// Opens the illustration editor; its result comes back through onActivityResult with codes
		// 145/146.
		add_illustration_layout.setOnClickListener(v -> {
			EditIllustrationActivity.start(activity, illustrations, 9, 0);
		});
		iv_cover = (ConvenientBanner) rootView.findViewById(R.id.iv_cover);
		// 点击切换播放控件的显示
		iv_cover.setOnClickListener(v -> {
			// Cancelling the pending hide before reposting means only the latest tap's 3-second
			// timer can hide the controls.
			handler.removeCallbacks(hiddenRunnable);
			if (seekbar_layout.getVisibility() == View.GONE) {
				seekbar_layout.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
			} else {
				seekbar_layout.setVisibility(View.GONE);
				ivPlay.setVisibility(View.GONE);
			}
			handler.postDelayed(hiddenRunnable, 3000);
		});
		lrc_view = (MyLrcView2) findViewById(R.id.lrc_view);
		// Shadow radius 2, offset 3,3 with black shadow; the other two colours are passed through
		// to MyLrcView2 as given.
		lrc_view.setShadowLayer(2, 3, 3, 0xff000000, 0x00000000, 0xffffffff);// 颜色阴影
		loading_article_alert_textview = (TextView) findViewById(R.id.loading_article_alert_textview);
		current_time_textview = (TextView) rootView.findViewById(R.id.current_time_textview);
		total_time_textview = (TextView) rootView.findViewById(R.id.total_time_textview);
		stvScore1 = (SmallScrollTextView) rootView.findViewById(R.id.stv_score_1);
		stvScore2 = (SmallScrollTextView) rootView.findViewById(R.id.stv_score_2);
		stvScore3 = (SmallScrollTextView) rootView.findViewById(R.id.stv_score_3);
		stvScore4 = (SmallScrollTextView) rootView.findViewById(R.id.stv_score_4);
		tvScore1 = (TextView) rootView.findViewById(R.id.tv_score_1);
		tvScore2 = (TextView) rootView.findViewById(R.id.tv_score_2);
		tvScore3 = (TextView) rootView.findViewById(R.id.tv_score_3);
		tvScore4 = (TextView) rootView.findViewById(R.id.tv_score_4);

		llScore = (LinearLayout) rootView.findViewById(R.id.ll_score);
		llScroll = (LinearLayout) rootView.findViewById(R.id.ll_scroll);
		tvRank = (TextView) rootView.findViewById(R.id.tv_rank);
		bgm_layout = (LinearLayout) rootView.findViewById(R.id.bgm_layout);
		columnar_layout = (LinearLayout) rootView.findViewById(R.id.columnar_layout);
		ivPlay = (ImageView) rootView.findViewById(R.id.iv_play);
		publish_textview = (TextView) rootView.findViewById(R.id.publish_textview);
		rerecord_textview = (TextView) rootView.findViewById(R.id.rerecord_textview);
		seekbar_layout = (LinearLayout) rootView.findViewById(R.id.seekbar_layout);
		seek_bar = (SeekBar) rootView.findViewById(R.id.seek_bar);
		// 柱状图
		rhythm_view = rootView.findViewById(R.id.rhythm_view);
		tone_view = rootView.findViewById(R.id.tone_view);
		fluency_view = rootView.findViewById(R.id.fluency_view);
		integrity_view = rootView.findViewById(R.id.integrity_view);
		rhythm_textview = (TextView) rootView.findViewById(R.id.rhythm_textview);
		tone_textview = (TextView) rootView.findViewById(R.id.tone_textview);
		fluency_textview = (TextView) rootView.findViewById(R.id.fluency_textview);
		integrity_textview = (TextView) rootView.findViewById(R.id.integrity_textview);
		ivPlay.setOnClickListener(v -> {
			// Playing branch: show the play icon, keep the controls visible for 3 s, then pause
			// both the recording and the background track so they stay in step.
			if (player.isPlaying()) {
				handler.removeCallbacks(hiddenRunnable);
				ivPlay.setImageResource(R.drawable.icon_score_play);
				seekbar_layout.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
				handler.postDelayed(hiddenRunnable, 3000);

				player.onPause();
				// 音频
				if (msgService != null) {
					msgService.pausemusic();
				}
			} else {
				handler.removeCallbacks(hiddenRunnable);
				ivPlay.setImageResource(R.drawable.icon_score_stop);
				ivPlay.setVisibility(View.GONE);
				handler.postDelayed(hiddenRunnable, 3000);

				// A player that has already been initialised is resumed from where it paused;
				// otherwise onStart begins playback from the beginning.
				if (player != null && player.isInit) {
					player.onResume();
				} else {
					player.onStart();
				}
				// 音频
				if (msgService != null) {
					msgService.resumemusic();
				}
			}
		});
		/** 发布: 有homeworkId则直接公开发布，否则先询问是否公开 */
		publish_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isUploaded blocks a second publish once the server has accepted the work; it is
				// reset to false on any upload failure.
				if (isUploaded) {
					MToast.toast(activity, "已发布或保存");
					return;
				}
				if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
					MToast.toast(activity, "录音发布失败");
					return;
				}
				// Work tied to a homework is always published as public (isOpen "1") without
				// asking; free reading asks via alertOpen.
				if (TextUtils.isEmpty(homeworkId)) {
					alertOpen();
				} else {
					isOpen = "1";
					showPublishDialog();
					publishOrSave();
				}
			}
		});

		rerecord_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation before discarding: the positive button stops playback and music,
				// closes this screen and asks the recording screen underneath to start again.
				final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
				dialog.setPositiveButton("重新录制", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The player is stopped and nulled here so that onDestroy, which checks
						// for null, does not stop it a second time.
						if (player != null) {
							player.onStop();
							player = null;
						}
						handler.removeMessages(0);
						if (msgService != null) {
							msgService.stopmusic();
						}

						// The rerecord() call below only happens when the activity just under this
						// one in AppManager's stack is a ReadingRecordActivity.
						activity.finish();
						// 重新录制
						if (AppManager.getAppManager().secondLastActivity() instanceof ReadingRecordActivity) {
							((ReadingRecordActivity) AppManager.getAppManager().secondLastActivity()).rerecord();
						}
					}
				});
				dialog.show();
			}
		});
		initBGM(voices);
	}

	@Override
	protected void initData() {
		// The player gets the shared handler, the seek bar and the lyric view so that it can drive
		// progress and text while playing; the play type "2" and lyric mode "1" are passed through
		// unchanged.
		player = new Player2(activity);
		player.setHandler(handler);
		player.setPlayType("2");
		player.setSeekBar(seek_bar);
		player.setLrcView(lrc_view, "1");
		ivPlay.setImageResource(R.drawable.icon_score_stop);
		// Always replays the fixed readCompose.wav in the record directory; publishOrSave converts
		// the same file to readCompose.mp3.
		String voiceUrl = FileUtil.getReadRecordDir() + "readCompose.wav";
		player.setUrl(voiceUrl, "");
		lrc_view.loadLrcByPath(lrcPath);
		// Controls auto-hide 3 s after the screen opens, matching every later interaction.
		handler.postDelayed(hiddenRunnable, 3000);

		// Preparing synchronously blocks the main thread until the file is read; an IOException is
		// only printed, and getDuration is still called afterwards.
		try {
			tempPlayer.setDataSource(voiceUrl);
			tempPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int duration = tempPlayer.getDuration();
		int position = duration / 1000;
		int second = position % 60;
		int minute = position / 60;
		// 计算每张图片停留时间
		if (illustrations != null && illustrations.size() > 0) {
			// Spreads the recording evenly over the pictures, e.g. 30 s and 4 illustrations gives
			// 30*1000/4 = 7500 ms per picture. Otherwise interval keeps its default of 3000.
			interval = position * 1000 / illustrations.size();
		}
		// Auto-turning only starts when the illustration string list holds more than one entry;
		// addCover fills that list and starts its own 5000 ms turning.
		if (illustration.size() > 1) {
			iv_cover.startTurning(interval);
		}
		// Formats whole seconds as zero-padded mm:ss, e.g. 125300 ms gives 125 s, which is 2 min 5
		// s, shown as "02:05".
		String totalTime = new StringBuilder().append(minute > 9 ? minute + "" : "0" + minute).append(":").append(second > 9 ? second + "" : "0" + second).toString();
		total_time_textview.setText(totalTime);
	}

	/** 柱状图 */
	private View fluency_view, integrity_view, rhythm_view, tone_view;
	private TextView rhythm_textview, tone_textview, fluency_textview, integrity_textview;

	private void showScore() {
		// NaN would otherwise turn into 0 at the int cast anyway, but the raw value is also sent
		// to the ranking and upload requests, so it is normalised here first.
		if (Float.isNaN(score)) {
			score = 0;
		}
		// Score times 100 is split into tens, units, tenths and hundredths, e.g. 92.5 gives 9250
		// and the digits 9, 2, 5, 0. Four fields cover 0 to 99.99; the cast truncates rather than
		// rounds.
		int scoreInt = (int) (score * 100);
		int score1 = scoreInt / 1000;
		scoreInt -= score1 * 1000;
		int score2 = scoreInt / 100;
		scoreInt -= score2 * 100;
		int score3 = scoreInt / 10;
		scoreInt -= score3 * 10;
		int score4 = scoreInt / 1;
		// The rolling-digit layer spins for 3 s, then stopScrollRunnable swaps it for the static
		// digits set just below.
		llScroll.setVisibility(View.VISIBLE);
		stvScore1.startScroll();
		stvScore2.startScroll();
		stvScore3.startScroll();
		stvScore4.startScroll();
		handler.postDelayed(stopScrollRunnable, 3000);

		tvScore1.setText("" + score1);
		tvScore2.setText("" + score2);
		tvScore3.setText("" + score3);
		tvScore4.setText("" + score4);
		// Ranking is fetched asynchronously; tvRank only becomes visible when the response
		// arrives.
		getReadRankingByScore();
		columnar_layout.setVisibility(View.VISIBLE);

		// 重置
		rhythm_textview.setText(0 + "分");
		tone_textview.setText(0 + "分");
		fluency_textview.setText(0 + "分");
		integrity_textview.setText(0 + "分");

		// Each bar starts 20dp wide and 0 px tall, pinned bottom-centre, so scoreRunnable can grow
		// it upwards from nothing; the labels above were reset to 0 for the same reason.
		RelativeLayout.LayoutParams rhythmParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
		rhythmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rhythmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rhythm_view.setLayoutParams(rhythmParams);

		RelativeLayout.LayoutParams toneParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
		toneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tone_view.setLayoutParams(toneParams);

		RelativeLayout.LayoutParams fluencyParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
		fluencyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fluencyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fluency_view.setLayoutParams(fluencyParams);

		RelativeLayout.LayoutParams integrityParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
		integrityParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		integrityParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		integrity_view.setLayoutParams(integrityParams);
		columnar_layout.setVisibility(View.VISIBLE);

		// 每次增高2像素时分数的增量
		slice = 50f / AppTools.dip2px(activity, 110);
		MyLog.i("zhlzhl", "slice = " + slice);
		// With slice = 50 / px(110dp), every tick adds 2 px and slice points, so 110dp of bar
		// height stands for 25 points. At density 2, slice ≈ 0.227, and a sub-score of 20 takes
		// about 88 ticks, or 176 px.
		tempRhythm = 0;
		tempTone = 0;
		tempFluency = 0;
		tempIntegrity = 0;
		tempTotal = 0;
		// Starts the bar animation; scoreRunnable reposts itself until every bar has reached its
		// score.
		handler.post(scoreRunnable);
	}

	private PublishDialog publishDialog;

	/** 显示“发布作品弹框” */
	private void showPublishDialog() {
		// A new dialog is created each time, and the upload callbacks dismiss whichever one is
		// stored here; outside touches cannot close it.
		publishDialog = new PublishDialog(activity, R.style.MyDialogStyle);
		publishDialog.setCanceledOnTouchOutside(false);
		// Only the private case replaces the dialog's own default text.
		if (TextUtils.equals(isOpen, "0")) {
			publishDialog.setText("正在发布，请稍候...");
		}
		publishDialog.show();
	}

	/**
	 * 将录音转换为mp3，稍后发送上传消息
	 */
	private void publishOrSave() {
		// The MP3 conversion runs on a worker thread to keep the UI responsive. It then posts
		// message 8, so upload() runs on the main thread 3 s later, after convertmp3 has returned.
		new Thread() {
			@Override
			public void run() {
				super.run();
				new Converter().convertmp3(FileUtil.getReadRecordDir() + "readCompose.wav", FileUtil.getReadRecordDir() + "readCompose.mp3");
				handler.sendEmptyMessageDelayed(8, 3000);
			}
		}.start();
	}

	/** 上传转换后的作品 */
	private void upload() {
		// Multipart POST with an 80000 ms timeout. endTime is the recording length in whole
		// seconds. evaluationMethod is 1 when the screen underneath is the recording screen and 2
		// otherwise.
		MyHttpUtils utils = new MyHttpUtils(80000);// 设置超时时间
		utils.addBodyParam("isOpen", isOpen);// 是否公开(1 true,0 false)
		utils.addBodyParam("beginTime", "0");
		utils.addBodyParam("endTime", "" + tempPlayer.getDuration() / 1000);
		utils.addBodyParam("score", "" + score);
		utils.addBodyParam("readtextId", readtextId);
		utils.addBodyParam("worksType", "1");
		// 上一个界面是录制页，则是手动录制
		if (AppManager.getAppManager().secondLastActivity() instanceof ReadingRecordActivity) {
			utils.addBodyParam("evaluationMethod", "1");// 评测方式(1手动录制 2正常阅读)
		} else {
			utils.addBodyParam("evaluationMethod", "2");// 评测方式(1手动录制 2正常阅读)
		}
		if (!TextUtils.isEmpty(homeworkId)) {
			utils.addBodyParam("homeworkId", homeworkId);
		}
		if (!TextUtils.isEmpty(backgroundMusicId)) {
			utils.addBodyParam("backgroundMusicId", backgroundMusicId);
		}
		// Each illustration key is prepended with a trailing comma to one of two lists, chosen by
		// isIllustration == "1". Keys a then b therefore give "b,a,", and the substring below
		// drops the last comma to give "b,a".
		if (illustrations != null && illustrations.size() > 0) {
			String ablumPicIds = "";// 封面ids
			String illustrationIds = "";// 插图ids

			for (ObjectData data : illustrations) {
				MyLog.i("zhlzhl", data.key + ", " + data.value + ", " + data.isIllustration);
				if (TextUtils.equals("1", data.isIllustration)) {
					illustrationIds = data.key + "," + illustrationIds;
				} else {
					ablumPicIds = data.key + "," + ablumPicIds;
				}
			}
			MyLog.i("zhlzhl", "illustrationIds = " + illustrationIds);
			MyLog.i("zhlzhl", "ablumPicIds = " + ablumPicIds);
			if (ablumPicIds.length() > 0) {
				utils.addBodyParam("ablumPicIds", ablumPicIds.substring(0, ablumPicIds.length() - 1));
			}
			if (!TextUtils.isEmpty(illustrationIds)) {
				utils.addBodyParam("illustrationIds", illustrationIds.substring(0, illustrationIds.length() - 1));
			}
		}
		// The converted MP3 is attached as the fileData part with type audio/mpeg.
		utils.addImageRequestParams("fileData", new File(FileUtil.getReadRecordDir() + "readCompose.mp3"), "audio/mpeg");
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.submitRecordingFile(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String jsonStr) {
				publishDialog.dismiss();
				JsonObject jsobj = JsonObject.parse(jsonStr);
				// Only data.result equal to "1" counts as success; any other value re-enables
				// publishing and shows a failure toast.
				if (jsobj.getJsonObject("data").getString("result").equals("1")) {
					isUploaded = true;
					MToast.toast(activity, "上传成功");
					// Homework uploads notify listeners and open the homework answer. Public free
					// readings open the work's detail page, and private ones open the user's own
					// works list.
					if (!TextUtils.isEmpty(homeworkId)) {
						CommonUtil.sendPublishHomeworkBoardcast(activity);
						String answerId = jsobj.getJsonObject("data").getString("id");
						HomeworkDetailActivity.showPage(activity, answerId, false);
						AppManager.getAppManager().finishActivity(PrepareGeneralReadingActivity.class);
					} else {
						CommonUtil.sendPublishProductBoardcast(activity);
						if (isOpen.equals("1")) {
							String answerId = jsobj.getJsonObject("data").getString("id");
							DetailActivity.showPage(activity, answerId, true);
						} else {
							MyReadProductionActivity.showPage(activity, 1, MyappInfo.get_LoginInfoData().get_userId());
						}
					}
					// After success, this screen and the recording screen are both closed, so back
					// does not return to the unsaved flow.
					activity.finish();
					AppManager.getAppManager().finishActivity(ReadingRecordActivity.class);
				} else {
					publish_textview.setEnabled(true);
					isUploaded = false;
					MToast.toast(activity, "上传失败");
				}
			}

			@Override
			public void fail(int error, String msg) {
				publishDialog.dismiss();
				publish_textview.setEnabled(true);
				MToast.toast(activity, msg);
				isUploaded = false;
			}
		});
	}

	private AlertDialog nosaveDialog;

	/** 显示“放弃录音弹框” */
	private void showNosaveDialog() {
		// Built from the shared dialog layout: its text asks to confirm leaving unsaved, confirm
		// closes this screen and the recording screen, and only the close button keeps the user
		// here.
		nosaveDialog = new AlertDialog.Builder(activity).create();
		nosaveDialog.show();
		// show() has to come first so that the window exists; if there is none, the dialog stays
		// plain and empty.
		if (nosaveDialog.getWindow() == null) {
			return;
		}
		nosaveDialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
		nosaveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = nosaveDialog.getWindow().getAttributes();
		// Dialog width is 70% of the screen width, e.g. 1080 px gives 756 px.
		params.width = nosaveDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
		nosaveDialog.getWindow().setAttributes(params);
		TextView content_textview = (TextView) nosaveDialog.getWindow().findViewById(R.id.content_textview);
		TextView content_textview2 = (TextView) nosaveDialog.getWindow().findViewById(R.id.content_textview2);
		Button ok_button = (Button) nosaveDialog.getWindow().findViewById(R.id.ok_button);
		Button cancel_button = (Button) nosaveDialog.getWindow().findViewById(R.id.cancel_button);
		cancel_button.setVisibility(View.GONE);
		content_textview.setText("报告大王，当前录音还未保存，确认未保存就要退出吗？");
		content_textview2.setVisibility(View.GONE);
		ok_button.setText("确认!");
		ok_button.setOnClickListener(v -> {
			nosaveDialog.dismiss();
			activity.finish();
			AppManager.getAppManager().finishActivity(ReadingRecordActivity.class);
		});
		Button close_button = (Button) nosaveDialog.getWindow().findViewById(R.id.close_button);
		close_button.setOnClickListener(v -> {
			nosaveDialog.dismiss();
		});
	}

	private Dialog openDialog;
	/**
	 * Visibility flag sent as the isOpen upload parameter: "1" public, "0" private; null until a
	 * choice is made.
	 */
	private String isOpen = null;

	/** 弹框：是否公开作品 */
	private void alertOpen() {
		// Same layout as the unsaved dialog. Both choice buttons set isOpen, show the progress
		// dialog and start conversion and upload; close does neither.
		openDialog = new AlertDialog.Builder(activity).create();
		openDialog.show();
		if (openDialog.getWindow() == null) {
			return;
		}
		openDialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
		openDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = openDialog.getWindow().getAttributes();
		params.width = openDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
		openDialog.getWindow().setAttributes(params);
		TextView content_textview = (TextView) openDialog.getWindow().findViewById(R.id.content_textview);
		TextView content_textview2 = (TextView) openDialog.getWindow().findViewById(R.id.content_textview2);
		Button ok_button = (Button) openDialog.getWindow().findViewById(R.id.ok_button);
		Button cancel_button = (Button) openDialog.getWindow().findViewById(R.id.cancel_button);
		content_textview.setText("您是否公开您的作品？公开后所有人可见。");
		content_textview2.setVisibility(View.GONE);
		ok_button.setText("公开作品");
		// The flag is set before showPublishDialog, which reads it to pick its text.
		ok_button.setOnClickListener(v -> {
			isOpen = "1";
			showPublishDialog();
			publishOrSave();
			if (openDialog != null && openDialog.isShowing()) {
				openDialog.dismiss();
			}

		});
		cancel_button.setText("暂不公开");
		cancel_button.setOnClickListener(v -> {
			isOpen = "0";
			showPublishDialog();
			publishOrSave();
			if (openDialog != null && openDialog.isShowing()) {
				openDialog.dismiss();
			}
		});
		Button close_button = (Button) openDialog.getWindow().findViewById(R.id.close_button);
		close_button.setOnClickListener(v -> {
			openDialog.dismiss();
		});

	}

	SmallScrollTextView stvScore1, stvScore2, stvScore3, stvScore4;

	/**
	 * Runs 3 s after showScore. INVISIBLE rather than GONE keeps the rolling layer's space while
	 * the static digits appear.
	 */
	Runnable stopScrollRunnable = new Runnable() {
		@Override
		public void run() {
			stvScore1.stopScroll();
			stvScore2.stopScroll();
			stvScore3.stopScroll();
			stvScore4.stopScroll();
			llScroll.setVisibility(View.INVISIBLE);
			llScore.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Bar labels always show two decimals, e.g. 12.3 becomes "12.30".
	 */
	DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
	private float slice;
	/**
	 * Animated values that climb towards the real sub-scores; showScore resets them to 0 before
	 * each run.
	 */
	float tempRhythm = 0, tempTone = 0, tempFluency = 0, tempIntegrity = 0, tempTotal = 0;
	private SeekBar seek_bar;
	private LinearLayout columnar_layout;
	private TextView loading_article_alert_textview;
	private LinearLayout seekbar_layout, add_illustration_layout;
	private Runnable scoreRunnable = new Runnable() {
		@Override
		public void run() {
			// Keeps ticking while any bar is still short. A bar that is within one slice of its
			// target snaps its value to the target without growing further, so each tick either
			// adds exactly 2 px or stops that bar.
			if (tempRhythm < rhythm_score || tempTone < tone_score || tempFluency < fluency_score || tempIntegrity < integrity_score) {
				// 节奏度
				if (tempRhythm + slice < rhythm_score) {
					tempRhythm += slice;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rhythm_view.getLayoutParams();
					params.height += 2;
					rhythm_view.setLayoutParams(params);
				} else {
					tempRhythm = rhythm_score;
				}
				// 语气
				if (tempTone + slice < tone_score) {
					tempTone += slice;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tone_view.getLayoutParams();
					params.height += 2;
					tone_view.setLayoutParams(params);
				} else {
					tempTone = tone_score;
				}
				// 流畅度
				if (tempFluency + slice < fluency_score) {
					tempFluency += slice;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fluency_view.getLayoutParams();
					params.height += 2;
					fluency_view.setLayoutParams(params);
				} else {
					tempFluency = fluency_score;
				}
				// 完整度
				if (tempIntegrity + slice < integrity_score) {
					tempIntegrity += slice;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) integrity_view.getLayoutParams();
					params.height += 2;
					integrity_view.setLayoutParams(params);
				} else {
					tempIntegrity = integrity_score;
				}
				// 综合
				tempTotal = tempIntegrity + tempFluency + tempTone + tempRhythm;
				// Labels are refreshed every tick, so they count up with the bars and end on the
				// exact scores.
				rhythm_textview.setText(df.format(tempRhythm) + "分");
				tone_textview.setText(df.format(tempTone) + "分");
				fluency_textview.setText(df.format(tempFluency) + "分");
				integrity_textview.setText(df.format(tempIntegrity) + "分");
				// post without delay queues the next tick behind pending UI work, so the animation
				// speed depends on how fast the main thread cycles.
				handler.post(scoreRunnable);
			}
		}
	};

	/**
	 * Runs on the main thread. Only code 8 is sent from this class; the handler is also given to
	 * Player2 in initData, so the player can post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 1 to 3 switch between a loading notice, a load-failure notice that retries
			// loadLrcByPath on tap, and the lyric view itself.
			case 1:
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("别急，正在加载文章内容......");
				break;
			case 2:
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("文章内容加载失败，点击重试");
				loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lrc_view.loadLrcByPath(lrcPath);
					}
				});
				break;
			case 3:
				loading_article_alert_textview.setVisibility(View.GONE);
				lrc_view.setVisibility(View.VISIBLE);
				break;
			// Playback-finished state: first picture, banner stopped, play icon shown, music
			// paused and rewound, time reset, and the controls kept visible with no auto-hide
			// pending.
			case 5:
				iv_cover.setcurrentitem(0);
				iv_cover.stopTurning();
				ivPlay.setImageResource(R.drawable.icon_score_play);
				// The music is only rewound when a track was chosen, so a replay starts it from
				// the beginning.
				if (!TextUtils.isEmpty(voicePath) && msgService != null) {
					msgService.pausemusic();
					msgService.seekTo(0);
				}
				current_time_textview.setText("00:00");
				handler.removeCallbacks(hiddenRunnable);
				ivPlay.setVisibility(View.VISIBLE);
				seekbar_layout.setVisibility(View.VISIBLE);
				break;
			// Playback-started state: restarts the music if it is not already playing and
			// schedules the usual 3 s auto-hide.
			case 6:
				iv_cover.setcurrentitem(0);
				ivPlay.setImageResource(R.drawable.icon_score_stop);
				if (msgService != null && !msgService.isPlaying()) {
					msgService.resumemusic();
				}
				handler.removeCallbacks(hiddenRunnable);
				handler.postDelayed(hiddenRunnable, 3000);
				break;
			case 7:
				// arg1 carries the position in milliseconds, shown as mm:ss, e.g. 75000 ms gives
				// "01:15".
				int position = msg.arg1 / 1000;
				int second = position % 60;
				int minute = position / 60;
				String currentTime = new StringBuilder().append(minute > 9 ? minute + "" : "0" + minute).append(":").append(second > 9 ? second + "" : "0" + second).toString();
				current_time_textview.setText(currentTime);
				break;
			// Posted by publishOrSave 3 s after the MP3 conversion.
			case 8:
				upload();
				break;
			// Restarts the banner at the per-picture interval computed in initData.
			case 9:
				iv_cover.startTurning(interval);
				break;
			}
		}
	};

	/** 根据分数获取排名 */
	private void getReadRankingByScore() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("readtextId", readtextId);
		httpUtils.addBodyParam("score", score + "");
		// On success, the server's data.message text is shown as-is in tvRank; on failure, only a
		// toast appears and tvRank stays hidden.
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getReadRankingByScore(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String jsonStr) {
				JsonObject obj = JsonObject.parse(jsonStr);
				String message = obj.getJsonObject("data").getString("message");
				tvRank.setText(message);
				tvRank.setVisibility(View.VISIBLE);
			}

			@Override
			public void fail(int error, String msg) {
				MToast.toast(activity, "获取排名失败");
			}
		});
	}

	private AlertDialog loadingDialog;
	private int bgmIndex = 0;
	private String backgroundMusicId;
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MyService.MsgBinder servicer = (MyService.MsgBinder) service;
			// The binder hands back the service instance directly, so msgService is usable from
			// the main thread from here on.
			msgService = servicer.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private MyService msgService;
	/** viewpager切换时间 */
	private int interval = 3000;

	private void initBGM(final ArrayList<VoiceData> voices) {
		// With no tracks, the whole music row is hidden.
		if (voices == null || voices.size() == 0) {
			bgm_layout.setVisibility(View.GONE);
			return;
		}
		bgm_layout.removeAllViews();
		// Item width is 2/9 of the screen width minus five 15dp margins, e.g. 1080 px at density 3
		// gives (1080 − 225) * 2 / 9 = 190 px.
		int itemWidth = (screenWidth - AppTools.dip2px(activity, 15) * 5) * 2 / 9;
		MyLog.i("zhl", "itemWidth = " + itemWidth);
		final int margin = AppTools.dip2px(activity, 15);
		MyLog.i("zhl", "计算之后的itemWidth = " + itemWidth);
		MyLog.i("zhl", "margin = " + margin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		for (int i = 0; i < voices.size(); i++) {
			VoiceData voice = voices.get(i);
			final TextView item = new TextView(activity);
			item.setPadding(AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 3), AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 3));
			item.setGravity(Gravity.CENTER);
			item.setLines(1);
			item.setTextSize(12);
			item.setText(voice.name);
			// bgmIndex starts at 0, so the first item is drawn as selected and oldBGMView always
			// holds a view before any click.
			if (bgmIndex == i) {
				item.setBackgroundResource(R.drawable.yellow_gradient_corners_20_bg);
				item.setTextColor(0xffffffff);
				oldBGMView = item;
			} else {
				item.setBackgroundResource(R.drawable.yellow_gradient_line_corners_20_bg);
				item.setTextColor(0xfffeb11c);
			}
			final int temp = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the item that is already selected does nothing; otherwise the
					// highlight moves and the selection and backgroundMusicId are updated.
					if (temp != bgmIndex) {
						item.setBackgroundResource(R.drawable.yellow_gradient_corners_20_bg);
						item.setTextColor(0xffffffff);
						oldBGMView.setBackgroundResource(R.drawable.yellow_gradient_line_corners_20_bg);
						oldBGMView.setTextColor(0xfffeb11c);
						bgmIndex = temp;
						oldBGMView = item;
						voicePath = voice.voice_url;
						backgroundMusicId = voice.id;
						// Item 0, or any item with an empty id, means no background music: the
						// else branch only logs an event and stops the music.
						if (!TextUtils.isEmpty(voice.id) && temp != 0) {
							if (AppTools.isLogin()) {
								if (TextUtils.equals(voice.name, "轻快")) {
									MobclickAgent.onEvent(activity, "Brisk");
								} else if (TextUtils.equals(voice.name, "自然")) {
									MobclickAgent.onEvent(activity, "natural");
								} else if (TextUtils.equals(voice.name, "古典")) {
									MobclickAgent.onEvent(activity, "classical");
								}
							}
							if (msgService != null) {
								msgService.stopmusic();
							}
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// Tracks are cached under pati/voice/. The file name is the URL part
							// after the last "/" up to the index that FileUtil.getUrlSpitEnd
							// returns.
							String sdCardPath = FileUtil.getFilePath(activity) + "pati/voice/";

							String fileName = voice.voice_url.substring(voice.voice_url.lastIndexOf("/") + 1, FileUtil.getUrlSpitEnd(voice.voice_url));
							String seleFilePath = sdCardPath + fileName;
							// 已下载则直接播放，否则先下载
							if (new File(seleFilePath).exists()) {
								// A cached file plays at once; otherwise the service downloads it
								// first and the listener below drives a blocking loading dialog.
								if (msgService != null) {
									msgService.playmusic(seleFilePath);
								}
							} else {
								if (msgService != null) {
									/** 音乐下载设置 */
									msgService.setOnDownloadListener(new MyService.OnDownloadListener() {
										@Override
										public void start() {
											AlertDialog.Builder builder = new AlertDialog.Builder(activity);
											loadingDialog = builder.create();
											loadingDialog.show();
											loadingDialog.setCancelable(false);
											loadingDialog.getWindow().setContentView(R.layout.dialog_change_back_music);
											loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
										}

										@Override
										public void success(String path) {
											// The downloaded track only plays if this screen is
											// still on top of AppManager's stack, so a download
											// that finishes late does not start music elsewhere.
											if (AppManager.getAppManager().currentActivity() instanceof ReadingScoreActivity) {
												msgService.playmusic(path);
											}
											loadingDialog.dismiss();
										}

										@Override
										public void fail() {
											loadingDialog.dismiss();
										}

										@Override
										public void progress(int p) {
										}
									});
									// The download goes to the cache folder, so the next selection
									// of the same track finds the file and skips the download.
									msgService.download(voice.voice_url, sdCardPath);
								}
							}
						} else {
							// No-music branch: records the event for logged-in users and stops
							// whatever was playing.
							if (AppTools.isLogin()) {
								MobclickAgent.onEvent(activity, "Soundtrack");
							}
							if (msgService != null) {
								msgService.stopmusic();
							}
						}
					}
				}
			});
			// The last item also gets a right margin so that the row ends with the same 15dp gap
			// it starts with.
			if (i == voices.size() - 1) {
				final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				param.leftMargin = margin;
				param.rightMargin = margin;
				bgm_layout.addView(item, param);
			} else {
				bgm_layout.addView(item, params);
			}
		}
	}

	/**
	 * Set only by a successful upload. It gates publishing again and decides whether back or the
	 * title arrow asks before leaving.
	 */
	private boolean isUploaded = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed while publishing is in progress, closes an open choice dialog
			// first, and otherwise follows the same exit rule as the title bar's back button.
			if (publishDialog != null && publishDialog.isShowing()) {
				return true;
			}
			if (openDialog != null && openDialog.isShowing()) {
				openDialog.dismiss();
				return true;
			}
			if (nosaveDialog != null && nosaveDialog.isShowing()) {
				nosaveDialog.dismiss();
				return true;
			}
			if (!isUploaded) {
				showNosaveDialog();
			} else {
				activity.finish();
				AppManager.getAppManager().finishActivity(ReadingRecordActivity.class);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Pausing when the screen leaves the foreground means playback does not continue unseen;
		// the icon switches to play so a tap resumes.
		if (player != null) {
			player.onPause();
			ivPlay.setImageResource(R.drawable.icon_score_play);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.onStop();
			player = null;
		}
		handler.removeMessages(0);
		if (msgService != null) {
			msgService.stopmusic();
		}
		// Matches bindService in onCreate; the music is stopped just before so it does not outlive
		// this screen.
		activity.unbindService(conn);
		super.onDestroy();
	}

	/**
	 * BIND_AUTO_CREATE creates MyService if it is not running.
	 */
	private void bindService() {
		Intent intent = new Intent(activity, MyService.class);
		activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Value strings taken from illustrations, used as the banner's page data.
	 */
	private ArrayList<String> illustration = new ArrayList<String>();

	/** 添加主图 */
	private void addCover() {
		// The list is cleared and refilled each time, so a call from onActivityResult replaces the
		// pages instead of appending. With no illustrations, the previous list is kept.
		if (illustrations != null && illustrations.size() > 0) {
			if (illustration == null) {
				illustration = new ArrayList<String>();
			}
			illustration.clear();
			for (ObjectData data : illustrations) {
				illustration.add(data.value);
			}
		}
		// Banner spans the full screen width at a fixed 250dp height; tapping a page toggles the
		// playback controls just as tapping the banner does.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, AppTools.dip2px(activity, 250));
		iv_cover.setLayoutParams(params);
		iv_cover.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(position -> {
			handler.removeCallbacks(hiddenRunnable);
			if (seekbar_layout.getVisibility() == View.GONE) {
				seekbar_layout.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
			} else {
				seekbar_layout.setVisibility(View.GONE);
				ivPlay.setVisibility(View.GONE);
			}
			handler.postDelayed(hiddenRunnable, 3000);
		});
		iv_cover.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, illustration);
		iv_cover.setCanLoop(true);
		// Pages loop, and with more than one page they turn every 5000 ms; initData may later
		// restart turning at the interval derived from the audio length.
		if (illustration.size() > 1) {
			iv_cover.startTurning(5000);
		}
	}

	/**
	 * Hides the seek bar and play button together; every interaction reschedules it 3 s ahead.
	 */
	private Runnable hiddenRunnable = new Runnable() {

		@Override
		public void run() {
			if (seekbar_layout.getVisibility() == View.VISIBLE) {
				seekbar_layout.setVisibility(View.GONE);
				ivPlay.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editor's 145/146 pair is handled; the edited list is copied into the existing
		// illustrations object before the banner is rebuilt, so that object stays shared.
		if (requestCode == 145 && resultCode == 146) {
			ArrayList<ObjectData> list = (ArrayList<ObjectData>) data.getSerializableExtra("illustrations");
			illustrations.clear();
			illustrations.addAll(list);
			addCover();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
