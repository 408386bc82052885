package com.belvotia.community.utils

import android.os.Handler
import android.os.Looper
import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.LogOutEvent
import com.belvotia.community.model.UnreadMsgCountInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Asks the server for the unread message counts (notify/unread) now and then every minute while
 * the user is logged in, and posts each answer as UnreadMsgCountInfo (sticky, so that screens made
 * later show it too). Each login (token refreshes too) asks at once; a logout leaves no counts.
 */
object UnreadMsgPoller {
    private const val INTERVAL_MS = 60_000L
    private val handler = Handler(Looper.getMainLooper())

    private val poll = object : Runnable {
        override fun run() {
            if (KeyValueStore.isLoggedIn()) {
                RetrofitClient.createService(CommunityApi::class.java).getUnreadCount()
                    .enqueue(object : BaseHttpCallback2<UnreadMsgCountInfo>() {
                        override fun onSuccess(info: UnreadMsgCountInfo?) {
                            info?.let { EventBus.getDefault().postSticky(it) }
                        }
                    })
            }
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    @JvmStatic
    fun start() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        handler.removeCallbacks(poll)
        handler.post(poll)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogOutEvent) {
        EventBus.getDefault().postSticky(UnreadMsgCountInfo(0, 0, 0))
    }
}
