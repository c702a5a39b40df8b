/*
 * Shown after a reading is recorded, this popup animates the evaluation score as four rolling
 * digits, fetches a ranking message for that score, and plays back ise.wav with an optional
 * looping background track. Publish and save both convert the WAV to MP3 on a worker thread, then
 * a delayed handler message calls upload. A successful upload closes the popup and its activity
 * and opens a detail page or the personal-records page. The one Handler runs the digit animation,
 * the playback ticker, the round progress timer and the upload trigger. setScore must run before
 * publish or save are accepted, and closing before an upload asks for confirmation.
 */
package com.fenvatix.patiread.view.popop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.MyselfRecordActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.RecordActivity;
import com.fenvatix.patiread.WelcomeActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.MyHttpUtils.OnNetCallBack;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.view.RoundProgressBar;
import com.fenvatix.patiread.view.ScrollTextView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;

public class ScorePopop extends PopupWindow {
	private ScrollTextView stvScore1;
	private ScrollTextView stvScore2;
	private ScrollTextView stvScore3;
	private ScrollTextView stvScore4;

	private TextView tvScore1;
	private TextView tvScore2;
	private TextView tvScore3;
	private TextView tvScore4;
	private TextView tvRank;

	private RoundProgressBar progressBar;
	private View view;
	private Context context;
	private LinearLayout mLlRerecord;
	private LinearLayout mLlsave;
	private MediaPlayer player = new MediaPlayer();
	private MediaPlayer backPlayer = new MediaPlayer();

	private SeekBar seekBar;
	private TextView mTvCurrentTime;
	private ImageView ivPlay, ivPublish;
	private LinearLayout llScore;
	private LinearLayout llScroll;
	/**
	 * Set only by setScore; publish and save refuse to start while it is false.
	 */
	private boolean isEved = false;
	private LinearLayout llIse;
	/**
	 * Posted by setScore three seconds after scrolling starts; swaps the rolling digit row for the
	 * row holding the final digits.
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
	private float score;
	private String readtextId;
	private String homeworkId;
	private String backgroundMusicId;
	private String voicePath;
	/**
	 * Becomes true only when the server answers result "1"; after that, dismiss closes without
	 * asking.
	 */
	private boolean isUploaded = false;
	/**
	 * "1" for publish, "0" for save. It is sent as the isOpen field, picks the dialog text, and
	 * decides which page opens after success.
	 */
	private String isOpen = null;
	/**
	 * Every message on this handler starts an upload while the popup shows; publishOrSave sends
	 * message 0 and onDismiss removes it, so an upload that has not started yet is dropped when the
	 * popup closes, even if the conversion sends it later.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (is_show) {
				upload();
			}
		};
	};
	private PublishDialog dialog;
	/**
	 * Set in showAtLocation and cleared in onDismiss; the handler and upload callbacks do nothing
	 * once it is false.
	 */
	private boolean is_show;
	/**
	 * Value shown by the round progress bar, counted up by mTimeRunnable to at most 120.
	 */
	private int timeCount = 0;

