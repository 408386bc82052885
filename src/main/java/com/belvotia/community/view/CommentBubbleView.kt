/*
 * Renders one comment as a horizontal row with an avatar, names, an optional quoted comment, a
 * text bubble, a time and a like counter, and wires up its taps. bindComment must run first,
 * because it stores the comment that every later handler reads; until then the avatar tap passes a
 * null uid and the menu and quote taps do nothing. Binding fills the views, sizes the bubble so
 * the like counter still fits, and attaches the long-press and like listeners. Liking calls the
 * API, changes the local bean only on success, then rebinds. Long-press opens a dialog with reply,
 * copy and author-only delete; a successful delete is announced as a DeleteComment event.
 */
package com.belvotia.community.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.DateUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ScreenUtils
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.util.TwoButtonDialog
import com.belvotia.base.view.OptionDialog
import com.belvotia.base.view.OptionPanelView
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.fragment.SubCommentListFragment
import com.belvotia.community.fragment.UserDetailFragment
import com.belvotia.community.model.CommentBean
import com.belvotia.community.model.DeleteComment
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.utils.LightBorderCircleTransform

import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus

class CommentBubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    @BindView(R.id.iv_avatar)
    lateinit var avatarView: ImageView
    @BindView(R.id.tv_user_name)
    lateinit var nickNameView: TextView
    @BindView(R.id.tv_quote_content)
    lateinit var quoteTextView: TextView
    @BindView(R.id.quote_user_name)
    lateinit var quoteUserNameView: TextView
    @BindView(R.id.tv_reply_user_name)
    lateinit var replyUserNameView: TextView
    @BindView(R.id.tv_time)
    lateinit var timeView: TextView
    @BindView(R.id.tv_like)
    lateinit var likeTextView: TextView
    @BindView(R.id.tv_content)
    lateinit var contentView: TextView
    @BindView(R.id.tv_reply)
    lateinit var repleyView: TextView
    @BindView(R.id.user_name_container)
    lateinit var userNamesContainer: ViewGroup
    @BindView(R.id.quote_container)
    lateinit var quoteView: View
    @BindView(R.id.bubble_view)
    lateinit var bubbleView: View

    /**
     * Set by bindComment and read by the tap handlers, which treat null as nothing bound.
     */
    private var currentComment: CommentBean? = null
    /**
     * Read once at construction, so it keeps the uid from that moment even if the stored value
     * changes later.
     */
    private var currentUserUid: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.comment_view_layout, this)
        // Binding must follow the inflate, because the annotated views only exist once the layout
        // is attached.
        ButterKnife.bind(this)
        orientation = HORIZONTAL
        currentUserUid = KeyValueStore.getStringCompat("user_uid")
    }

    fun bindComment(comment: CommentBean) {
        currentComment = comment
        Glide.with(this).load(comment.user.avatar).apply(RequestOptions.bitmapTransform(LightBorderCircleTransform())).into(avatarView)
        nickNameView.text = comment.user.nickname

        comment.quoteComment?.let {
            quoteView.visibility = View.VISIBLE
            quoteUserNameView.text = it.user.nickname
            quoteTextView.text = it.content
        } ?: run {
            quoteView.visibility = View.GONE
        }

        // The author's own comments get the white bubble and all others the grey one.
        if (comment.user.uid == currentUserUid) {
            bubbleView.setBackgroundResource(R.drawable.comment_white_bg)
        } else {
            bubbleView.setBackgroundResource(R.drawable.comment_grep_bg)
        }

        // The name row is hidden only for the current user's own comment that replies to no one;
        // otherwise it shows, with the reply name visible only when it is non-empty.
        if (comment.user.uid == currentUserUid && comment.replayToUser == null) {
            userNamesContainer.visibility = View.GONE
        } else {
            userNamesContainer.visibility = View.VISIBLE
            val replayName = comment.replayToUser?.nickname
            replyUserNameView.text = replayName
            replyUserNameView.visibility = if (!TextUtils.isEmpty(replayName)) View.VISIBLE else View.GONE
        }

        timeView.text = DateUtils.formatRelativeTime(comment.date)
        contentView.text = comment.content
        // A count of zero or less shows no number, leaving just the icon.
        likeTextView.text = if (comment.likes > 0) comment.likes.toString() else null

        if (comment.isLike) {
            likeTextView.setTextColor(Color.parseColor("#EB3F25"))
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_liked, 0, 0, 0)
        } else {
            likeTextView.setTextColor(Color.parseColor("#7B7B7B"))
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_like, 0, 0, 0)
        }

        // Limit the bubble so the like counter still fits beside it on screen
        likeTextView.measure(0, 0)
        // Room for the bubble on this row, e.g. 1080 screen minus 2×48 padding, 120 avatar, 24
        // avatar margin and 24 bubble margin gives 816 px.
        val bubbleMaxWidth = ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.common_padding_horizontal) * 2 -
                resources.getDimensionPixelOffset(R.dimen.comment_avatar_size) -
                resources.getDimensionPixelOffset(R.dimen.comment_avatar_margin_right) -
                resources.getDimensionPixelOffset(R.dimen.comment_bubble_marginRight)

        // measure(0, 0) is an unspecified measure, so each width is the natural single-line size.
        // With 816 px available and an 80 px counter, fitWidth is 736; a bubble that would be 900
        // px wide is fixed at 736 so its text wraps, while a 500 px bubble keeps wrap_content.
        val fitWidth = bubbleMaxWidth - likeTextView.measuredWidth
        bubbleView.measure(0, 0)
        if (bubbleView.measuredWidth > fitWidth) {
            bubbleView.layoutParams.width = fitWidth
        } else {
            bubbleView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Every bind replaces the previous listeners, so a reused view never acts on a stale
        // comment.
        bubbleView.setOnLongClickListener {
            showOptionsMenu()
            true
        }

        quoteView.setOnLongClickListener {
            showOptionsMenu()
            true
        }

        // The handler captures this bind's comment, and a successful call updates that same bean.
        likeTextView.setOnClickListener {
            if (!KeyValueStore.isLoggedIn()) {
                ToastUtils.showToast(R.string.error_no_login)
                return@setOnClickListener
            }

            // A liked comment sends unlike and an unliked one sends like, both chosen from the
            // state at tap time.
            val call = if (comment.isLike)
                RetrofitClient.createService(CommunityApi::class.java).unlikeComment(comment.id)
            else
                RetrofitClient.createService(CommunityApi::class.java).likeComment(comment.id)

            call.enqueue(object : BaseHttpCallback2<Any>() {
                override fun onSuccess(data: Any?) {
                    // On success, 3 likes and not liked becomes liked with 4; the rebind then
                    // refreshes the number, colour and icon.
                    comment.isLike = !comment.isLike
                    comment.likes = if (comment.isLike) comment.likes + 1 else comment.likes - 1
                    bindComment(comment)
                }
            })
        }
    }

    @OnClick(R.id.tv_reply)
    fun onReplyTextClicked() {
        // Forwards to whatever click listener the bubble has; this class sets none on it.
        bubbleView.performClick()
    }

    @OnClick(R.id.iv_avatar)
    fun onShowUserDetailPage() {
        // Passes a null uid when no comment has been bound.
        FragmentLauncher.launchFragment(context, UserDetailFragment.Factory.newInstance(currentComment?.user?.uid, 0))
    }

    private fun showOptionsMenu() {
        val comment = currentComment ?: return

        // Does the same as tapping the reply text.
        val replyOption = OptionPanelView.Option(R.drawable.icon_reply, resources.getString(R.string.reply), null, 0, {
            bubbleView.performClick()
        }, 8)

        val copyOption = OptionPanelView.Option(R.drawable.icon_copy, resources.getString(R.string.copy), null, 0, {
            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            manager.setPrimaryClip(ClipData.newPlainText("label", comment.content))

            ToastUtils.showToast(R.string.copy_success)
        }, 8)

        // Delete first asks for confirmation; on success it only posts the event and leaves
        // removing the row to subscribers.
        val deleteOption = OptionPanelView.Option(R.drawable.icon_delete_post, resources.getString(R.string.delete), null, Color.parseColor("#CF4E32")) {
            TwoButtonDialog.setRedYesButton(TwoButtonDialog(context).setMessage(R.string.confirm_delete), R.string.delete) {
                RetrofitClient.createService(CommunityApi::class.java).deleteComment(comment.id).enqueue(object : BaseHttpCallback2<ResponseBody>() {
                    override fun onSuccess(data: ResponseBody?) {
                        EventBus.getDefault().post(DeleteComment(comment))
                    }
                })
            }.show()
        }

        val options = mutableListOf<OptionPanelView.Option>()
        options.add(replyOption)
        options.add(copyOption)
        // Only the author may delete a comment
        if (comment.user.uid == KeyValueStore.getStringCompat("user_uid")) {
            options.add(deleteOption)
        }
        // Unlike the bubble colour, this check rereads the stored uid each time the menu opens.
        OptionDialog(context).apply {
            setOptions(options)
        }.dialog.show()
    }

    @OnClick(R.id.quote_container)
    fun showSubCommentList() {
        // Does nothing when the comment quotes no other comment.
        val quoteComment = currentComment?.quoteComment ?: return

        // A parentId of "0" marks the quoted comment as top-level, so its own id opens the thread;
        // otherwise the thread of its parent opens.
        val pid = if (quoteComment.parentId == "0") quoteComment.id else quoteComment.parentId
        val args = Bundle().apply {
            putString("id", pid)
        }

        FragmentLauncher.launchFragment(context, SubCommentListFragment::class.java, args)
    }
}
