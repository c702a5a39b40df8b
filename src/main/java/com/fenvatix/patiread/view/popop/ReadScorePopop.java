/*
 * Shows a popup with a reading score, playback of the recording and publish or save actions. The
 * host calls setScore to roll four digits, request a ranking and unlock publish and save. Both
 * actions convert the recording to MP3 on a background thread, then post a delayed message to the
 * handler, which uploads if the popup is still showing. The server reply decides whether the host
 * closes and which page opens next. Closing before a successful upload asks for confirmation, and
 * onDismiss releases both players and clears all pending handler work.
 */
package com.fenvatix.patiread.view.popop;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.MyselfRecordActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.RecordActivity;
import com.fenvatix.patiread.WelcomeActivity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.RoundProgressBar;
import com.fenvatix.patiread.view.ScrollTextView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

public class ReadScorePopop extends PopupWindow {
	private Context context;
	private View view;
	private ScrollTextView stvScore1;
	private ScrollTextView stvScore2;
	private ScrollTextView stvScore3;
	private ScrollTextView stvScore4;
	private TextView tvScore1;
	private TextView tvScore2;
	private TextView tvScore3;
	private TextView tvScore4;

	/**
	 * player plays the recorded ise.wav, and backPlayer loops the file at voicePath at half
	 * volume. backPlayer is only used when voicePath is non-empty.
	 */
	private MediaPlayer player = new MediaPlayer();
	private MediaPlayer backPlayer = new MediaPlayer();

	private LinearLayout llScore;
	private LinearLayout llScroll;
	private LinearLayout llIse;
	private RoundProgressBar progressBar;

	private String readtextId;
	private String backgroundMusicId;
	private String voicePath;
	private float score;

	private boolean is_show;
	private boolean isEved = false;// 是否已选评好分
	private PublishDialog dialog;

	private LinearLayout mLlRerecord;// 重录
	private LinearLayout mLlsave;// 保存
	private ImageView ivPlay;// 播放按钮
	private ImageView ivPublish;
	private SeekBar seekBar;// 进度条
	private TextView mTvCurrentTime;// 当前时长
	private TextView tvRank;

	/**
	 * Posted 3 s after setScore. It stops the rolling digits and swaps them for the layout holding
	 * the final digit values.
	 */
	Runnable stopScrollRunnable = new Runnable() {

		@Override
		public void run() {
			stvScore1.stopScroll();
			stvScore2.stopScroll();
			stvScore3.stopScroll();
			stvScore4.stopScroll();
			llScroll.setVisibility(View.GONE);
			llScore.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Becomes true only after the server returns result "1". While true, publish and save are
	 * refused and dismiss closes without asking.
	 */
	private boolean isUploaded = false;
	/**
	 * "1" means publish and "0" means save. It is sent as a body param and picks the page opened
	 * after success.
	 */
	private String isOpen = null;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the popup. Any
	 * message, in practice the delayed 0 from publishOrSave, uploads only while the popup is
	 * showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (is_show) {
				upload();
			}
		}
	};
	private String homeworkId;

