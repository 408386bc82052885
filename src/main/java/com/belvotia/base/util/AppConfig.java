package com.belvotia.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

public final class AppConfig {
    public static final boolean DEBUG = false;

    private static Context context;

    public static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Must run before any getter that needs a context, or getAppContext returns null.
     */
    public static void init(Context context) {
        AppConfig.context = context;
    }

    public static void putObject(String key, Object value) {
        // A null value deletes the key instead of storing JSON.
        if (value == null) {
            MMKV.a().b(key);
            return;
        }
        putString(key, GsonUtils.Companion.toJson(value));
    }

    public static void putString(String key, String value) {
        MMKV.a().putString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        MMKV.a().putBoolean(key, value);
    }

    public static boolean getBoolean(String key) {
        return MMKV.a().getBoolean(key, false);
    }

    public static void remove(String key) {
        MMKV.a().remove(key);
    }

    public static boolean isLoggedIn() {
        // Missing or empty token both count as logged out.
        return !TextUtils.isEmpty(getString("user_token"));
    }

    public static String getString(String key) {
        return MMKV.a().getString(key, null);
    }

    public static String get(String key) {
        return getString(key);
    }
}
