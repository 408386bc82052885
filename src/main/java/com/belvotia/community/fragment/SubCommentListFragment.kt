/*
 * Shows one comment and its replies. onActivityCreated fetches the parent comment by the "id"
 * argument as request 1. onSuccess stores it, titles the screen, adds it as a list header and only
 * then starts paging, and createRequest reads its id for every page. Tapping a reply bubble or the
 * input row opens CommentEditorActivity for a result, and an OK result reloads page 1. While the
 * view exists, DeleteComment events arriving on the main thread remove the matching reply from the
 * adapter; the event subscription is held from onActivityCreated to onDestroyView.
 */
package com.belvotia.community.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.base.BaseActivity
import com.belvotia.base.BaseListFragment
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.activity.CommentEditorActivity
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.CommentBean
import com.belvotia.community.model.DeleteComment
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.view.CommentBubbleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class SubCommentListFragment : BaseListFragment<CommentBean>() {

    /**
     * Parent comment. It stays null until request 1 succeeds, and writeComment does nothing while
     * it is null.
     */
    private var comment: CommentBean? = null

    @BindView(R.id.title_bar)
    internal lateinit var mTitleBar: TitleBar

    @BindView(R.id.input)
    internal lateinit var mInputView: TextView

    override fun recyclerViewId(): Int
        = R.id.recycler_view

    override val itemLayoutId: Int get() {
        return R.layout.comment_item_view_layout
    }

    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sub_comment_list_fragment_layout, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registered before the id check, so even after the early return the subscription is still
        // removed in onDestroyView.
        EventBus.getDefault().register(this)
        val id = arguments?.getString("id")
        // With no id there is nothing to load, so the screen backs out.
        if (id == null) {
            _mActivity.onBackPressed()
            return
        }
        val call = RetrofitClient.createService(CommunityApi::class.java).getComment(id)
        sendRequest(call, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    override fun createRequest(page: Int): Call<out Any> {
        // Paging waits for the parent; comment is set in onSuccess before requestPage(1) is called.
        val call = RetrofitClient.createService(CommunityApi::class.java)
                .getSubComments(comment?.id, page)
        return call
    }

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        val comment = item as CommentBean
        // Each row is a CommentBubbleView. Tapping its bubble opens the editor for that reply with
        // the quote shown.
        val view = helper.itemView as CommentBubbleView
        view.bindComment(comment)
        view.bubbleView.setOnClickListener(BubbleClickListener(this, comment))
    }

    /**
     * Captures the fragment and the comment bound to one row. A new listener is set on every bind,
     * so a recycled view always acts on its current item.
     */
    private class BubbleClickListener internal constructor(private val mFragment: SubCommentListFragment, private val mComment: CommentBean) : View.OnClickListener {

        override fun onClick(v: View) {
            mFragment.openCommentEditor(mComment, true)
        }
    }

    override fun onSuccess(requestCode: Int, data: Any?, extras: Map<String, Any>?) {
        super.onSuccess(requestCode, data, extras)
        if (requestCode == 1) {
            // Any other payload leaves comment null, and then no header is added and no paging
            // starts.
            comment = data as? CommentBean
            if (comment == null) {
                return
            }
            // The same reply-to string, built from the parent's nickname, becomes both the title
            // and the input prompt.
            val title = resources.getString(R.string.reply_to, comment!!.user.nickname)
            mTitleBar.setTitle(title)
            mInputView.text = title
            val context = context!!
            val view = LayoutInflater.from(context).inflate(R.layout.sub_comment_list_header, null)
            val bubbleView = view.findViewById<CommentBubbleView>(R.id.comment_bubble_view)
            bubbleView.bindComment(comment!!)
            // The header reuses the bubble layout with its reply view hidden; replies to the
            // parent are written through the input row instead.
            bubbleView.repleyView.visibility = View.GONE
            adapter.addHeaderView(view)
            // Paging starts only now that comment is set, which is what createRequest relies on.
            super.requestPage(1)
        }
    }

    @OnClick(R.id.input)
    fun writeComment() {
        // For the parent, the editor opens without the quote, unlike the reply bubbles.
        comment?.let { openCommentEditor(it, false) }
    }

    private fun openCommentEditor(comment: CommentBean, showQuote: Boolean) {
        // Without a login the user only gets a toast, and no editor opens.
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login)
            return
        }
        val intent = Intent(context, CommentEditorActivity::class.java)
        intent.putExtra("comment", GsonUtils.toJson(comment))
        intent.putExtra("show_quote", showQuote)
        // Started from this fragment (sliding up), so the result arrives in its onActivityResult
        // under REQUEST_COMMENT_EDITOR.
        startActivityForResult(intent.putExtra(BaseActivity.EXTRA_TRANSITION_ANIM, BaseActivity.SLIDE_UP), REQUEST_COMMENT_EDITOR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled edits and other request codes leave the list unchanged.
        if (requestCode == REQUEST_COMMENT_EDITOR && resultCode == Activity.RESULT_OK) {
            // let's reload
            super.requestPage(1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteComment) {
        // A linear scan by id where a later match overwrites an earlier one. If two items share
        // the id, only the last is removed, and nothing is removed when none match.
        val data = adapter.data
        val size = data.size
        var index = -1
        for (i in 0 until size) {
            val bean = adapter.getItem(i)
            if (bean?.id == event.comment.id) {
                index = i
            }
        }
        if (index >= 0) {
            adapter.remove(index)
        }
    }

    companion object {

        /**
         * Lets onActivityResult tell results from this editor apart from other results.
         */
        private const val REQUEST_COMMENT_EDITOR = 3
    }
}
