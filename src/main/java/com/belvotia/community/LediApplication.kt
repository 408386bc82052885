/*
 * Sets up the app process at start-up. It works out which process it is running in and initialises
 * storage in every process. Only in the main process does it refresh the login token, start
 * WeChat, push, upgrade and crash reporting, and subscribe to logout events. A successful token
 * refresh goes through TokenUpdateCallback into LoginUtils.login, and a LogoutEvent delivered on
 * the main thread leads to LoginUtils.logout.
 */
package com.belvotia.community

import android.app.ActivityManager
import android.app.Application
import android.os.Process
import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.Logger
import com.belvotia.base.util.LogoutEvent
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.UpdateToken
import com.belvotia.community.utils.LoginUtils
import com.belvotia.community.utils.MobPushHelper
import com.belvotia.community.utils.UpgradeHelper
import com.belvotia.community.utils.WeiXinHelper
import com.mob.pushsdk.MobPush
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.tencent.bugly.Bugly
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LediApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The process name is found by matching this pid in the running-process list; if no entry
        // matches, it stays empty and the main-process block below is skipped.
        val pid = Process.myPid()
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        for (processInfo in am.runningAppProcesses) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName
                break
            }
        }

        Logger.debug("application start process $processName")

        // The brand patch runs before any other push setup so the SDK sees the changed value from
        // the start, and KeyValueStore is initialised before isLoggedIn is read below.
        MobPushHelper.hookOppoBoard()
        KeyValueStore.init(applicationContext)
        MMKV.initialize(this)
        // 以下初始化任务只在主进程进行
        if (processName == packageName) {
            if (KeyValueStore.isLoggedIn()) {
                val api = RetrofitClient.createService(CommunityApi::class.java)
                api.refreshToken().enqueue(TokenUpdateCallback())
            }

            // Touching the singleton registers the app with WeChat.
            WeiXinHelper.instance

            // KeyValueStore.DEBUG also sets Bugly's debug flag at the end of this block.
            if (KeyValueStore.DEBUG)
                Debuger.enable()

            // Registration happens only in the main process, so LogoutEvent is never handled here
            // in other processes.
            EventBus.getDefault().register(this)

            // 推送服务初始化
            // 提前创建推送实例
            MobPushHelper.instance
            MobPushHelper.ensureRegisterId()
            if (KeyValueStore.isLoggedIn()) {
                MobPushHelper.instance.resumePush()
            } else {
                MobPush.stopPush()
            }
            UpgradeHelper.init()
            Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", KeyValueStore.DEBUG)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        // Several calls may come back with 21301 at once; the user is logged out once.
        if (KeyValueStore.isLoggedIn())
            LoginUtils.logout()
    }

    /**
     * Hands the refreshed token to LoginUtils.login, which ignores a null token and otherwise
     * stores it and repeats the post-login setup.
     */
    class TokenUpdateCallback : BaseHttpCallback2<UpdateToken>() {
        override fun onSuccess(result: UpdateToken?) {
            LoginUtils.login(result?.token)
        }
    }
}
