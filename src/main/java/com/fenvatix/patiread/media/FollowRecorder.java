/*
 * Extends Recorder for follow reading: each start(index, time) records one sentence under its
 * index and schedules its own stop on the caller's handler. stop cancels that scheduled stop, so a
 * manual stop and the timer never both fire. The released flag keeps the finish message from
 * reaching a handler whose screen has already released the recorder.
 */
package com.fenvatix.patiread.media;

import android.content.Context;
import android.os.Handler;

import com.fenvatix.patiread.utils.FileUtil;

/**
 * Records one sentence of a follow-reading session with Recorder's mic-to-WAV writing. The
 * recording of sentence i goes to getFollowRecordDir()/&lt;dir&gt;/wav/i.wav. It stops by itself
 * after the sentence's length, and once the WAV is complete the handler gets message 8 (start
 * evaluating).
 */
public class FollowRecorder extends Recorder {
    public static final int MSG_RECORD_FINISHED = 8;

    private Handler handler;
    private boolean released = false;

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    /**
     * The context is not needed, it is taken for the callers' form. Recorder gets no handler, so
     * no volume messages (what 4) reach the screen's handler.
     */
    public FollowRecorder(Context context, Handler handler, String dir) {
        super(null, FileUtil.getFollowRecordDir() + dir + "/raw/", FileUtil.getFollowRecordDir() + dir + "/wav/");
        this.handler = handler;
    }

    /**
     * @param index 句子序号，作为文件名
     * @param time  录音时长（毫秒）
     */
    public void start(int index, int time) {
        start(String.valueOf(index));
        // The timer and the finish message share one handler, which must be non-null before start
        // is called.
        handler.postDelayed(stopRunnable, time);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(stopRunnable);
        super.stop();
    }

    @Override
    public void release() {
        released = true;
        super.release();
    }

    @Override
    protected void copyWaveFile() {
        super.copyWaveFile();
        if (!released) {
            // Sent after the base class has written the WAV, so the receiver can read the file at
            // once.
            handler.sendEmptyMessage(MSG_RECORD_FINISHED);
        }
    }
}
