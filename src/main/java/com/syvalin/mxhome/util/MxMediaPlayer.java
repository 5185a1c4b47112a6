/*
 * Keeps at most one MediaPlayer for the resource given to setFilePath. play rebuilds it with the
 * current loop setting, and stop frees it.
 */
package com.syvalin.mxhome.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound of the theme package, looped or once; pause and resume keep the position,
 * stop releases the player.
 */
public class MxMediaPlayer {
    private MediaPlayer mPlayer;
    private Context mContext;
    /**
     * 0 means no sound is set, and play then does nothing.
     */
    private int mResId;
    private boolean mLoop;

    public void setFilePath(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void play() {
        // Any earlier player is released first, so only one sound plays at a time.
        stop();
        if (mResId == 0) {
            return;
        }
        mPlayer = MediaPlayer.create(mContext, mResId);
        // MediaPlayer.create returns null when the resource cannot be prepared, and play then
        // stays silent.
        if (mPlayer != null) {
            mPlayer.setLooping(mLoop);
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        // Does nothing after stop, because stop drops the player.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
