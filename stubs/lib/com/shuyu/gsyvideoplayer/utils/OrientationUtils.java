/*
 * Stand-in for GSYVideoPlayer (not served by Maven Central): only the members this app calls,
 * written from its call sites. Nothing is decoded or drawn.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/** Turns the activity between portrait and landscape for a player's fullscreen button. */
public class OrientationUtils {
    private Activity activity;
    private int screenType;

    /** The player is not needed: rotating the activity is all this stand-in does. */
    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        // Unlike the library's class, no orientation sensor is watched: the screen turns only
        // through resolveByClick.
        this.activity = activity;
        screenType = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Landscape becomes portrait and portrait becomes landscape. */
    public void resolveByClick() {
        if (activity == null) {
            return;
        }
        screenType = screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(screenType);
    }

    /** ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) or SCREEN_ORIENTATION_PORTRAIT (1). */
    public int getScreenType() {
        return screenType;
    }

    /** Drops the activity (call it when the activity is destroyed); later clicks do nothing. */
    public void releaseListener() {
        activity = null;
    }
}
