/*
 * Stand-in for the MobPush SDK (not served by Maven Central): only the members this app calls,
 * written from its call sites. No push service is contacted.
 */
package com.mob.pushsdk;

import java.util.HashMap;

/** A notification push: title, text and the extra fields (all values are strings). */
public class MobPushNotifyMessage {
    private final String title;
    private final String content;
    private final HashMap<String, String> extrasMap;

    public MobPushNotifyMessage(String title, String content, HashMap<String, String> extrasMap) {
        this.title = title;
        this.content = content;
        this.extrasMap = extrasMap != null ? extrasMap : new HashMap<>();
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{title=" + title + ", content=" + content + ", extras=" + extrasMap + "}";
    }
}
