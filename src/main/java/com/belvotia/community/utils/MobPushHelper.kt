/*
 * Connects the push SDK to the app through a single, lazily created helper that owns one receiver.
 * For each notification, the receiver plays a sound or vibrates while the app is in the
 * foreground, as the user's settings allow. It then posts a sticky unread-count event built from
 * the message extras. The companion caches the push registration id in KeyValueStore, either
 * fetched in the background or waited for, and can patch the SDK's brand value. resumePush
 * restarts a stopped push service and attaches the receiver, and LoginUtils.logout detaches that
 * same receiver.
 */
package com.belvotia.community.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.Logger
import com.belvotia.community.model.UnreadMsgCountInfo
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCallback
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import java.util.concurrent.CountDownLatch
import org.greenrobot.eventbus.EventBus

class MobPushHelper private constructor() {

    /**
     * There is one receiver per helper, so the object added in resumePush is the same one that
     * logout removes.
     */
    internal val pushReceiver = PushReceiver()

    inner class PushReceiver : MobPushReceiver {

        override fun onCustomMessageReceive(context: Context?, message: MobPushCustomMessage?) {
            Logger.debugWithTag("MobPush", "onCustomMessageReceive $message")
        }

        override fun onNotifyMessageReceive(context: Context?, mobMsg: MobPushNotifyMessage?) {
            Logger.debugWithTag("MobPush", "onNotifyMessageReceive $mobMsg")
            if (mobMsg == null) return
            val isForeground = ErrorHandler.isAppForeground()
            Logger.debugWithTag("MobPush", "app isForeground $isForeground")
            if (isForeground) {
                // Sound stays off unless the "sound" setting is true, while vibration stays on
                // unless "vibration" is false; neither runs when the app is in the background.
                val enableSound = SettingsStore.getPrefs().getBoolean("sound", false)
                if (enableSound) {
                    val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val r = RingtoneManager.getRingtone(KeyValueStore.getContext(), notification)
                    r.play()
                }

                val enableVibration = SettingsStore.getPrefs().getBoolean("vibration", true)
                if (enableVibration) {
                    val v = KeyValueStore.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    v.vibrate(200)
                }
            }

            val extrasMap = mobMsg.extrasMap
            // 推送附加字段的值都是字符串
            val like = extrasMap["like"]?.toIntOrNull()
            val replyMe = extrasMap["reply"]?.toIntOrNull()
            val unreadCountInfo = UnreadMsgCountInfo(
                    total = (like ?: 0) + (replyMe ?: 0),
                    replyMe = replyMe ?: 0,
                    likeMe = like ?: 0
            )

            // The event is posted sticky, so a subscriber that registers later still gets the
            // latest counts.
            EventBus.getDefault().postSticky(unreadCountInfo)
        }

        override fun onAliasCallback(
                context: Context?,
                alias: String?,
                operation: Int,
                errorCode: Int
        ) {
        }

        override fun onTagsCallback(
                context: Context?,
                tags: Array<out String>?,
                operation: Int,
                errorCode: Int
        ) {
        }

        override fun onNotifyMessageOpenedReceive(
                context: Context?,
                message: MobPushNotifyMessage?
        ) {
            Logger.debugWithTag("MobPush", "onNotifyMessageOpenedReceive $message")
        }
    }

    /**
     * This runs once, on first access to instance, which LediApplication triggers early in the
     * main process so the setting is in place before pushes arrive.
     */
    init {
        MobPush.setAppForegroundHiddenNotification(true)
    }

    companion object {

        val instance by lazy { MobPushHelper() }

        /**
         * Returns at once; when no id is cached, the SDK fetches one and the callback stores
         * whatever it gets, null included, for later reads.
         */
        @JvmStatic
        fun ensureRegisterId() {
            val registerId = KeyValueStore.getString("key_register_id")
            if (registerId == null) {
                MobPush.getRegistrationId(object : MobPushCallback<String> {
                    override fun onCallback(result: String?) {
                        Logger.debugWithTag("MobPush", "fetch register id: $result")
                        KeyValueStore.putString("key_register_id", result)
                    }
                })
            } else {
                Logger.debugWithTag("MobPush", "cache of register id: $registerId")
            }
        }

        /**
         * Unlike ensureRegisterId, this blocks the calling thread on the latch until the SDK
         * callback has stored an id, then returns it; a cached id is returned immediately.
         */
        @JvmStatic
        fun getRegisterId(): String? {
            var registerId = KeyValueStore.getString("key_register_id")
            if (registerId == null) {
                val latch = CountDownLatch(1)
                MobPush.getRegistrationId(object : MobPushCallback<String> {
                    override fun onCallback(result: String?) {
                        Logger.debugWithTag("MobPush", "generate register id: $result")
                        registerId = result
                        KeyValueStore.putString("key_register_id", result)
                        latch.countDown()
                    }
                })
                latch.await()
            }
            return registerId
        }

        @SuppressLint("PrivateApi")
        @JvmStatic
        fun hookOppoBoard() {

            // Only OnePlus and realme devices are changed: the field b of the SDK object is set to
            // "oppo" through reflection, and its method b is called to log the result.
            if (android.os.Build.BRAND == "OnePlus" || android.os.Build.BRAND == "realme") {
                // The SDK's internal device-info singleton, reached by name.
                val f = Class.forName("com.mob.pushsdk.b.f").getMethod("a").invoke(null)
                Logger.debugWithTag("MobPush", "hook ${android.os.Build.BRAND} as OPPO device")
                f.javaClass.getDeclaredField("b").run {
                    isAccessible = true
                    set(f, "oppo")
                }
                Logger.debugWithTag("MobPush", "hook result board ${f.javaClass.getMethod("b").invoke(f)}")
            }
        }
    }

    /**
     * Push restarts only if it was stopped, as happens at start-up when no user is logged in; the
     * receiver is then attached, and logout removes it again.
     */
    fun resumePush() {
        if (MobPush.isPushStopped()) {
            Logger.debugWithTag("MobPush", " restart push")
            MobPush.restartPush()
        }
        MobPush.addPushReceiver(pushReceiver)
    }
}
