/*
 * Plays a list of audio chapters, or one standalone URL, through a single Android MediaPlayer
 * while keeping a seek bar, a lyric view and a caller-supplied Handler in step. onStart looks for
 * a cached local copy of the current URL. If none exists, it streams the URL and requests a
 * download, then prepares asynchronously. onPrepared starts playback, schedules the 100 ms
 * progress poller and reports a listen event to the server. next, prev, appoint and onCompletion
 * choose a new index by the play mode and reload through onStart. setHandler and setLrcView must
 * be called before playback, because the poller and track-change methods use both without null
 * checks.
 */
package com.fenvatix.patiread.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Player2 implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener ,MediaPlayer.OnBufferingUpdateListener{
		public static final String TAG = Player2.class.getName();
		/**
		 * Play mode set by setUrl; while it is active, onCompletion stops instead of advancing.
		 */
		public static final int ONLY_ONCE = 4;
		public static final int ORDER_CIRCLE_MODEL = 0;
		public static final int SINGLE_CIRCLE_MODEL = 1;
		public static final int RANDOM_MODEL = 2;
		/**
		 * True from onPrepared until onStop releases the player, so it stays false while
		 * prepareAsync is still running.
		 */
		public boolean isInit = false;

		/**
		 * Sent with setDataSource in onStart; the constructor fills it with a single Referer
		 * entry.
		 */
		private HashMap<String, String> requestHeader = new HashMap<String, String>();
		private Context context;
		private MediaPlayer mediaPlayer;
		private ArrayList<ReadingChapterOutlineData> chapterList = new ArrayList<ReadingChapterOutlineData>();
		private boolean isPlay = false;
		/**
		 * Position in chapterList of the loaded chapter; it must stay within the list for next,
		 * prev, appoint and getChapter.
		 */
		private int index;
		private SeekBar seekBar;
		private MyLrcView2 lrcView;
		private Handler handler;

		private String currentVoiceUrl;
		private String currentVoiceID;
		/**
		 * duration is in milliseconds, and 0 means unknown, in which case the poller asks the
		 * player for it; next, prev and appoint reset it to 0.
		 */
		private int duration, currentTime;
		private String playType;
		private String homework_id;
		/**
		 * Picks how next and prev choose the following index; setUrl switches it to ONLY_ONCE, and
		 * it stays there until setModel is called.
		 */
		private int PLAY_MODEL = ORDER_CIRCLE_MODEL;
		/**
		 * Lyric selection follows playback only while this is "1"; setLrcView passes it on to the
		 * lyric view.
		 */
		private String workType = "1";
		/**
		 * Created by setBGM and null when no background URL was given; it is started, paused,
		 * resumed and stopped together with the main player.
		 */
		private MyMediaplayer BGMPlayer;
		private String bgm_url;
		
		/**
		 * Lets a caller supply the duration before playback; a non-zero value means the poller
		 * does not ask the player.
		 */
		public void setDuration(int duration) {
			this.duration = duration;
		}

		/**
		 * Progress poller that reschedules itself every 100 ms on the handler; onPrepared and
		 * onResume start it, and onPause, onStop and onCompletion remove it.
		 */
		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {
				currentTime = mediaPlayer.getCurrentPosition(); // 获取当前音乐播放的位置
				if(duration == 0){
					duration = mediaPlayer.getDuration(); // 获取音频的时长
				}

				// Nothing moves before playback has advanced or while no lyrics are loaded.
				if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0 && lrcView.getLrclistSize() > 0) {
					if(TextUtils.equals("1",workType)){
						lrcView.setSelection(lrcView.lrcIndex(mediaPlayer.getCurrentPosition(),duration));
					}

					// Skipped while the bar is pressed, so a drag in progress is not overwritten.
					// Example: max 100, position 30000 ms and duration 120000 ms give progress 25.
					if (duration > 0 && seekBar != null && !seekBar.isPressed()) {
						long pos = seekBar.getMax() * currentTime / duration;
						seekBar.setProgress((int) pos);
					}

				}
				// Reports the position on every tick as what 7, with the milliseconds in arg1.
				Message message = new Message();
				message.arg1 = currentTime;
				message.what = 7;
				handler.sendMessage(message);
				handler.postDelayed(mRunnable, 100);
			}
		};

		/**
		 * Builds the MediaPlayer at once; no handler exists yet, so setHandler must follow before
		 * any playback call.
		 */
		public Player2(Context context) {
			this.context = context;
			requestHeader.clear();
			requestHeader.put("Referer", "http://media.example");
			onInit();
		}

		/**
		 * Creates and wires the player only when none exists, then resets it to idle so
		 * setDataSource may be called; errors are printed and swallowed.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Releases the old player and builds a fresh one before loading, so calling it during
		 * playback restarts the current URL. With no URL set, it returns after that stop.
		 */
		public void onStart() {
			onStop();
			onInit();
			
			MyLog.i("media","currentVoiceUrl ："+currentVoiceUrl);
			if(TextUtils.isEmpty(currentVoiceUrl)){
				return;
			}
			
			String targetVoiceUrl = "";
			
			//判断本地是否有音频文件
			if (FileUtil.hasSDcard() && !TextUtils.isEmpty(FileUtil.getFilePath(context))) {
				String voiceDir = FileUtil.getFilePath(context) + "pati/voice/";
				File file = new File(voiceDir);
				
				if (!file.exists()) {
					file.mkdirs();
				}
				// The cache name is the last path segment with any query removed, e.g. a/b.mp3?t=1
				// gives b.mp3, so URLs ending in the same name share one cached file.
				String voicePath = currentVoiceUrl.split("\\?")[0];
				String voiceFileName = voicePath.substring(voicePath.lastIndexOf("/") + 1);
				
				
				MyLog.i("media","远程音频文件地址 ："+currentVoiceUrl);
				MyLog.i("media","本地音频文件地址 ："+voiceDir + voiceFileName);
				
				File voiceFile = new File(voiceDir + voiceFileName);
				if(voiceFile.exists()){
					targetVoiceUrl = voiceDir + voiceFileName;
				}else{
					// Streams the remote URL this time and asks downloadVoice to store a copy in
					// the same directory.
					targetVoiceUrl = currentVoiceUrl;
					downloadVoice(currentVoiceUrl);
				}
				
			}else{
				MToast.toast(context, "无法检测到SD卡");
				targetVoiceUrl = currentVoiceUrl;
			}
			
			MyLog.i("media","确定播放的音频文件地址 = "+targetVoiceUrl);
			
			final String playUrl = targetVoiceUrl;
			// prepareAsync() returns at once; onPrepared sets isInit and starts playback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Runs later on the handler's thread; if setDataSource or prepareAsync throws,
					// the error is logged and nothing plays.
					try {
						MyLog.i("media","onStart...确定后的音频地址 = "+playUrl);
						mediaPlayer.setDataSource(context, Uri.parse(playUrl), requestHeader);
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
						MyLog.e("media","onStart...开始播放音频出错！");
					}
				}
			});
			
			// Sent as soon as loading is queued, before preparation finishes.
			handler.sendEmptyMessage(6);
			
			// The background track restarts from bgm_url on every main-track start.
			if(BGMPlayer != null){
				BGMPlayer.start(bgm_url);
			}
		}

		/**
		 * Pauses both players and stops the poller; the main player keeps its position for
		 * onResume.
		 */
		public void onPause() {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
			handler.removeCallbacks(mRunnable);
			if(BGMPlayer != null){
				BGMPlayer.pause();
			}
		}

		/**
		 * Pairs with onPause, resuming the main player from its paused position and restarting the
		 * poller and the background track.
		 */
		public void onResume() {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				handler.post(mRunnable);
			}
			
			if(BGMPlayer != null){
				BGMPlayer.start();
			}
		}

		/**
		 * Releases and nulls the player, so anything that needs one afterwards goes through
		 * onInit; what 5 is sent even when no player existed.
		 */
		public void onStop() {
			handler.removeCallbacks(mRunnable);
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				isInit = false;
			}
			handler.sendEmptyMessage(5);
			if(BGMPlayer != null){
				BGMPlayer.stop();
			}
		}

		/**
		 * Clears the lyrics and progress and rebuilds the player before picking the index, then
		 * loads that chapter's link and id through onStart and sends what 4.
		 */
		public void next() {
			duration = 0;
			lrcView.clearLrc();
			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			onStop();
			onInit();
			if(PLAY_MODEL == ORDER_CIRCLE_MODEL){
				// Wraps to the start: with 3 chapters, index 2 goes to 0.
				index = index + 1 < chapterList.size() ? index + 1 : 0;
			}else if(PLAY_MODEL == SINGLE_CIRCLE_MODEL){
				index = index;
			}else if(PLAY_MODEL == RANDOM_MODEL){
				int randomIndex = 0;
				while (index == randomIndex) {
					randomIndex = new Random().nextInt(chapterList.size() - 1);
				}
				index = randomIndex;
			}
			ReadingChapterOutlineData chapter = chapterList.get(index);
			currentVoiceID = chapter.id;
			currentVoiceUrl = chapter.link;
			onStart();
			handler.sendEmptyMessage(4);
		}

		public void prev() {
			duration = 0;
			lrcView.clearLrc();
			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			onStop();
			onInit();
			if(PLAY_MODEL == ORDER_CIRCLE_MODEL){
				// Wraps to the end: with 3 chapters, index 0 becomes 3 and then 2, while index 2
				// stays 2 and then becomes 1.
				index = index - 1 >= 0 ? index: chapterList.size();
				index -= 1;
			}else if(PLAY_MODEL == SINGLE_CIRCLE_MODEL){
				index = index;
			}else if(PLAY_MODEL == RANDOM_MODEL){
				int randomIndex = 0;
				while (index == randomIndex) {
					randomIndex = new Random().nextInt(chapterList.size() - 1);
				}
				index = randomIndex;
			}
			ReadingChapterOutlineData chapter = chapterList.get(index);
			currentVoiceID = chapter.id;
			currentVoiceUrl = chapter.link;
			onStart();
			handler.sendEmptyMessage(4);
		}
		
		/**
		 * 指定播放某篇文章
		 * */
		public void appoint(int index){
			duration = 0;
			// Choosing the chapter already loaded only shows a toast, and playback continues
			// untouched.
			if(this.index == index){
				MToast.toast(context, "当前正在播放该篇文章");
				return;
			}
			lrcView.clearLrc();
			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			onStop();
			onInit();
			// index must be within chapterList, or get throws after the player was already
			// stopped.
			this.index = index;
			ReadingChapterOutlineData chapter = chapterList.get(this.index);
			currentVoiceID = chapter.id;
			currentVoiceUrl = chapter.link;
			onStart();
			handler.sendEmptyMessage(4);
		}
		
		public int  getModel(){
			return PLAY_MODEL;
		}
		
		/**
		 * Toggles between order circle and single circle; from any other mode, including
		 * ONLY_ONCE, it goes back to order circle.
		 */
		public void  setModel(int old){
			if(PLAY_MODEL == ORDER_CIRCLE_MODEL){
				PLAY_MODEL = SINGLE_CIRCLE_MODEL;
			}else if(PLAY_MODEL == SINGLE_CIRCLE_MODEL){
				PLAY_MODEL = ORDER_CIRCLE_MODEL;
			}else{
				PLAY_MODEL = ORDER_CIRCLE_MODEL;
			}
		}

		/**
		 * Plays one URL outside the chapter list, and completion then stops playback rather than
		 * calling next.
		 */
		public void setUrl(String url, String voiceId) {
			this.currentVoiceUrl = url;
			this.currentVoiceID = voiceId;
			PLAY_MODEL = ONLY_ONCE;
			onStart();
			if (lrcView != null) {
				lrcView.clearLrc();
			}
			handler.sendEmptyMessage(4);
		}

		/**
		 * Copies the entries into the player's own list and selects index without starting
		 * playback. A null or empty list only shows a toast and keeps the previous list.
		 */
		public void setChapter(ArrayList<ReadingChapterOutlineData> chapterList, int index) {
			if (chapterList == null || chapterList.size() == 0) {
				MToast.toast(context, "当前无可播放音频数据");
				return;
			}
			if (lrcView != null) {
				lrcView.clearLrc();
			}
			this.chapterList.clear();
			this.index = index;
			this.chapterList.addAll(chapterList);
			this.currentVoiceUrl = this.chapterList.get(index).link;
			this.currentVoiceID = this.chapterList.get(index).id;
		}

		/**
		 * Seeks only when the drag ends, to the position last computed from the bar; e.g. progress
		 * 25 of max 100 on a 120000 ms track seeks to 30000 ms.
		 */
		public void setSeekBar(SeekBar seekBar) {
			this.seekBar = seekBar;
			this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int tmpProgress, boolean fromUser) {
					if (mediaPlayer != null) {
						// Converts bar units to milliseconds, so while duration is still 0 the
						// target is 0.
						progress = tmpProgress * duration / seekBar.getMax();
					}
				}
			});
		}

		/**
		 * Keeps the current workType, which is "1" unless it was set earlier.
		 */
		public void setLrcView(MyLrcView2 lrcView) {
			setLrcView(lrcView, workType);
		}
		
		/**
		 * Hands the player's handler to the lyric view, so setHandler must come first for the view
		 * to receive it.
		 */
		public void setLrcView(MyLrcView2 lrcView,String workType) {
			this.lrcView = lrcView;
			this.lrcView.setHandler(handler);
			
			this.workType = workType;
			this.lrcView.setWorkType(workType);
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public void setPlayType(String playType) {
			this.playType = playType;
		}
		
		/**
		 * An empty URL leaves any earlier background track and URL as they were; an existing
		 * player object is reused.
		 */
		public void setBGM(String url) {
			if(TextUtils.isEmpty(url)){
				return ;
			}

			if(BGMPlayer == null){
				BGMPlayer = new MyMediaplayer();
			}
			bgm_url = url;
		}

		public boolean isPlaying() {
			return mediaPlayer != null && mediaPlayer.isPlaying();
		}
		
		/**
		 * Schedules the download 100 ms later through the handler, into the voice directory that
		 * onStart checks.
		 */
		private void downloadVoice(final String url){
			handler.postDelayed(new Thread(new Runnable() {
				
				@Override
				public void run() {
					FileUtil.download(context, url, FileUtil.getFilePath(context)+"pati/voice/");
				}
			}),100);
		}

		/**
		 * Returns null for an empty list; otherwise returns the entry at index.
		 */
		public ReadingChapterOutlineData getChapter() {
			return chapterList.size() == 0 ? null : chapterList.get(index);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// A single URL stops and releases the player; list playback clears progress and lyrics
			// and moves on through next, which applies the play mode.
			if (PLAY_MODEL == ONLY_ONCE) {
				handler.removeCallbacks(mRunnable);
				if (seekBar != null) {
					seekBar.setProgress(0);
				}
				onStop();
			} else {
				handler.removeCallbacks(mRunnable);
				if (seekBar != null) {
					seekBar.setProgress(0);
				}
				lrcView.clearLrc();
				next();
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			isInit = true;
			mp.start();
			MyLog.i("media","onPrepared...开始播放...");
			MyLog.i("media","准备好网络音频时获取的音频时长 = "+mp.getDuration());
			MyLog.i("media","服务端返回的音频时长 = "+duration);
			// The poller starts only once the track is prepared, so position and duration are read
			// from a ready player.
			handler.postDelayed(mRunnable, 100);
			handler.sendEmptyMessage(9);
			
			// "1" reports a chapter listen and, outside homework, stores the id as last read; "2"
			// reports a read listen. Both need a non-empty id, and other values send nothing.
			if(TextUtils.equals("1", playType)){
				if(!TextUtils.isEmpty(currentVoiceID)){
					setListenChapterEvent();
					if(TextUtils.isEmpty(homework_id)){
						Setting.getPreferences().setLastReadId(currentVoiceID);
					}
				}
			}else if(TextUtils.equals("2", playType)){
				if(!TextUtils.isEmpty(currentVoiceID)){
					setListenReadEvent();
				}
			}
		}
		
		/**
		 * Posts readinfoId to the server; the response is only logged.
		 */
		private void setListenReadEvent(){
			MyHttpUtils httpUtils = new MyHttpUtils();
			httpUtils.addBodyParam("readinfoId", currentVoiceID);
			httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.set_ListenReadEvent(), new MyHttpUtils.OnNetCallBack() {
				
				@Override
				public void success(String result) {
					MyLog.i("media","success, result = "+JsonObject.parse(result).getJsonObject("data").getString("result"));
				}
				
				@Override
				public void fail(int code, String msg) {
					MyLog.i("media","fail, result = "+msg);
				}
			});
		}
		
		/**
		 * Posts chapterId, plus homework_id when set; a successful reply with homework set
		 * triggers the publish-homework broadcast.
		 */
		private void setListenChapterEvent(){
			final MyHttpUtils httpUtils = new MyHttpUtils();
			httpUtils.addBodyParam("chapterId", currentVoiceID);
			if(!TextUtils.isEmpty(homework_id)){
				httpUtils.addBodyParam("homework_id", homework_id);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.set_ListenChapterEvent(), new MyHttpUtils.OnNetCallBack() {

				@Override
				public void success(String result) {
					result = JsonObject.parse(result).getJsonObject("data").getString("result");
					if(!TextUtils.isEmpty(homework_id)){
						CommonUtil.sendPublishHomeworkBoardcast(context);
					}
					MyLog.i("media","success, result = "+result);
				}

				@Override
				public void fail(int code, String msg) {
					MyLog.i("media","fail, result = "+msg);
				}

			});
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Only logs buffering and play progress; nothing in playback reads it.
			if(seekBar != null && duration > 0){
				int dur = mediaPlayer.getCurrentPosition();
				MyLog.i("media" , "缓冲进度条的进度："+percent+"%, 播放的进度："+(seekBar.getMax()*dur/duration)+"%");
			}
		}
		
		public void setHomework_id(String homework_id) {
			this.homework_id = homework_id;
		}
}
