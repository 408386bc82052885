/*
 * Stand-in for the MobPush SDK (not served by Maven Central): only the members this app calls,
 * written from its call sites. No push service is contacted.
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}
