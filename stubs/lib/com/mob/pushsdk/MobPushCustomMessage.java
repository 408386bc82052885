/*
 * Stand-in for the MobPush SDK (not served by Maven Central): only the members this app calls,
 * written from its call sites. No push service is contacted.
 */
package com.mob.pushsdk;

/** A custom (non-notification) push message; the app only logs it, so it carries nothing here. */
public class MobPushCustomMessage {
}
