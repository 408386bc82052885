/*
 * Stand-in for the MobPush SDK (not served by Maven Central): only the members this app calls,
 * written from its call sites. No push service is contacted: the registration id is made on the
 * device, and notifications reach the receivers only through deliverNotification (for the host
 * or tests).
 */
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobPush {
    private static final String PREFS = "mobpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();
    private static volatile boolean pushStopped;
    private static volatile boolean appForegroundHiddenNotification;

    private MobPush() {
    }

    /**
     * Whether the SDK would hide its own notification while the app is in the foreground. Kept
     * only: this stand-in never shows notifications itself.
     */
    public static void setAppForegroundHiddenNotification(boolean hidden) {
        appForegroundHiddenNotification = hidden;
    }

    /**
     * Answers this install's registration id on the main looper. The id is a random UUID made
     * on first use and kept in the SharedPreferences file "mobpush".
     */
    public static void getRegistrationId(MobPushCallback<String> callback) {
        // The context is looked up when the posted task runs, so a call made early in
        // Application.onCreate works too.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(registrationId()));
    }

    private static synchronized String registrationId() {
        SharedPreferences prefs = applicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    public static boolean isPushStopped() {
        return pushStopped;
    }

    /** Stops delivery: deliverNotification drops messages until restartPush. */
    public static void stopPush() {
        pushStopped = true;
    }

    public static void restartPush() {
        pushStopped = false;
    }

    /** Adds a receiver (once; adding it again changes nothing). */
    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Not part of the real SDK: delivers a notification as the push service would, to every
     * added receiver's onNotifyMessageReceive, on the calling thread. Dropped while push is
     * stopped.
     */
    public static void deliverNotification(Context context, MobPushNotifyMessage message) {
        if (pushStopped) {
            return;
        }
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }

    /** The app's context, as the SDK finds it without an init call (the app makes none). */
    private static Context applicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new IllegalStateException("MobPush used before the Application was created");
            }
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot find the application context", e);
        }
    }
}
