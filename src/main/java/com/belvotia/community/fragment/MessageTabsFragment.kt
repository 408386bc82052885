package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.view.CommonEmptyView
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.LogOutEvent
import com.belvotia.community.model.UnreadMsgCountInfo
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.view.MsgTabView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Message tab: the replies page and the likes page, each behind a MsgTabView tab that shows its
 * unread count. The pages load as they are made, so they are made once logged in; logged out, a
 * login prompt covers the tab.
 */
class MessageTabsFragment : BaseFragment() {

    private val fragments = listOf<Fragment>(ReplyMsgListFragment(), LikeMsgListFragment())
    private lateinit var tabs: List<MsgTabView>
    private lateinit var viewPager: ViewPager
    private lateinit var loginPrompt: CommonEmptyView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.message_tabs_layout, container, false)
        val replyTab = view.findViewById<MsgTabView>(R.id.tab_reply)
        replyTab.setTitle(R.string.tab_reply)
        val likeTab = view.findViewById<MsgTabView>(R.id.tab_like)
        likeTab.setTitle(R.string.tab_like)
        tabs = listOf(replyTab, likeTab)

        viewPager = view.findViewById(R.id.view_pager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
            }
        })
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { viewPager.currentItem = index } }
        replyTab.isSelected = true
        loginPrompt = view.findViewById(R.id.login_prompt)
        loginPrompt.setHintAndButton(R.string.hint_login_for_messages, R.string.login) {
            FragmentLauncher.launchLogin(activity)
        }
        EventBus.getDefault().register(this)
        return view
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val loggedIn = KeyValueStore.isLoggedIn()
        loginPrompt.visibility = if (loggedIn) View.GONE else View.VISIBLE
        if (loggedIn && viewPager.adapter == null) {
            viewPager.adapter = MessagePagerAdapter(childFragmentManager, fragments)
        }
    }

    /** The pages go with the account; made again at the next login, they load that user's messages. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogOutEvent) {
        viewPager.adapter = null
        loginPrompt.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** Sticky: a tab made after the last count still shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: UnreadMsgCountInfo) {
        tabs[0].setUnreadCount(event.replyMe)
        tabs[1].setUnreadCount(event.likeMe)
    }

    @Suppress("DEPRECATION")
    class MessagePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

    /** Replies to the user (notify/comments): rows, taps and the empty state as on the likes page. */
    class ReplyMsgListFragment : LikeMsgListFragment() {
        override fun createRequest(page: Int): Call<out Any>? {
            return RetrofitClient.createService(CommunityApi::class.java).getCommentMsgs(page)
        }
    }
}
