/*
 * Shows the result screen after a recorded reading, then lets the user play the recording back and
 * publish or save it. While scoring runs, a ring progress bar fills toward 120. The caller then
 * hands the raw score to setScore, which animates four digit columns, shows the final digits and
 * asks the server for a rank. Publishing or saving converts ise.wav to ise.mp3 on a worker thread,
 * then posts a delayed message whose handler uploads the file. One Handler drives every timer and
 * the upload, and the isEved, isUploaded and is_show flags decide which actions may run.
 */
package com.fenvatix.patiread.view.popop;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.MyselfRecordActivity;
import com.fenvatix.patiread.PKRecordActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.view.RoundProgressBar;
import com.fenvatix.patiread.view.ScrollTextView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

public class PKScorePopop extends PopupWindow {

	/** 上下文对象 */
	private Context context;
	/** 即将要显示的view对象 */
	private View view;
	/** 定制4位滚动数字textview */
	private ScrollTextView stvScore1;
	private ScrollTextView stvScore2;
	private ScrollTextView stvScore3;
	private ScrollTextView stvScore4;
	private TextView tvScore1;
	private TextView tvScore2;
	private TextView tvScore3;
	private TextView tvScore4;
	private TextView tvRank;
	/** 滚动数字所在的layout */
	private LinearLayout llScroll;
	/** 分数所在layout */
	private LinearLayout llScore;
	/** iseview的layout */
	private LinearLayout llIse;
	/** 扇形进度条 */
	private RoundProgressBar progressBar;
	/** 重新录制 */
	private LinearLayout mLlRerecord;
	/** 保存 */
	private LinearLayout mLlsave;
	/** 播放按钮 */
	private ImageView ivPlay;
	/** 上传按钮 */
	private ImageView ivPublish;
	/** 音频播放器 */
	private MediaPlayer player = new MediaPlayer();
	/** 播放进度条 */
	private SeekBar seekBar;
	/** 当前时间 */
	private TextView mTvCurrentTime;
	private int duration;
	/** 上传时的获取的评分 */
	private float score;
	private boolean is_show;
	private PublishDialog dialog;
	/** 是否评分完毕 */
	private boolean isEved = false;
	/** readtextId */
	private String readtextId;
	/**
	 * Posted three seconds after setScore starts the digit animation; it stops the four scrolling
	 * columns and swaps their layout for the static digits already filled in by setScore.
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
	/** 是否已经上传或保存 */
	private boolean isUploaded = false;
	/** 是否公开（0：私有 1：公开） */
	private String isOpen = null;

