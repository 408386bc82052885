/*
 * Stand-in for GSYVideoPlayer (not served by Maven Central): only the members this app calls,
 * written from its call sites. Nothing is decoded or drawn.
 */
package com.shuyu.gsyvideoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;

/**
 * The one shared player, used by one view at a time (its listener). The "player" decodes
 * nothing: prepare() reports ready on the next main-looper turn, and the position advances with
 * elapsed time while started.
 */
public class GSYVideoManager {
    private static GSYVideoManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;
    private String playTag = "";
    private int playPosition = -22;
    private boolean needMute;

    private String url;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long startedAt;
    private final Runnable prepareDone = () -> {
        prepared = true;
        Debuger.printfLog("prepared " + url);
        if (listener != null) {
            listener.onPrepared();
        }
    };

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Stops playback: the owning view is told it lost the player, then the player is reset. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    /** The list tag of the view that plays ("" when none). */
    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    /** The list position of the view that plays (-22 when none). */
    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** Kept as the sound setting of the player; there is no sound to mute here. */
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        Debuger.printfLog("need mute " + needMute);
    }

    /** Loads a url; the listener's onPrepared follows on the main looper. */
    public void prepare(String url) {
        releasePlayer();
        this.url = url;
        Debuger.printfLog("prepare " + url);
        mainHandler.post(prepareDone);
    }

    public void start() {
        if (prepared && !playing) {
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
        }
    }

    public void seekTo(long position) {
        positionMs = Math.max(0, position);
        startedAt = SystemClock.elapsedRealtime();
    }

    /** The playback position in milliseconds. */
    public long getCurrentPosition() {
        // Position grows with no end, so onAutoCompletion is never sent, unlike the library, which
        // sends it when the media ends.
        return playing ? positionMs + SystemClock.elapsedRealtime() - startedAt : positionMs;
    }

    /** Resets the player: no url, no position, no playing view. */
    public void releaseMediaPlayer() {
        releasePlayer();
        playTag = "";
        playPosition = -22;
    }

    private void releasePlayer() {
        mainHandler.removeCallbacks(prepareDone);
        url = null;
        prepared = false;
        playing = false;
        positionMs = 0;
    }
}
