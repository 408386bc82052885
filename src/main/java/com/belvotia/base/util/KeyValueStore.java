/*
 * Stores app settings in MMKV's default instance and holds the app-wide Context, set by init, that
 * other helpers read. Objects are saved as JSON strings, so putObject and getStringCompat pair up.
 * DEBUG is a compile-time false that gates debug-only behaviour elsewhere.
 */
package com.belvotia.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

public final class KeyValueStore {
    public static final boolean DEBUG = false;

    private static Context context;

    public static final KeyValueStore INSTANCE = new KeyValueStore();

    private KeyValueStore() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Must run before any getter that needs a context, or getContext returns null.
     */
    public static void init(Context context) {
        KeyValueStore.context = context;
    }

    public static void putObject(String key, Object value) {
        // A null value deletes the key instead of storing anything.
        if (value == null) {
            MMKV.defaultMMKV().removeValueForKey(key);
            return;
        }
        putString(key, GsonUtils.Companion.toJson(value));
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().putString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().putBoolean(key, value);
    }

    public static boolean getBoolean(String key) {
        return MMKV.defaultMMKV().getBoolean(key, false);
    }

    public static void remove(String key) {
        MMKV.defaultMMKV().remove(key);
    }

    public static boolean isLoggedIn() {
        // Logged in means a non-empty user_token, so an absent token and an empty one both count
        // as logged out.
        return !TextUtils.isEmpty(getString("user_token"));
    }

    public static String getString(String key) {
        return MMKV.defaultMMKV().getString(key, null);
    }

    public static String get(String key) {
        return getString(key);
    }

    /**
     * Reads a string stored either raw (putString) or as JSON (putObject, which quotes it).
     */
    public static String getStringCompat(String key) {
        String value = getString(key);
        // putObject("k", "abc") stores "\"abc\"", and this returns abc, while a raw "abc" comes
        // back as it is. The length > 1 check keeps a lone quote character from being parsed.
        if (value != null && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            return GsonUtils.Companion.fromJson(value, String.class);
        }
        return value;
    }
}
