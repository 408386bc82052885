/*
 * Keeps the stored login state and the side effects tied to it. login stores the token, decodes
 * its second dot-separated part into LoginUserInfo, saves the user and announces LoginEvent; it
 * then resumes push, starts unread polling and fetches the user settings. logout clears the same
 * three keys, detaches the push receiver, posts LogOutEvent and asks the server to drop the push
 * id in the background.
 */
package com.belvotia.community.utils

import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.Logger
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.LogOutEvent
import com.belvotia.community.model.LoginEvent
import com.belvotia.community.model.LoginUserInfo
import com.belvotia.community.model.UserSettings
import com.mob.pushsdk.MobPush
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.IOException

object LoginUtils {

    @JvmStatic
    fun login(token: String?) {
        token ?: return
        Logger.debug("login")

        KeyValueStore.putString("user_token", token)
        // The token must contain at least one '.', and the text after the first one must decode to
        // JSON that Gson maps to a non-null LoginUserInfo; for "h.p.s" only "p" is decoded.
        val payload = token.split('.')[1]
        val json = ErrorHandler.decodeBase64(payload)
        val userInfo = GsonUtils.fromJson(json, LoginUserInfo::class.java)
        KeyValueStore.putObject("login_user_info", userInfo)
        KeyValueStore.putObject("user_uid", userInfo!!.user.uid)
        EventBus.getDefault().post(LoginEvent(userInfo.user.uid))

        MobPushHelper.instance.resumePush()

        // Polling and the settings request start only after the uid and user info are saved, so
        // they can read the new user.
        UnreadMsgPoller.start()
        val api = RetrofitClient.createService(CommunityApi::class.java)
        api.getSettings().enqueue(UserSettingsCallback())
    }

    @JvmStatic
    fun logout() {
        Logger.debug("logout")

        KeyValueStore.remove("user_token")
        KeyValueStore.remove("login_user_info")
        KeyValueStore.remove("user_uid")
        MobPush.removePushReceiver(MobPushHelper.instance.pushReceiver)
        // LogOutEvent here is a different class from the LogoutEvent that LediApplication listens
        // for, so posting it does not call logout again.
        EventBus.getDefault().post(LogOutEvent())

        // The request runs on the IO dispatcher because execute() blocks; a failed request (offline)
        // is dropped. The register id is kept, so the next login reuses the same id.
        GlobalScope.launch(Dispatchers.IO) {
            KeyValueStore.getStringCompat("key_register_id")?.let {
                try {
                    RetrofitClient.createService(CommunityApi::class.java)
                        .deleteRegisterId(it).execute()
                } catch (e: IOException) {
                }
            }
        }
    }

    class UserSettingsCallback : BaseHttpCallback2<UserSettings>() {

        /**
         * A null body is dropped; otherwise the settings are saved before being posted, so a
         * subscriber that reads SettingsStore sees the new values.
         */
        override fun onSuccess(data: UserSettings?) {
            val result = data ?: return
            SettingsStore.saveUserSettings(result)
            EventBus.getDefault().post(result)
        }
    }
}
