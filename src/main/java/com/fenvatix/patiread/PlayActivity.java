/*
 * Plays a fixed audio file from the SD card path and shows its lyrics in a scrolling lyric view,
 * with a play/pause button, a seek bar and a position/length label. A Runnable posted to the
 * main-thread handler runs every second once initLrc starts it, moving the lyric highlight, seek
 * bar and label to the player's position. Dragging the seek bar seeks on release, and completion
 * only resets the button icon. onDestroy releases the player and removes the Runnable to end the
 * loop.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.media.MyMediaplayer;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.LrcProcess;
import com.fenvatix.patiread.view.lrc.MyLrcView;

import java.util.List;

public class PlayActivity extends MybaseActivity {

    private MyMediaplayer mp = new MyMediaplayer();

    private ImageView mIvPlay;
    private SeekBar mSeekBar;
    private TextView mTvCurrentTime;

    //歌词
    private MyLrcView lrcView;
    private LrcProcess mLrcProcess;
    /**
     * Last lyric line chosen by lrcIndex; it is kept whenever no line matches the current
     * position.
     */
    private int index = 0;
    //存放歌词内容
    private List<LrcContent> lrcList;
    /**
     * Position and length are read only while playing, so when paused the last values stay and the
     * highlight does not move.
     */
    private int currentTime;
    private int duration;

    private Handler handler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_play);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        lrcView = (MyLrcView) findViewById(R.id.lrc_view);
        mIvPlay = (ImageView)findViewById(R.id.iv_play);
        mSeekBar = (SeekBar)findViewById(R.id.seekbar);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //当停止拖动的时候跳到播放的那个位置。
                mp.seekTo(seekBar.getProgress());
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is kept so it can be replayed; it is released in onDestroy.
                // The button shows the play icon once playback ends.
                mIvPlay.setImageResource(R.drawable.iv_play);
            }
        });

        mIvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap takes: play while paused, stop while
                // playing.
                if (mp.isPlaying()) {
                    mp.pause();
                    mIvPlay.setImageResource(R.drawable.iv_play);
                } else {
                    mp.start();
                    mIvPlay.setImageResource(R.drawable.iv_stop);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Playback starts immediately, so the button is set to the stop icon, and the seek bar's
        // maximum is the duration, giving progress the same units as getCurrentPosition and
        // seekTo.
        mp.start(FileUtil.getSDCardPath()+"test.mp3");
        mIvPlay.setImageResource(R.drawable.iv_stop);
        mSeekBar.setMax(mp.getDuration());

        initLrc();

    }

    public static void start(Context context){
        Intent intent = new Intent(context, PlayActivity.class);
        context.startActivity(intent);
    }


    private void initLrc() {
        //实例化歌词处理类
        mLrcProcess = new LrcProcess();
        //读取歌词文件
        mLrcProcess.readLRC(FileUtil.getSDCardPath()+"test.lrc");
        //传回处理后的歌词文件
        lrcList = mLrcProcess.getLrcList();
        lrcView.setmLrcList(lrcList);
        // Starts the refresh loop only after lrcList is set, since each run calls lrcIndex, which
        // reads it.
        handler.post(mRunnable);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            lrcView.setSelection(lrcIndex());
            lrcView.invalidate();

            mSeekBar.setProgress(mp.getCurrentPosition());

            String text = DateUtil.getLrcTime(mp.getCurrentPosition()) + "/" + DateUtil.getLrcTime(mp.getDuration());
            mTvCurrentTime.setText(text);

            // Reposts itself every 1000 ms; only the removeCallbacks in onDestroy stops it.
            handler.postDelayed(mRunnable, 1000);
        }
    };



    /**
     * Picks the line whose start time is below the position and the next line's start above it.
     * Example with lines at 0, 5000 and 9000: position 6000 gives 1, position 9500 gives the last
     * line, 2, and a position exactly equal to a start time matches nothing and keeps the old
     * index.
     */
    public int lrcIndex() {

        if (mp.isPlaying()) {
            currentTime = mp.getCurrentPosition();
            duration = mp.getDuration();
        }
        // Before any read both values are 0, so the loop is skipped and the initial index 0 is
        // returned.
        if (currentTime < duration) {
            for (int i = 0; i < lrcList.size(); i++) {
                if (i < lrcList.size() - 1) {
                    if (currentTime < lrcList.get(i).getLrcTime()
                            && i == 0) {
                        index = i;
                    }
                    if (currentTime > lrcList.get(i).getLrcTime()
                            && currentTime < lrcList.get(i + 1).getLrcTime()) {
                        index = i;
                    }
                }
                if (i == lrcList.size() - 1
                        && currentTime > lrcList.get(i).getLrcTime()) {
                    index = i;
                }
            }
        }
        return index;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();

        // Ends the loop that would otherwise keep querying the released player.
        handler.removeCallbacks(mRunnable);
    }
}
