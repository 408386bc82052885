/*
 * Stand-in for GSYVideoPlayer (not served by Maven Central): only the members this app calls,
 * written from its call sites. Nothing is decoded or drawn.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/** The player's debug log: off until enable() is called. */
public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static volatile boolean debugMode;

    public static void enable() {
        debugMode = true;
    }

    public static void printfLog(String message) {
        if (debugMode) {
            Log.i(TAG, message);
        }
    }
}
