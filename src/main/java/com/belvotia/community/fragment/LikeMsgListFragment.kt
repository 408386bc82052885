/*
 * Shows a paged list of like messages, each drawn by a CommentMsgView, and opens the matching
 * article or post detail when one is tapped. The base list class drives loading: onViewCreated
 * asks for page 1, and createRequest turns a page number into the getLikeMsgs call. When a load
 * comes back empty, onLoadStateChanged installs an empty view whose button opens a bottom sheet.
 * That sheet's two options are handled by NewPostClickListener and ShareLinkClickListener, which
 * each hold this fragment and the dialog.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvotia.base.BaseListFragment
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.view.CommonEmptyView
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.CommentMsg
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.view.CommentMsgView
import retrofit2.Call

open class LikeMsgListFragment : BaseListFragment<CommentMsg>() {
    companion object {

        /**
         * Builds a cancelable bottom sheet with an image entry and a link entry. Each listener
         * gets the dialog so it can dismiss it after launching its screen. fragment.context!!
         * throws if the fragment is not attached.
         */
        private fun showNewPostDialog(fragment: LikeMsgListFragment) {
            val dialog = BottomSheetDialog(fragment.context!!)
            dialog.setCancelable(true)
            val contentView = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_new_post_panel_layout, null)
            contentView.findViewById<View>(R.id.ll_image).setOnClickListener(NewPostClickListener(fragment, dialog))
            contentView.findViewById<View>(R.id.ll_link).setOnClickListener(ShareLinkClickListener(fragment, dialog))
            dialog.setContentView(contentView)
            dialog.show()
        }
    }

    override fun onItemClick(view: View, position: Int, item: CommentMsg) {
        val commentMsg = item as CommentMsg
        super.onItemClick(view, position, commentMsg)
        // Clears the unread flag before navigating, and redraws the whole list so the item's look
        // updates.
        commentMsg.unread = false
        adapter.notifyDataSetChanged()
        val bundle = Bundle()
        // Articles open ArticleDetailFragment by articleId. Every other type opens
        // PostDetailFragment by postId, and a "comment" type also passes its commentId under the
        // key comment_id.
        if ("article" == commentMsg.type) {
            bundle.putString("id", commentMsg.articleId)
            FragmentLauncher.launchFragment(context, ArticleDetailFragment::class.java, bundle)
        } else {
            bundle.putString("id", commentMsg.postId)
            if ("comment" == commentMsg.type) {
                bundle.putString("comment_id", commentMsg.commentId)
            }
            FragmentLauncher.launchFragment(context, PostDetailFragment::class.java, bundle)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CommentMsg) {
        val commentMsg = item as CommentMsg
        (helper.itemView as CommentMsgView).bind(commentMsg)
    }

    override fun onLoadStateChanged(isEmpty: Boolean, isRefresh: Boolean) {
        super.onLoadStateChanged(isEmpty, isRefresh)
        // Only the empty case installs this view; a non-empty result leaves the adapter's empty
        // view as it was.
        if (isEmpty) {
            val emptyView = CommonEmptyView(context!!)
            emptyView.setHintAndButton(R.string.no_like_data, R.string.try_publish_post) {
                showNewPostDialog(this@LikeMsgListFragment)
            }
            adapter.emptyView = emptyView
        }
    }

    override fun createRequest(page: Int): Call<out Any>? {
        val service = RetrofitClient.createService(CommunityApi::class.java)
        // The page number is passed unchanged to getLikeMsgs.
        return service.getLikeMsgs(page)
    }


    override fun recyclerViewId(): Int
        = R.id.recycler_view

    override val itemLayoutId: Int
        get() = R.layout.comment_msg_list_item_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.like_msg_list_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts again from page 1 each time the view is created.
        super.requestPage(1)
    }

}
