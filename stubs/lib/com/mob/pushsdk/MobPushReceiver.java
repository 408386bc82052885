/*
 * Stand-in for the MobPush SDK (not served by Maven Central): only the members this app calls,
 * written from its call sites. No push service is contacted.
 */
package com.mob.pushsdk;

import android.content.Context;

/** Receives what the push service delivers (see MobPush.addPushReceiver). */
public interface MobPushReceiver {
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
