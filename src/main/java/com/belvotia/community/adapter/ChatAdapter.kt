package com.belvotia.community.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.community.R
import com.belvotia.community.model.Message

/**
 * The messages of a private chat: the current user's on one side (type 1), the other user's on the
 * other (type 2), each with its sender's avatar, text and time.
 */
class ChatAdapter(private val context: Context) : BaseMultiItemQuickAdapter<Message, BaseViewHolder>(null) {

    init {
        addItemType(Message.TYPE_MY_TEXT_MSG, R.layout.chat_item_mine_layout)
        // convert binds tv_content, tv_time and iv_avatar for both types, so both layouts must
        // contain these ids.
        addItemType(Message.TYPE_OTHER_TEXT_MSG, R.layout.chat_item_other_layout)
    }

    override fun convert(helper: BaseViewHolder, item: Message) {
        helper.setText(R.id.tv_content, item.content)
        helper.setText(R.id.tv_time, item.getReadableTime())
        Glide.with(context)
            .load(item.user.avatar)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(helper.getView<ImageView>(R.id.iv_avatar))
    }

    /** Whether older messages remain to be loaded when the list is scrolled to its end. */
    fun setHasMore(hasMore: Boolean) {
        // Passing false turns off the load-more trigger at the end of the list.
        setEnableLoadMore(hasMore)
    }
}
