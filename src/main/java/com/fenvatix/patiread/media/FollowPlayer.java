/*
 * Plays an audio track one sentence at a time, taking each sentence's start and end times from a
 * lyric view by index. The constructor picks the source: a copy already cached under the
 * "pati/voice/" directory wins; otherwise the remote URL is played and a download into that
 * directory is queued. setDataSource and prepareAsync run on the shared Handler, and onPrepared
 * sets isInit and sends message 4. setLrcView must be called before onPlay, nextSentence or again.
 * A 100 ms polling runnable moves the SeekBar and, once playback leaves the sentence range, pauses
 * and sends message 6 or 7 depending on the play mode.
 */
package com.fenvatix.patiread.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.fenvatix.patiread.base.ui.WaveView;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;

import java.io.File;
import java.util.HashMap;

public class FollowPlayer implements OnCompletionListener,
		OnPreparedListener, OnBufferingUpdateListener {
	public static final String TAG = "com.fenvatix.patiread.media.FollowPlayer";

	private MediaPlayer mediaPlayer;

	/**
	 * startTime and endTime are the current sentence bounds in milliseconds, set by onPlay;
	 * duration is the track length, set in onPrepared, and stays 0 until then.
	 */
	private int startTime, currentTime, endTime, duration;
	// 0 边录边放，1只放不录
	public static final int PLAY_AND_RECORD = 0;
	public static final int PLAY_AND_PLAY = 1;
	/**
	 * Picks the message the polling runnable sends when a sentence ends: 6 for PLAY_AND_RECORD, 7
	 * for PLAY_AND_PLAY, and nothing for any other value.
	 */
	private int playModel = PLAY_AND_RECORD;

	/**
	 * True only from onPrepared until onStop.
	 */
	public boolean isInit = false;

	private MyLrcView2 lrcView;

	private Handler handler;

	private int index;

	private String currentVoiceUrl;

	private Context context;

	/**
	 * Sent with the setDataSource call; the constructor fills it before onInit runs.
	 */
	private HashMap<String, String> requestHeader = new HashMap<String, String>();

	private boolean isPlay = false;

	private SeekBar seekBar;

	private WaveView waveView;

	public FollowPlayer(Context context, String voiceUrl, WaveView waveView,
			Handler handler) {
		this.context = context;
		currentVoiceUrl = voiceUrl;
		this.waveView = waveView;
		this.handler = handler;
		requestHeader.clear();
		requestHeader.put("Referer", "http://media.example");
		onInit();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public void setPlayModel(int playModel) {
		this.playModel = playModel;
	}

	/**
	 * Creates the player on first use and resets it to the idle state setDataSource needs; with an
	 * empty URL it returns early, so the player is never prepared and isInit stays false.
	 */
	private void onInit() {

		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
			}
			mediaPlayer.reset();
			MyLog.i("dbg", "currentVoiceUrl ：" + currentVoiceUrl);
			if (TextUtils.isEmpty(currentVoiceUrl)) {
				return;
			}
			String playUrl = currentVoiceUrl;
			if (FileUtil.hasSDcard()
					&& !TextUtils.isEmpty(FileUtil.getFilePath(context))) {
				String path = FileUtil.getFilePath(context) + "pati/voice/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// 待播放音频文件的名字
				String currentVoiceName = currentVoiceUrl.split("\\?")[0];
				currentVoiceName = currentVoiceName
						.substring(currentVoiceName.lastIndexOf("/") + 1);
				MyLog.i("dbg", "远程音频文件地址 ：" + currentVoiceUrl);
				MyLog.i("dbg", "本地音频文件地址 ：" + path + currentVoiceName);
				// 判断文件是否存在，存在用本地提供的音频文件源，不存在用网络地址
				if (new File(path + currentVoiceName).exists()) {
					playUrl = path + currentVoiceName;
				} else {
					// 下载音频文件
					downloadVoice(playUrl);
				}
			} else {
				MToast.toast(context, "无法检测到SD卡");
				playUrl = currentVoiceUrl;
			}
			MyLog.i("dbg", "确定播放的音频文件地址 = " + playUrl);
			final String path = playUrl;
			// Posted so that preparation runs on the handler's thread; a failure is only logged,
			// which leaves the player unprepared.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						MyLog.i("dbg", "onStart...确定后的音频地址 = " + path);
						mediaPlayer.setDataSource(context, Uri.parse(path),
								requestHeader);
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
						MyLog.e("dbg", "onStart...开始播放音频出错！");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs lrcView and index already set; getTimeByIndex gives {start, end}, so a sentence from
	 * 2000 to 5500 gives the wave view 3500.
	 */
	public void onPlay() {
		if (mediaPlayer != null) {
			startTime = lrcView.getTimeByIndex(index)[0];
			endTime = lrcView.getTimeByIndex(index)[1];
			mediaPlayer.seekTo(startTime);
			waveView.setTime(endTime - startTime);
			mediaPlayer.start();
			handler.post(mRunnable);
		}
	}

	/**
	 * Removing the runnable also stops progress updates and end-of-sentence detection.
	 */
	public void onPause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(mRunnable);
	}

	public void onResume() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			handler.post(mRunnable);
		}
	}

	/**
	 * After release, mediaPlayer is null, so onPlay and onResume do nothing; onInit is only called
	 * from the constructor, so this instance cannot play again.
	 */
	public void onStop() {
		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		handler.removeCallbacks(mRunnable);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isInit = false;
		}
	}

	public void nextSentence() {
		// With 10 lyric entries, index stops advancing at 8; message 5 only notifies the handler's
		// owner, and playback is not started here.
		if (index >= lrcView.getLrclistSize() - 2) {
			MToast.toast(context, "已经是最后一句了");
			return;
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		index = index + 1;
		handler.sendEmptyMessage(5);
	}

	/**
	 * Replays the current sentence from its start, then sends message 4.
	 */
	public void again() {
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		onPlay();
		handler.sendEmptyMessage(4);
	}

	public void setLrcView(MyLrcView2 lrcView) {
		this.lrcView = lrcView;
		// The lyric view gets this handler, so its messages reach the same receiver; a later
		// setHandler call does not update it.
		this.lrcView.setHandler(handler);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Polls the position and ends the sentence when the position falls outside [startTime,
	 * endTime) or reaches duration.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			currentTime = mediaPlayer.getCurrentPosition();
			MyLog.i("dbgdbg", "currentTime = " + currentTime);
			MyLog.i("dbgdbg", "startTime = " + startTime);
			MyLog.i("dbgdbg", "endTime = " + endTime);
			if (mediaPlayer != null && currentTime >= 0
					&& lrcView.getLrclistSize() > 0) {

				// While duration is still 0, every position satisfies currentTime >= duration, so
				// playing before onPrepared stops at once.
				if (currentTime >= endTime || currentTime < startTime
						|| currentTime >= duration) {
					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					onPause();
					// 移除此任务
					handler.removeCallbacks(this);
					if (playModel == PLAY_AND_RECORD) {
						handler.sendEmptyMessage(6);
					} else if (playModel == PLAY_AND_PLAY) {
						handler.sendEmptyMessage(7);
					}
					return;
				}
				// Skipped while the bar is pressed, so the user's drag is not overwritten.
				if (seekBar != null && !seekBar.isPressed()) {
					// With max 100, start 2000, end 5500 and current 3750: 100 * 1750 / 3500 = 50.
					float pos = (float) (seekBar.getMax()
							* (currentTime - startTime))
							/ (endTime - startTime);
					MyLog.i("dbgdbg", "pos = " + pos);
					// 重新显示SeekBar
					seekBar.setProgress((int) pos);
				}
				// 调用自身
				handler.postDelayed(mRunnable, 100);
			}

		}
	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int arg1) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		MyLog.i("dbg", "onPrepared...开始播放...");
		MyLog.i("dbg", "准备好网络音频时获取的音频时长 = " + mediaPlayer.getDuration());
		isInit = true;
		handler.sendEmptyMessage(4);
		duration = mediaPlayer.getDuration();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releases the player only when the position is nonzero and within one second of the
		// reported duration.
		if (mp.getCurrentPosition() != 0
				&& (mp.getCurrentPosition() + 1000 >= mp.getDuration()
				|| mp.getCurrentPosition() - 1000 >= mp.getDuration())) {
			// 移除此任务
			handler.removeCallbacks(mRunnable);
			onStop();
		}
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
		this.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Last offset into the sentence, in milliseconds, derived from the bar value.
			float progress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 修改音频播放进度
				if (mediaPlayer != null) {
					// Applied only when the drag ends, measured from the sentence start.
					mediaPlayer.seekTo(startTime + (int) progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue,
					boolean fromUser) {
				// 获取手动设定的进度
				if (mediaPlayer != null) {
					// Value 50 of max 100 with a 3500 ms sentence gives 1750.
					progress = (float) (progressValue * (endTime - startTime))
							/ seekBar.getMax();
				}
			}
		});

	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	// 下载音频文件
	private void downloadVoice(final String url) {
		// The Thread is never started; the handler calls its run method after 100 ms on the
		// handler's own thread.
		handler.postDelayed(new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.download(context, url,
						FileUtil.getFilePath(context) + "pati/voice/");
			}
		}), 100);
	}
}
