package com.belvotia.webview.utils;

import android.util.Log;

import com.belvotia.base.util.KeyValueStore;

/**
 * Log output of the web view library; DEBUG also lets SSL errors through and turns on WebView debugging.
 */
public final class Logger {
    /**
     * Copied when the class loads, so later changes to KeyValueStore.DEBUG have no effect here.
     */
    public static final boolean DEBUG = KeyValueStore.DEBUG;

    private Logger() {
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf prints a null message as the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        // Errors are logged whatever DEBUG is.
        Log.e(tag, String.valueOf(msg));
    }
}