	/**
	 * Every message, whatever its what value, triggers upload; the same handler also runs all
	 * three runnables, so removeCallbacksAndMessages on dismiss cancels timers and any pending
	 * upload together.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			upload();
		}
	};
	/** 时间计数器 */
	private int timeCount = 0;
	/**
	 * Fills the ring in two speeds: from 0 to 90 in steps of 3 every 100 ms (about 3 s), then 1
	 * per second up to 120 (about 30 s more). The run that shows 120 posts nothing, so the ring
	 * stops there.
	 */
	Runnable mTimeRunnable = new Runnable() {

		@Override
		public void run() {
			progressBar.setProgress(timeCount);
			if (timeCount < 90) {
				timeCount += 3;
				handler.postDelayed(mTimeRunnable, 100);// 100毫秒
			} else if (timeCount < 120) {
				timeCount += 1;
				handler.postDelayed(mTimeRunnable, 1000);// 1秒
			}
		}
	};
	/** 进度条控制 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Repeats once a second only while playback runs; the seek bar is in milliseconds
			// because its max is the player's duration, while the total shown in the text uses the
			// duration passed to the constructor.
			seekBar.setProgress(player.getCurrentPosition());
			mTvCurrentTime.setText(DateUtil.getLrcTime(player
					.getCurrentPosition()) + "/" + DateUtil.getLrcTime(duration));
			handler.postDelayed(mRunnable, 1000);
		}
	};

	/**
	 * duration is in milliseconds: it is formatted alongside player positions and divided by 1000
	 * for the upload's endTime.
	 */
	public PKScorePopop(Context context, String readtextId, int duration) {
		this.context = context;
		this.readtextId = readtextId;
		this.duration = duration;
		view = LayoutInflater.from(context).inflate(R.layout.popop_pk_score,
				null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		initView();
		initData();
	}

	/**
	 * 滚动设置数字;占位动画
	 */
	public void setScore(float number) {
		// 如果评测失败
		if (Float.isNaN(number))
			number = 0;
		// Maps the raw score from 0..100 onto 20..100, e.g. 50 becomes 20 + 40 = 60; a NaN result
		// therefore shows as 20.
		number = 20 + (float) (number * 0.8);
		// Publishing and saving are refused until this flag is set.
		isEved = true;
		this.score = number;
		// Splits score × 100 into four digits: 60.0 gives 6000, so the digits are 6, 0, 0, 0; a
		// raw 100 gives 10000 and num1 = 10.
		int value = (int) (number * 100);
		int num1 = value / 1000;
		int num2 = (value - num1 * 1000) / 100;
		int num3 = (value - num1 * 1000 - num2 * 100) / 10;
		int num4 = value % 1000 % 100 % 10;
		llScroll.setVisibility(View.VISIBLE);
		stvScore1.startScroll();
		stvScore2.startScroll();
		stvScore3.startScroll();
		stvScore4.startScroll();
		llIse.setVisibility(View.INVISIBLE);
		// The static digits are set right away but stay hidden until stopScrollRunnable shows
		// llScore.
		handler.postDelayed(stopScrollRunnable, 3000);

		tvScore1.setText(num1 + "");
		tvScore2.setText(num2 + "");
		tvScore3.setText(num3 + "");
		tvScore4.setText(num4 + "");
		// Must run after this.score is assigned, since the rank request sends it.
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
		progressBar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar2);
		// Matches the 120 ceiling that mTimeRunnable counts up to.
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
				// Toggles playback; the progress updater is posted only while playing and removed
				// on pause or completion.
				if (player.isPlaying()) {
					player.pause();
					handler.removeCallbacks(mRunnable);
					ivPlay.setImageResource(R.drawable.iv_play);
				} else {
					player.start();
					handler.post(mRunnable);
					ivPlay.setImageResource(R.drawable.iv_stop);
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Seeks only when the drag ends, so dragging does not jump the audio on every
				// tick.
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
			}
		});

		// Releases the player, so playback cannot resume after the popup closes; is_show = false
		// makes late network callbacks do nothing.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				is_show = false;
				player.release();
				handler.removeCallbacksAndMessages(null);
			}
		});

		ivPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isEved) {
					MToast.toast(context, "正在评分中，无法上传");
				} else {
					if (isUploaded) {
						MToast.toast(context, "已发布或保存");
					} else {
						showDialog();
						// isOpen is read later by upload, so it must be set before publishOrSave
						// starts the chain.
						isOpen = "1";
						publishOrSave();
					}
				}
			}
		});

		mLlRerecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CustomDialog dialog = new CustomDialog(context,
						R.style.MyDialogStyle);
				dialog.setPositiveButton("重新录制", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Calls the PopupWindow dismiss directly, bypassing this class's override
						// and its unsaved-recording prompt.
						PKScorePopop.super.dismiss();
						((PKRecordActivity) context).rerecord();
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
				} else {
					if (isUploaded) {
						MToast.toast(context, "已发布或保存");
					} else {
						showDialog();
						isOpen = "0";
						publishOrSave();
					}
				}
			}
		});

	}

	/**
	 * Replaces the dialog field each time; upload callbacks close whichever dialog was shown last.
	 */
	private void showDialog() {
		dialog = new PublishDialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);// 点击空白处无效
		dialog.show();
	}

	/**
	 * 发布和保存录音,将wav文件转mp3,然后上传到服务器
	 */
	private void publishOrSave() {
		// The WAV-to-MP3 conversion runs off the handler's thread; after it returns, the upload
		// message is sent 3 s later, so upload itself runs on the handler's thread.
		new Thread() {
			public void run() {
				super.run();
				Converter converter = new Converter();
				converter.convertmp3(FileUtil.getAppDir() + "ise.wav",
						FileUtil.getAppDir() + "ise.mp3");
				handler.sendEmptyMessageDelayed(0, 3000);
			};

		}.start();
	}

	/**
	 * 上传保存
	 */
	private void upload() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("isOpen", isOpen);
		http.addBodyParam("beginTime", "0");
		// Whole seconds by integer division, e.g. 65400 ms sends "65".
		http.addBodyParam("endTime", "" + duration / 1000);
		http.addBodyParam("score", "" + score);
		http.addBodyParam("readtextId", readtextId);
		File file = new File(FileUtil.getAppDir() + "ise.mp3");
		http.addImageRequestParams("fileData", file, "audio/mpeg");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.submitRecordingFile(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String result) {
						// Ignores the response if the popup was already dismissed.
						if (is_show) {
							dialog.dismiss();
							JsonObject json = JsonObject.parse(result);
							if (json.getJsonObject("data").getString("result")
									.equals("1")) {
								// Set before dismiss so the overridden dismiss closes at once
								// instead of asking to confirm.
								isUploaded = true;
								MToast.toast(context, "上传成功");
								PKScorePopop.this.dismiss();
								((PKRecordActivity) context).finish();
								if (isOpen.equals("1")) {// 公开，进入详情页
									String id = json.getJsonObject("data")
											.getString("id");
									DetailActivity.showPage(context, id, true);
								} else {// 私有，进入个人录音
									MyselfRecordActivity.showPage(context, 1);
								}
							} else {
								// Clearing the flag lets the user try publishing or saving again.
								isUploaded = false;
								MToast.toast(context, "上传失败");
							}
						}
					}

					@Override
					public void fail(final int code, final String message) {
						if (is_show) {
							dialog.dismiss();
							MToast.toast(context, message);
							isUploaded = false;
						}
					}
				});

	}

	private void initData() {
		// Loads ise.wav one second after construction; if preparing fails, the exception is only
		// printed and the seek bar max is still set from getDuration.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					player.setDataSource(FileUtil.getAppDir() + "ise.wav");
					player.prepare();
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
			}
		}, 1000);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The scoring ring starts filling only once the popup is shown, and is_show enables the
		// upload callbacks.
		handler.post(mTimeRunnable);
		is_show = true;
	}

	public boolean is_show() {
		return is_show;
	}

	@Override
	public void dismiss() {
		// Until an upload succeeds, a dismiss request only opens a confirmation dialog; the popup
		// closes when the user confirms there.
		if (!isUploaded) {
			alert("您当前的录音还没保存，确认没保存就退出吗？");
		} else {
			super.dismiss();
		}
	}

	private void alert(String message) {
		final CustomDialog dialog = new CustomDialog(context,
				R.style.MyDialogStyle);
		dialog.setMessage("您当前的录音还没保存，确认没保存就退出吗？");
		dialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming closes the popup through the PopupWindow dismiss and also finishes
				// the hosting PKRecordActivity.
				PKScorePopop.super.dismiss();
				((PKRecordActivity) context).finish();
			}
		});
		dialog.show();

	}

	/**
	 * 根据评测结果获取排名
	 */
	private void getReadRankingByScore() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("readtextId", readtextId);
		http.addBodyParam("score", "" + score);// 评测得分
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getReadRankingByScore(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String result) {
						JsonObject json = JsonObject.parse(result);
						// The server's data.message text is shown as is as the rank line; on
						// failure the rank stays hidden and a toast appears.
						String message = json.getJsonObject("data").getString("message");
						tvRank.setText(message);
						tvRank.setVisibility(View.VISIBLE);
					}

					@Override
					public void fail(int code, String message) {
						MToast.toast(context, "获取排名失败");
					}
				});
	}

}