	public ReadScorePopop(Context context, String readtextId, String homeworkId, String backgroundMusicId,
			String voicePath) {
		this.context = context;
		this.readtextId = readtextId;
		this.backgroundMusicId = backgroundMusicId;
		this.voicePath = voicePath;
		this.homeworkId = homeworkId;
		view = LayoutInflater.from(context).inflate(R.layout.popop_read_score, null);
		setContentView(view);
		setWidth(-1);
		setHeight(-2);
		// Below API 20 the back control is hidden and a translucent background is used. From API
		// 20 up, tapping it asks before discarding the recording.
		if (Build.VERSION.SDK_INT < 20) {
			view.findViewById(R.id.title_leftgroup).setVisibility(View.GONE);
			view.setBackgroundColor(0x80000000);
		} else {
			view.findViewById(R.id.title_leftgroup).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert("您当前的录音还没保存，确认没保存就退出吗？");
				}
			});
		}
		initView();
		initData();
	}

	/**
	 * Scales the score by 100 and splits it into four digits. For example, 87.5 gives 8750, then
	 * 8, 7, 5 and 0. Scores of 100 or more make the first value two digits, for example 10000
	 * gives "10". NaN is shown as 0.
	 */
	public void setScore(float score) {
		if (Float.isNaN(score)) {
			score = 0;
		}
		isEved = true;
		this.score = score;
		int result = (int) (score * 100);
		int result1 = result / 1000;// 1000千位数
		int result2 = (result - result1 * 1000) / 100;// 100百位数
		int result3 = ((result % 1000) - result2 * 100) / 10;// 10十位数
		int result4 = ((result % 1000) % 100) % 10;// 个位数
		llScroll.setVisibility(View.VISIBLE);
		stvScore1.startScroll();
		stvScore2.startScroll();
		stvScore3.startScroll();
		stvScore4.startScroll();
		llIse.setVisibility(View.INVISIBLE);// 当分数计算出来时，隐藏如下内容
		// The digits only scroll for this delay. The final values set below show once
		// stopScrollRunnable swaps the layouts.
		handler.postDelayed(stopScrollRunnable, 3000);
		tvScore1.setText(result1 + "");
		tvScore2.setText(result2 + "");
		tvScore3.setText(result3 + "");
		tvScore4.setText(result4 + "");

		getReadRankingByScore();
	}

	private void initView() {
		stvScore1 = (ScrollTextView) view.findViewById(R.id.stv_score_1);
		stvScore2 = (ScrollTextView) view.findViewById(R.id.stv_score_2);
		stvScore3 = (ScrollTextView) view.findViewById(R.id.stv_score_3);
		stvScore4 = (ScrollTextView) view.findViewById(R.id.stv_score_4);
		tvScore1 = (TextView) view.findViewById(R.id.tv_score_1);
		tvScore2 = (TextView) view.findViewById(R.id.tv_score_2);
		tvScore3 = (TextView) view.findViewById(R.id.tv_score_3);
		tvScore4 = (TextView) view.findViewById(R.id.tv_score_4);
		llScore = (LinearLayout) view.findViewById(R.id.ll_score);
		llScroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
		llIse = (LinearLayout) view.findViewById(R.id.ll_ise);
		progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);
		// 120 is the last value mTimeRunnable reaches, so the ring fills just as the ticking
		// stops.
		progressBar.setMax(120);

		mLlRerecord = (LinearLayout) view.findViewById(R.id.ll_rerecord);
		mLlsave = (LinearLayout) view.findViewById(R.id.ll_save);
		ivPlay = (ImageView) view.findViewById(R.id.iv_play);
		ivPublish = (ImageView) view.findViewById(R.id.iv_publish);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		mTvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);

		ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Playback and the background track are toggled together. mRunnable is posted or
				// removed with them, so the time label only updates while playing.
				if (player.isPlaying()) {
					player.pause();
					handler.removeCallbacks(mRunnable);
					ivPlay.setImageResource(R.drawable.iv_play);
					if (!TextUtils.isEmpty(voicePath)) {
						backPlayer.pause();
					}
				} else {
					player.start();
					handler.post(mRunnable);
					ivPlay.setImageResource(R.drawable.iv_stop);
					if (!TextUtils.isEmpty(voicePath)) {
						backPlayer.start();
					}
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// seekBar's max is the duration in ms, so progress maps straight to a position.
				// Only the recording is moved, and the looping background keeps its place.
				player.seekTo(arg0.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				ivPlay.setImageResource(R.drawable.iv_play);
				handler.removeCallbacks(mRunnable);
				if (!TextUtils.isEmpty(voicePath)) {
					backPlayer.pause();
				}
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				is_show = false;
				// Both players are released here and can't be used afterwards, so every pending
				// callback is dropped, message 0 too, which cancels an upload still waiting on its
				// delay.
				player.release();
				backPlayer.release();
				handler.removeCallbacksAndMessages(null);
			}
		});
		ivPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checked in order: not scored yet, already uploaded, native library failed to
				// load. The first match shows a toast and stops.
				if (!isEved) {
					MToast.toast(context, "正在评分中，无法上传");
					return;
				}
				if (isUploaded) {
					MToast.toast(context, "已发布或保存");
					return;
				}
				if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
					MToast.toast(context, "录音发布失败");
					return;
				}
				// Disabled so a second tap can't start another conversion. The upload callbacks
				// re-enable it on failure.
				ivPublish.setEnabled(false);
				showDialog();
				isOpen = "1";
				publishOrSave();
			}
		});

		mLlRerecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
				dialog.setPositiveButton("重新录制", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Calls PopupWindow's dismiss directly and skips the unsaved-recording
						// prompt in the override. onDismiss still runs and releases both players.
						ReadScorePopop.super.dismiss();
						((RecordActivity) context).rerecord();
					}
				});
				dialog.show();
			}
		});

		mLlsave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isEved) {
					MToast.toast(context, "正在评分中，无法保存");
					return;
				}
				if (isUploaded) {
					MToast.toast(context, "已发布或保存");
					return;
				}
				if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
					MToast.toast(context, "录音bao失败");
					return;
				}
				mLlsave.setEnabled(false);
				isOpen = "0";
				showDialog();
				publishOrSave();
			}
		});
	}

	private void showDialog() {
		dialog = new PublishDialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		if (TextUtils.equals(isOpen, "0")) {
			dialog.setText("正在保存，请稍候...");
		}
		dialog.show();
	}

	/**
	 * The conversion runs off the UI thread. The 3 s message then hands the upload back to the
	 * handler, and upload reads the ise.mp3 written here.
	 */
	private void publishOrSave() {
		// 转换为mp3后延时交给handler上传
		new Thread() {
			@Override
			public void run() {
				super.run();
				new Converter().convertmp3(FileUtil.getAppDir() + "ise.wav", FileUtil.getAppDir() + "ise.mp3");
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		}.start();
	}

	/**
	 * endTime is the duration in whole seconds, for example 12345 ms gives "12". evaluationMethod
	 * is 1 when hosted by RecordActivity and 2 otherwise. homeworkId and backgroundMusicId are
	 * sent only when non-empty.
	 */
	private void upload() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("isOpen", isOpen);
		http.addBodyParam("beginTime", "0");
		http.addBodyParam("endTime", player.getDuration() / 1000 + "");
		http.addBodyParam("score", score + "");
		http.addBodyParam("readtextId", readtextId);
		http.addBodyParam("worksType", "1");
		if (context instanceof RecordActivity) {
			http.addBodyParam("evaluationMethod", "1");
		} else {
			http.addBodyParam("evaluationMethod", "2");
		}
		if (!TextUtils.isEmpty(homeworkId)) {
			http.addBodyParam("homeworkId", homeworkId);
		}
		if (!TextUtils.isEmpty(backgroundMusicId)) {
			http.addBodyParam("backgroundMusicId", backgroundMusicId);
		}
		http.addImageRequestParams("fileData", new File(FileUtil.getAppDir() + "ise.mp3"), "audio/mpeg");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.submitRecordingFile(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String body) {
				// If the popup was dismissed while the request ran, the reply is dropped so the
				// released players and closed views are left alone.
				if (!is_show) {
					return;
				}
				dialog.dismiss();
				JsonObject obj = JsonObject.parse(body);
				String result = obj.getJsonObject("data").getString("result");
				if (result.equals("1")) {// 上传成功
					// Set before dismiss so the override takes the no-prompt path and closes
					// directly.
					isUploaded = true;
					MToast.toast(context, "上传成功");
					CommonUtil.sendPublishProductBoardcast(context);
					dismiss();
					((Activity) context).finish();
					if (isOpen.equals("1")) {// 公开
						String publicityId = obj.getJsonObject("data").getString("id");
						DetailActivity.showPage(context, publicityId, true);
					} else {
						MyselfRecordActivity.showPage(context, 1);
					}
				} else {
					// Both buttons come back and isUploaded stays false, so the user can try
					// publish or save again.
					ivPublish.setEnabled(true);
					mLlsave.setEnabled(true);
					isUploaded = false;
					MToast.toast(context, "上传失败");
				}
			}

			@Override
			public void fail(int responseCode, String str) {
				if (!is_show) {
					return;
				}
				ivPublish.setEnabled(true);
				mLlsave.setEnabled(true);
				dialog.dismiss();
				MToast.toast(context, str);
				isUploaded = false;
			}
		});
	}

	/**
	 * The players are prepared 1 s after construction. The seek bar's max is then set to the
	 * recording length in ms, which upload also reads for endTime.
	 */
	private void initData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(voicePath)) {
						backPlayer.setVolume(0.5f, 0.5f);
						backPlayer.setDataSource(voicePath);
						backPlayer.prepare();
						backPlayer.setLooping(true);
					}
					player.setDataSource(FileUtil.getAppDir() + "ise.wav");
					player.prepare();// 准备
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				seekBar.setMax(player.getDuration());
			};
		}, 1000);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Starts filling the progress ring each time the popup is shown this way. It also marks
		// the popup as showing, which lets queued uploads go ahead.
		handler.post(mTimeRunnable);
		is_show = true;
	}

	public boolean is_show() {
		return is_show;
	}

	private int timeCount = 0;
	/**
	 * Advances 3 every 100 ms up to 90, about 3 s, then 1 per second up to 120, about 30 s more.
	 * At 120 it sets the last value and stops reposting.
	 */
	Runnable mTimeRunnable = new Runnable() {

		@Override
		public void run() {
			progressBar.setProgress(timeCount);
			if (timeCount < 90) {
				timeCount += 3;
				handler.postDelayed(mTimeRunnable, 100);
			} else if (timeCount < 120) {
				timeCount += 1;
				handler.postDelayed(mTimeRunnable, 1000);
			}
		}
	};

	/**
	 * Refreshes the seek bar and the "current/total" label once per second. It keeps reposting
	 * itself until a pause or completion removes it.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			seekBar.setProgress(player.getCurrentPosition());
			mTvCurrentTime.setText(DateUtil.getLrcTime(player.getCurrentPosition()) + "/"
					+ DateUtil.getLrcTime(player.getDuration()));
			handler.postDelayed(mRunnable, 1000);
		}
	};

	@Override
	public void dismiss() {
		// 未保存时先确认，不直接关闭
		if (!isUploaded) {
			alert("您当前的录音还没保存，确认没保存就退出吗？");
		} else {
			super.dismiss();
		}
	}

	/**
	 * Inside the lambda, super.dismiss() is PopupWindow's dismiss, so the prompt isn't shown
	 * again. onDismiss releases the players and the host activity then finishes.
	 */
	private void alert(String str) {
		final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
		dialog.setMessage(str);
		dialog.setPositiveButton("确认", view -> {
			dialog.dismiss();
			super.dismiss();
			((Activity) context).finish();// 退出界面
		});
		dialog.show();
	}

	/**
	 * 根据成绩获取排名信息(读课文模块)
	 */
	private void getReadRankingByScore() {
		// The score is sent as Java's float text, for example 87.5 becomes "87.5". The server's
		// message is shown in tvRank unchanged, and a failed request only shows a toast.
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("readtextId", readtextId);
		http.addBodyParam("score", score + "");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getReadRankingByScore(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String body) {
				JsonObject jsonObject = JsonObject.parse(body);
				String message = jsonObject.getJsonObject("data").getString("message");
				tvRank.setText(message);
				tvRank.setVisibility(View.VISIBLE);
			}

			@Override
			public void fail(int responseCode, String str) {
				MToast.toast(context, "获取排名失败");
			}
		});
	}
}
