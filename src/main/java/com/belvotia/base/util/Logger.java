/*
 * Thin wrapper over android.util.Log. debug, debugWithTag and error log only when DEBUG, copied
 * from KeyValueStore.DEBUG, is true, while warn always logs.
 */
package com.belvotia.base.util;

import android.util.Log;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private static final boolean DEBUG = KeyValueStore.DEBUG;

    private Logger() {
    }

    public static void debug(String msg) {
        // Goes through error, so the message is logged under the tag app- with no throwable.
        error(msg, null);
    }

    public static void debugWithTag(String tag, String msg) {
        log(tag, msg, null);
    }

    private static void log(String tag, String msg, Throwable throwable) {
        if (DEBUG) {
            Log.d("app-".concat(String.valueOf(tag)), msg, throwable);
        }
    }

    public static void error(String msg, Throwable throwable) {
        if (DEBUG) {
            log("", msg, throwable);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
