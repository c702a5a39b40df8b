/*
 * Thin owner of one MediaPlayer: playUrl loads and prepares a source, play and pause drive it, and
 * stop releases it for good. Every method checks for a null player, so calls after stop do
 * nothing.
 */
package com.fenvatix.patiread.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fenvatix.patiread.utils.MyLog;

/**
 * Plays one lesson recording. Unlike Player2 it keeps no playlist, handler or lyric view: the
 * caller sets its own listeners on the public mediaPlayer (onPrepared starts playback) and reads
 * position and duration from it. isInit tells whether a source has been prepared, so play() can
 * resume instead of loading again.
 */
public class Player {
    public MediaPlayer mediaPlayer;
    /**
     * Set true only after a prepare has succeeded; stop clears it.
     */
    public boolean isInit = false;

    public Player(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Loads a local path or remote URL; prepare() blocks, so callers run this off the main thread.
     */
    public void playUrl(String url) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            // Reached only when prepare returned without throwing.
            isInit = true;
        } catch (Exception e) {
            MyLog.e("media", "Player cannot load " + url + ": " + e);
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // Pausing only while playing makes a call on an idle or finished player a no-op.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops and releases the player, as Player2.onStop does; a new Player is needed afterwards.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // never prepared: nothing was playing
            }
            mediaPlayer.release();
            // Nulling the field is what turns later calls on this Player into no-ops.
            mediaPlayer = null;
        }
        isInit = false;
    }
}
