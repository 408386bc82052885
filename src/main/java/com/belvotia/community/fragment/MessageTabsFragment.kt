package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.base.BaseFragment
import com.belvotia.base.BaseListFragment
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.CommentMsg
import com.belvotia.community.model.UnreadMsgCountInfo
import com.belvotia.community.view.CommentMsgView
import com.belvotia.community.view.MsgTabView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Message tab: the replies page and the likes page, each behind a MsgTabView tab that shows its
 * unread count.
 */
class MessageTabsFragment : BaseFragment() {

    private val fragments = listOf<Fragment>(ReplyMsgListFragment(), LikeMsgListFragment())
    private lateinit var tabs: List<MsgTabView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.message_tabs_layout, container, false)
        val replyTab = view.findViewById<MsgTabView>(R.id.tab_reply)
        replyTab.setTitle(R.string.tab_reply)
        val likeTab = view.findViewById<MsgTabView>(R.id.tab_like)
        likeTab.setTitle(R.string.tab_like)
        tabs = listOf(replyTab, likeTab)

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = MessagePagerAdapter(childFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
            }
        })
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { viewPager.currentItem = index } }
        replyTab.isSelected = true
        EventBus.getDefault().register(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UnreadMsgCountInfo) {
        tabs[0].setUnreadCount(event.replyMe)
        tabs[1].setUnreadCount(event.likeMe)
    }

    @Suppress("DEPRECATION")
    class MessagePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

    /**
     * Replies to the user (notify/comments), one CommentMsgView row each.
     */
    class ReplyMsgListFragment : BaseListFragment<CommentMsg>() {

        override fun recyclerViewId(): Int = R.id.recycler_view

        override val itemLayoutId: Int get() = R.layout.comment_msg_list_item_layout

        override fun convert(holder: BaseViewHolder, item: CommentMsg) {
            (holder.itemView as CommentMsgView).bind(item)
        }

        override fun createRequest(page: Int): Call<out Any>? {
            return RetrofitClient.createService(CommunityApi::class.java).getCommentMsgs(page)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.like_msg_list_fragment, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            requestPage(1)
        }
    }
}