	/**
	 * Below SDK 20 the back group is hidden and a translucent background is used; otherwise the
	 * back group asks for confirmation. initView must run before initData, because the delayed
	 * runnable in initData uses seekBar and the players' views.
	 */
	public ScorePopop(Context context, String readtextId, String homeworkId,
			String backgroundMusicId, String voicePath) {
		this.context = context;
		this.readtextId = readtextId;
		this.backgroundMusicId = backgroundMusicId;
		this.voicePath = voicePath;
		this.homeworkId = homeworkId;
		view = LayoutInflater.from(context).inflate(R.layout.popop_score, null);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		if (Build.VERSION.SDK_INT < 20) {
			view.findViewById(R.id.title_leftgroup).setVisibility(View.GONE);
			view.setBackgroundColor(0x80000000);
		} else {
			view.findViewById(R.id.title_leftgroup).setOnClickListener(
					new OnClickListener() {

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
	 * Splits the score into four digit slots with two decimals, so values below 100.00 fit.
	 * Example: 92.5 gives t = 9250, then digits 9, (9250-9000)/100 = 2, (250-200)/10 = 5 and
	 * 9250%1000%100%10 = 0.
	 */
	public void setScore(float score) {

		// NaN becomes 0, so the digits show 0000 and the upload and ranking request send 0.0.
		if (Float.isNaN(score))
			score = 0;
		this.isEved = true;
		this.score = score;
		int t = (int) (score * 100);
		int score1 = t / 1000;
		int score2 = (t - score1 * 1000) / 100;
		int score3 = (t - score1 * 1000 - score2 * 100) / 10;
		int score4 = t % 1000 % 100 % 10;
		llScroll.setVisibility(View.VISIBLE);
		stvScore1.startScroll();
		stvScore2.startScroll();
		stvScore3.startScroll();
		stvScore4.startScroll();
		llIse.setVisibility(View.INVISIBLE);
		handler.postDelayed(stopScrollRunnable, 3 * 1000);
		// The final digits are set at once but stay hidden in llScore until stopScrollRunnable
		// makes it visible.
		tvScore1.setText(score1 + "");
		tvScore2.setText(score2 + "");
		tvScore3.setText(score3 + "");
		tvScore4.setText(score4 + "");
		// Reads the stored score field, so it must come after the assignment above.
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
		// Matches the value at which mTimeRunnable stops reposting itself.
		progressBar.setMax(120);
		mLlRerecord = (LinearLayout) view.findViewById(R.id.ll_rerecord);
		mLlsave = (LinearLayout) view.findViewById(R.id.ll_save);
		ivPlay = (ImageView) view.findViewById(R.id.iv_play);
		ivPublish = (ImageView) view.findViewById(R.id.iv_publish);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		mTvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);
		ivPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing removes the one-second ticker so it stops moving the seek bar; playing
				// posts it again.
				if (player.isPlaying()) {
					player.pause();
					handler.removeCallbacks(mRunnable);
					ivPlay.setImageResource(R.drawable.iv_play);
					if (!TextUtils.isEmpty(voicePath))
						backPlayer.pause();
				} else {
					player.start();
					backPlayer.start();
					handler.post(mRunnable);
					ivPlay.setImageResource(R.drawable.iv_stop);
					if (!TextUtils.isEmpty(voicePath))
						backPlayer.start();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger lifts. Progress is in milliseconds because initData
				// sets the bar's max to the player's duration.
				player.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		// Stops the ticker and pauses the looping background track, which would otherwise keep
		// playing after the recording ends.
		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				ivPlay.setImageResource(R.drawable.iv_play);
				handler.removeCallbacks(mRunnable);
				if (!TextUtils.isEmpty(voicePath))
					backPlayer.pause();
			}
		});
		// Runs on every close path: it releases both players and removes both tickers, so no
		// runnable touches a released player.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				is_show = false;
				player.release();
				backPlayer.release();
				handler.removeCallbacks(mTimeRunnable);
				handler.removeCallbacks(mRunnable);
				handler.removeMessages(0);
			}
		});
		ivPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks, in order, that scoring has finished, that nothing was uploaded yet, and
				// that the native library loaded.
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
				// Blocks a second tap from starting another conversion; the upload callbacks
				// enable the button again on failure.
				ivPublish.setEnabled(false);
				showDialog();
				isOpen = "1";
				publishOrSave();
			}
		});

		mLlRerecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(context,
						R.style.MyDialogStyle);
				dialog.setPositiveButton("重新录制", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Closes without the unsaved prompt before the activity records again. Only
						// RecordActivity records from here; on other screens the popup just closes.
						ScorePopop.super.dismiss();
						if (context instanceof RecordActivity)
							((RecordActivity) context).rerecord();
					}
				});
				dialog.show();
			}
		});
		mLlsave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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

	/**
	 * The dialog ignores outside touches. It shows the saving text when isOpen is "0" and keeps
	 * its own text otherwise.
	 */
	private void showDialog() {
		dialog = new PublishDialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		if (TextUtils.equals(isOpen, "0"))
			dialog.setText("正在保存，请稍候...");
		dialog.show();
	}

	/**
	 * The MP3 conversion runs off the main thread and writes ise.mp3 beside ise.wav. Message 0 is
	 * sent three seconds after the conversion returns, so upload itself runs on the main thread.
	 */
	private void publishOrSave() {
		new Thread() {
			public void run() {
				super.run();
				Converter c = new Converter();
				c.convertmp3(FileUtil.getAppDir() + "ise.wav", FileUtil
						.getAppDir() + "ise.mp3");
				handler.sendEmptyMessageDelayed(0, 3000);
			};
		}.start();

	}

	/**
	 * Builds a multipart POST. endTime is the playback duration in whole seconds, e.g. 65400 ms
	 * sends "65". evaluationMethod is 1 when hosted by RecordActivity and 2 otherwise. The
	 * homework and background music ids are added only when non-empty.
	 */
	private void upload() {

		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("isOpen", isOpen);
		http.addBodyParam("beginTime", "0");
		http.addBodyParam("endTime", player.getDuration() / 1000 + "");
		http.addBodyParam("score", score + "");
		http.addBodyParam("readtextId", readtextId);
		http.addBodyParam("worksType", 1 + "");// 上传的是朗读作品

		if (context instanceof RecordActivity)
			http.addBodyParam("evaluationMethod", "1");// 录当前文章
		else
			http.addBodyParam("evaluationMethod", "2");// 录其它文章
		if (!TextUtils.isEmpty(homeworkId))
			http.addBodyParam("homeworkId", homeworkId);

		if (!TextUtils.isEmpty(backgroundMusicId))
			http.addBodyParam("backgroundMusicId", backgroundMusicId);// 背景音的id

		File file = new File(FileUtil.getAppDir() + "ise.mp3");
		http.addImageRequestParams("fileData", file, "audio/mpeg");
		http.send(HttpMethod.POST, RequstManagerWraper.submitRecordingFile(),
				new OnNetCallBack() {

					@Override
					public void success(String result) {
						// Results that arrive after the popup closed are ignored.
						if (is_show) {
							dialog.dismiss();
							JsonObject jo = JsonObject.parse(result);
							// On result "1" the upload is marked done so dismiss() closes without
							// the prompt. It then broadcasts "publish_product_success", closes the
							// popup and activity, and opens the published work by its returned id,
							// or the records page for a save. Any other result enables both
							// buttons again.
							if (jo.getJsonObject("data").getString("result")
									.equals("1")) {
								isUploaded = true;
								MToast.toast(context, "上传成功");
								Intent intent = new Intent();
								intent.setAction("publish_product_success");
								context.sendBroadcast(intent);
								dismiss();
								((Activity) context).finish();
								if (isOpen.equals("1")) {
									String id = jo.getJsonObject("data")
											.getString("id");
									DetailActivity.showPage(context, id, true);
								} else
									MyselfRecordActivity.showPage(context, 1);

							} else {
								ivPublish.setEnabled(true);
								mLlsave.setEnabled(true);
								isUploaded = false;
								MToast.toast(context, "上传失败");
							}
						}
					}

					@Override
					public void fail(int code, String strMsg) {
						// Enables both buttons again and shows the server's message, so the user
						// can retry.
						if (is_show) {
							ivPublish.setEnabled(true);
							mLlsave.setEnabled(true);
							dialog.dismiss();
							MToast.toast(context, strMsg);
							isUploaded = false;
						}
					}
				});
	}

	/**
	 * Prepares both players one second after construction. Any exception is only logged, and the
	 * seek bar max is still set from the player's duration in milliseconds.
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

	/**
	 * Every second it moves the seek bar and shows "current/total" time, then reposts itself until
	 * pause, completion or onDismiss removes it.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			seekBar.setProgress(player.getCurrentPosition());
			mTvCurrentTime.setText(DateUtil.getLrcTime(player
					.getCurrentPosition())
					+ "/"
					+ DateUtil.getLrcTime(player.getDuration()));
			handler.postDelayed(mRunnable, 1000);
		}
	};
	/**
	 * Rises from 0 to 90 in steps of 3 every 100 ms, which is 30 ticks or three seconds. It then
	 * rises by 1 each second up to 120, another 30 seconds, and stops reposting at 120.
	 */
	Runnable mTimeRunnable = new Runnable() {

		@Override
		public void run() {
			progressBar.setProgress(timeCount);
			if (timeCount < 90) {
				timeCount = timeCount + 3;
				handler.postDelayed(mTimeRunnable, 100);
			} else if (timeCount < 120) {
				timeCount++;
				handler.postDelayed(mTimeRunnable, 1000);
			}
		}
	};

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Starts the progress timer and marks the popup shown, which the handler and upload
		// callbacks check.
		super.showAtLocation(parent, gravity, x, y);
		handler.post(mTimeRunnable);
		is_show = true;
	}

	public boolean is_show() {
		return is_show;
	}

	/**
	 * Before a successful upload, every dismiss goes through the confirmation dialog instead of
	 * closing.
	 */
	@Override
	public void dismiss() {
		if (!isUploaded)
			alert("您当前的录音还没保存，确认没保存就退出吗？");
		else
			super.dismiss();
	}

	/**
	 * Confirming calls PopupWindow's own dismiss, skipping the override above, which would only
	 * show this dialog again. It then finishes the host activity.
	 */
	private void alert(String msg) {
		final CustomDialog dialog = new CustomDialog(context,
				R.style.MyDialogStyle);
		dialog.setMessage(msg);
		dialog.setPositiveButton("确认", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ScorePopop.super.dismiss();
				((Activity) context).finish();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the server's ranking message in tvRank; on failure it only shows a toast and the rank
	 * view stays as it was.
	 */
	private void getReadRankingByScore() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("readtextId", readtextId);
		http.addBodyParam("score", score + "");
		http.send(HttpMethod.POST, RequstManagerWraper.getReadRankingByScore(),
				new OnNetCallBack() {

					@Override
					public void success(String result) {
						JsonObject jo = JsonObject.parse(result);
						String r = jo.getJsonObject("data").getString(
								"message");
						tvRank.setText(r);
						tvRank.setVisibility(View.VISIBLE);
					}

					@Override
					public void fail(int code, String strMsg) {
						MToast.toast(context, "获取排名失败");
					}
				});
	}
}
