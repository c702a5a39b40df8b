/*
 * Resolves and prepares the track like FollowPlayer, but has no SeekBar or stored end time. A
 * sentence ends when the lyric view's lrcIndex for the current position no longer equals index,
 * checked every 20 ms. onPrepared reads duration from the lyric view, not the player, so
 * setLrcView must be called before preparation completes. No completion listener is registered, so
 * onCompletion runs only if called directly.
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

import com.fenvatix.patiread.base.ui.ScoreWaveView;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;

import java.io.File;
import java.util.HashMap;

public class FollowPlayer2 implements OnCompletionListener,
		OnPreparedListener, OnBufferingUpdateListener {
	public static final String TAG = "com.fenvatix.patiread.media.FollowPlayer";

	private MediaPlayer mediaPlayer;

	/**
	 * duration holds the end time of the entry at size minus 2 and is passed to lrcIndex as its
	 * bound.
	 */
	private int currentTime, duration;
	// 0 边录边放，1只放不录
	public static final int PLAY_AND_RECORD = 0;
	public static final int PLAY_AND_PLAY = 1;
	/**
	 * 6 for PLAY_AND_RECORD, 7 for PLAY_AND_PLAY, nothing otherwise.
	 */
	private int playModel = PLAY_AND_RECORD;

	public boolean isInit = false;

	private MyLrcView2 lrcView;

	private Handler handler;

	private int index;

	private String currentVoiceUrl;

	private Context context;

	private HashMap<String, String> requestHeader = new HashMap<String, String>();

	private boolean isPlay = false;

	private ScoreWaveView waveView;

	public FollowPlayer2(Context context, String voiceUrl,
			ScoreWaveView waveView, Handler handler) {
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
	 * Same as FollowPlayer's setup except that onCompletion is not registered.
	 */
	private void onInit() {

		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
			// Preparation runs on the handler's thread; failures are only logged.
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
	 * Seeks to the sentence start; the end is not stored, because the runnable detects it through
	 * lrcIndex.
	 */
	public void onPlay() {
		if (mediaPlayer != null) {
			MyLog.i("dbgdbg", "----index = " + index);
			MyLog.i("dbgdbg", "-----time = "+lrcView.getTimeByIndex(index)[0]);
			mediaPlayer.seekTo(lrcView.getTimeByIndex(index)[0]);
			mediaPlayer.start();
			handler.post(mRunnable);
		}
	}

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
	 * Releases the player; onInit runs only in the constructor, so this instance cannot play
	 * again.
	 */
	public void onStop() {

		handler.removeCallbacks(mRunnable);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isInit = false;
		}
	}

	/**
	 * With 10 entries, index stops advancing at 8; message 5 only notifies the handler.
	 */
	public void nextSentence() {
		if (index >= lrcView.getLrclistSize() - 2) {
			MToast.toast(context, "已经是最后一句了");
			return;
		}

		index = index + 1;
		handler.sendEmptyMessage(5);
	}
	/**
	 * Same test as nextSentence, so with 10 entries it is true from index 8.
	 */
	public boolean isLast(){
		return index >= lrcView.getLrclistSize() - 2;
	}

	/**
	 * Replays the current sentence, then sends message 4.
	 */
	public void again() {
		onPlay();
		handler.sendEmptyMessage(4);
	}

	public void setLrcView(MyLrcView2 lrcView) {
		this.lrcView = lrcView;
		this.lrcView.setHandler(handler);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Keeps polling while lrcIndex(currentTime, duration) equals index; any other result,
	 * including an empty lyric list, pauses and sends 6 or 7.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			currentTime = mediaPlayer.getCurrentPosition();
			MyLog.i("dbgdbg", "duration = " + duration);
			MyLog.i("dbgdbg", "currentTime = " + currentTime);
			MyLog.i("dbgdbg", "lrcIndex = " + lrcView.lrcIndex(currentTime, duration));
			if (mediaPlayer != null && currentTime >= 0
					&& lrcView.getLrclistSize() > 0 && lrcView.lrcIndex(currentTime, duration) == (index)) {
				// The 20 ms period limits how far playback can run past the sentence boundary.
				handler.postDelayed(mRunnable, 20);
			} else {
				onPause();
				// 移除此任务
				handler.removeCallbacks(this);
				if (playModel == PLAY_AND_RECORD) {
					handler.sendEmptyMessage(6);
				} else if (playModel == PLAY_AND_PLAY) {
					handler.sendEmptyMessage(7);
				}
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
		// Requires lrcView to be set, since duration comes from its times.
		duration = lrcView.getTimeByIndex(lrcView.getLrclistSize()-2)[1];

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops only when the position is nonzero and within one second of the player's duration.
		if (mp.getCurrentPosition() != 0
				&& (mp.getCurrentPosition() + 1000 >= mp.getDuration()
				|| mp.getCurrentPosition() - 1000 >= mp.getDuration())) {
			// 移除此任务
			handler.removeCallbacks(mRunnable);
			onStop();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	// 下载音频文件
	private void downloadVoice(final String url) {
		// The handler runs this Thread's run method after 100 ms on its own thread; start is never
		// called.
		handler.postDelayed(new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.download(context, url,
						FileUtil.getFilePath(context) + "pati/voice/");
			}
		}), 100);
	}
}
