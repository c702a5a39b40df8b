/*
 * MediaPlayer subclass that adds a one-call play from a path or URL.
 */
package com.fenvatix.patiread.media;

import android.media.MediaPlayer;

import com.fenvatix.patiread.utils.MyLog;

/**
 * A MediaPlayer that can also be started straight from a path or URL (background music, test
 * playback). start(path) prepares synchronously, so getDuration() is valid right after it.
 */
public class MyMediaplayer extends MediaPlayer {

    public void start(String path) {
        try {
            // reset lets the same player load a new source from any prior state; failures are only
            // logged.
            reset();
            setDataSource(path);
            prepare();
            // The no-argument start is MediaPlayer's own, not a recursive call.
            start();
        } catch (Exception e) {
            MyLog.e("media", "MyMediaplayer cannot play " + path + ": " + e);
        }
    }
}
