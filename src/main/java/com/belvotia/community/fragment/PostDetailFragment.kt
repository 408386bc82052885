/*
 * Shows one post with its comments in a list under a header, inside a scroll view. A post passed
 * as JSON in the arguments is bound at once, and the post is always fetched by id with request
 * code 1. Only the first binding starts loading page 1 of the comments. Comments reload when the
 * editor (request code 2) returns RESULT_OK, or on becoming visible after a CommentChangedEvent.
 * EventBus events keep the post, its deletion and its comment list in sync with other screens, and
 * video posts fade the title bar in as the page scrolls.
 */
package com.belvotia.community.fragment

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import butterknife.BindView
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.base.BaseListFragment
import com.belvotia.base.net.BaseHttpBody
import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.LoadMoreState
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ScreenUtils
import com.belvotia.base.util.ToastUtils
import com.belvotia.community.R
import com.belvotia.community.activity.CommentEditorActivity
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.CommentBean
import com.belvotia.community.model.CommentChangedEvent
import com.belvotia.community.model.DeleteComment
import com.belvotia.community.model.DeletePost
import com.belvotia.community.model.PostBean
import com.belvotia.community.model.PostChangedEvent
import com.belvotia.community.model.PostType
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.view.CommentBubbleView
import com.belvotia.community.view.PostDetailView
import com.belvotia.community.view.PostOptionsDialog
import com.belvotia.community.view.VideoPlayerHolder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class PostDetailFragment : BaseListFragment<CommentBean>() {
    /**
     * Holds null until the argument JSON or the fetch supplies a post; most handlers do nothing
     * while it is null.
     */
    private var post: PostBean? = null
    /**
     * Set by CommentChangedEvent and checked in onSupportVisible to reload the first comment page;
     * it is never cleared here.
     */
    private var commentChanged = false

    @BindView(R.id.tv_talk)
    lateinit var mTalkTitle: TextView
    @BindView(R.id.tv_like)
    lateinit var mLikeCountView: TextView
    @BindView(R.id.tv_comment)
    lateinit var mCommentCountView: TextView
    @BindView(R.id.tv_title_bar)
    lateinit var mTitleView: TextView
    @BindView(R.id.iv_titlebar_back)
    lateinit var mBackButton: ImageView
    @BindView(R.id.iv_more)
    lateinit var mMoreButton: ImageView
    @BindView(R.id.bottom)
    lateinit var mBottomContainerView: View
    @BindView(R.id.post_detail_view)
    lateinit var mPostDetalHeaderView: PostDetailView
    @BindView(R.id.title_bar)
    lateinit var mTitlebar: RelativeLayout
    @BindView(R.id.input)
    lateinit var mInputView: TextView
    @BindView(R.id.scrollView)
    lateinit var mScrollView: NestedScrollView

    fun getTitlebar(): RelativeLayout = mTitlebar

    /**
     * Maps alpha 0..1 onto the title bar. At 0 the bar is transparent with a white back icon, and
     * at 1 it is opaque white with a black icon. At 0.5 the background alpha is 127 and
     * ArgbEvaluator gives a mid grey icon.
     */
    private fun updateTitleBar(alpha: Float) {
        mTitleView.alpha = alpha
        mTitlebar.setBackgroundColor(Color.argb((255 * alpha).toInt(), 255, 255, 255))
        val color = ArgbEvaluator().evaluate(alpha, Color.WHITE, Color.BLACK) as Int
        mBackButton.setColorFilter(color)
    }

    @OnClick(R.id.input)
    fun startInputActivity() {
        openCommentEditor(null, false)
    }

    /**
     * Requires login. It always sends the post, and when replying to a comment it also sends the
     * comment and the show_quote flag. Request code 2 links the result back to onActivityResult.
     */
    private fun openCommentEditor(comment: CommentBean?, scrolledByClicking: Boolean) {
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login)
            return
        }

        val intent = Intent(context, CommentEditorActivity::class.java)
        intent.putExtra("post", GsonUtils.Companion.toJson(post))
        if (comment != null) {
            intent.putExtra("comment", GsonUtils.Companion.toJson(comment))
            intent.putExtra("show_quote", scrolledByClicking)
        }

        FragmentLauncher.startWithAnim(activity, intent, 2)
    }

    /**
     * A null post closes the screen. updateHeaderView is false when the fetched copy arrives after
     * an argument post was already bound, which skips both the header rebind and the comment load.
     */
    private fun bindPost(post: PostBean?, updateHeaderView: Boolean) {
        if (post == null) {
            _mActivity.onBackPressed()
            return
        }

        this.post = post
        if (updateHeaderView) {
            mPostDetalHeaderView.bindPost(post)
        }
        mInputView.text = getString(R.string.reply_to, post.user.nickname)
        updateLikeView()

        // A count of 0 leaves the view's existing text unchanged.
        if (post.commentCount > 0) {
            mCommentCountView.text = post.commentCount.toString()
        }

        // Dropping the BELOW rule lets the scroll view start under the title bar, so the video
        // sits beneath the transparent bar.
        if (post.type === PostType.VIDEO) {
            updateTitleBar(0f)
            val params = mScrollView.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.BELOW)
        }

        // Runs after layout, so the measured heights are valid. With a screen of 2000, bar top 60,
        // talk title 100, bottom bar 120 and title bar 150, the result is 2000-60-100 = 1840, then
        // 1840-120-150 = 1570.
        post(Runnable {
            val location = IntArray(2)
            getTitlebar().getLocationOnScreen(location)
            val top = location[1]
            val talkTitleTop = ScreenUtils.getScreenHeight() - top - mTalkTitle.measuredHeight
            val minHeight = talkTitleTop - mBottomContainerView.measuredHeight - getTitlebar().measuredHeight
            mRecyclerView.minimumHeight = minHeight
        })

        // Comments load once: the fresh copy of a post passed in the arguments would start a second
        // first page while the first one's next pages load, and they would show twice.
        if (updateHeaderView) super.requestPage(1)
    }

    private fun updateLikeView() {
        mLikeCountView.text = if (post?.likeCount == 0) null else post?.likeCount.toString()
        val like = post?.isLike ?: false
        mLikeCountView.setCompoundDrawablesWithIntrinsicBounds(if (like) R.drawable.icon_like_selected else R.drawable.icon_like, 0, 0, 0)
    }

    /**
     * Tapping a comment's bubble opens the editor as a reply to that comment, with show_quote set
     * to true.
     */
    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        val comment = item as CommentBean
        val itemView = helper.itemView as CommentBubbleView
        itemView.bindComment(comment)

        itemView.bubbleView.setOnClickListener { openCommentEditor(comment, true) }
    }

    override fun onConfigure(config: LoadMoreState) {
        super.onConfigure(config)
        config.loadMoreEnd = true
    }

    override fun onLoadStateChanged(empty: Boolean, isRefreshing: Boolean) {
        super.onLoadStateChanged(empty, isRefreshing)

        // A successful load (the base's first flag) that leaves the list empty adds the
        // empty-comments layout, inflated against the adapter's parent so its layout params match.
        if (empty && adapter.data.isEmpty()) {
            // Clears the adapter data before attaching the empty view.
            adapter.setNewData(null)
            val viewGroup = adapter.recyclerView

            val layoutId = R.layout.comment_empty_view_layout
            val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
            adapter.setEmptyView(view)
        }
    }

    /**
     * Called by the base with the page number from requestPage; post?.id is null if no post is
     * known yet.
     */
    override fun createRequest(page: Int): Call<out Any>? {
        val service = RetrofitClient.createService(CommunityApi::class.java)
        return service.getChatList(post?.id, page)
    }

    @OnClick(R.id.tv_comment)
    fun clickCommentIcon() {
        // Scrolls to just past the header. A video layout extends under the title bar, so the
        // bar's height is subtracted: a 900 header with a 150 bar scrolls to 750.
        var y = mPostDetalHeaderView.measuredHeight
        if (post?.type === PostType.VIDEO) {
            y -= mTitlebar.measuredHeight
        }
        mScrollView.smoothScrollTo(0, y)
    }

    override fun recyclerViewId() = R.id.recycler_view

    override val itemLayoutId get() = R.layout.comment_item_view_layout

    /**
     * Resumes video playback, reloads the first image of an image post, and reloads comments if
     * another screen flagged a change.
     */
    override fun onSupportVisible() {
        mPostDetalHeaderView.mVideoPlayer.onVideoResume(false)

        val post = mPostDetalHeaderView.post
        if (post?.type === PostType.IMAGE) {
            // Assumes an image post has a non-null imageList with at least one entry.
            val imageItem = post.imageList!![0]
            Glide.with(mPostDetalHeaderView).load(imageItem.url).into(mPostDetalHeaderView.mImageView)
        }

        if (commentChanged) {
            super.requestPage(1)
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mPostDetalHeaderView.mVideoPlayer.onVideoPause()
    }

    @OnClick(R.id.tv_like)
    fun likeIconClicked() {
        val currentPost = post ?: return
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login)
            return
        }

        val service = RetrofitClient.createService(CommunityApi::class.java)
        // Calls unlike or like depending on the state at the time of the click.
        val apiCall = if (currentPost.isLike) service.unlikePost(currentPost.id) else service.likePost(currentPost.id)
        apiCall.enqueue(object : BaseHttpCallback2<ResponseBody>() {
            override fun onSuccess(data: ResponseBody?) {
                // Updates the fragment's current post, which a PostChangedEvent may have replaced,
                // from the state captured at click time. A liked post with 10 likes becomes
                // unliked with 9. The broadcast also reaches this fragment's own PostChangedEvent
                // handler, which rebinds the header.
                post?.let {
                    it.isLike = !currentPost.isLike
                    if (it.isLike) {
                        it.likeCount++
                    } else {
                        it.likeCount--
                    }
                    EventBus.getDefault().post(PostChangedEvent(it))
                }
                updateLikeView()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 新增了一条评论
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            super.requestPage(1)
        }
    }

    @OnClick(R.id.iv_titlebar_back)
    fun onBack() {
        _mActivity.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.post_detail_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        // Hand the video manager back to the previous listener, then release the players
        val videoPlayer = mPostDetalHeaderView.mVideoPlayer
        val videoManager = videoPlayer.gsyVideoManager
        videoManager.setListener(videoPlayer.gsyVideoManager.lastListener())
        videoPlayer.gsyVideoManager.setLastListener(null)
        VideoPlayerHolder.release()
        GSYVideoManager.releaseAllVideos()
    }

    override fun onError(requestCode: Int, body: BaseHttpBody<Any>?, e: Throwable?, header: Map<String, Any>?): Boolean {
        // Request 1 is the post fetch. Its failure closes the screen only when no argument post
        // gave something to show.
        if (requestCode == 1 && post == null) {
            _mActivity.onBackPressed()
        }
        return super.onError(requestCode, body, e, header)
    }

    @Subscribe
    fun onEvent(event: CommentChangedEvent) {
        commentChanged = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteComment) {
        // Scans the whole list, so if ids repeat, the last match is the one removed.
        var removeIndex = -1
        val items = adapter.data
        for (i in 0 until items.size) {
            val item = adapter.getItem(i) as CommentBean?
            if (item?.id == event.comment.id) {
                removeIndex = i
            }
        }
        if (removeIndex >= 0) {
            adapter.remove(removeIndex)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeletePost) {
        // Exit this fragment if this post is deleted
        if (event.post.id == post?.id) {
            _mActivity.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PostChangedEvent) {
        if (event.post.id == post?.id) {
            // Rebinds only the header; the like and comment count views keep their old values
            // until the next updateLikeView or bindPost.
            post = event.post
            mPostDetalHeaderView.bindPost(event.post)
        }
    }

    override fun onSuccess(requestCode: Int, data: Any?, header: Map<String, Any>?) {
        super.onSuccess(requestCode, data, header)
        if (requestCode == 1) {
            // Passes true only when there was no argument post. Otherwise the header and the
            // comment load already ran, and the fresh copy just updates the fields and the input
            // hint.
            bindPost(data as PostBean, post == null)

            // A comment_id argument opens that comment's sub-comment list on top of this screen.
            val commentId = arguments?.getString("comment_id")
            if (commentId != null) {
                val args = Bundle()
                args.putString("id", commentId)
                FragmentLauncher.launchFragment(context, SubCommentListFragment::class.java, args)
            }

            // jump_comment opens the editor right away, through the same login check as a tap on
            // the input.
            if (arguments?.getBoolean("jump_comment") == true) {
                mInputView.performClick()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list scrolls as part of the NestedScrollView together with the header, instead of on
        // its own.
        mRecyclerView.isNestedScrollingEnabled = false
        mScrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (post?.type === PostType.VIDEO) {
                // The fade range is the video height minus the title bar height. With 600 and 150
                // the range is 450, so scrollY 225 gives 0.5 and scrollY 900 clamps to 1.
                val height = mPostDetalHeaderView.mVideoPlayer.measuredHeight - getTitlebar().measuredHeight
                var alpha = scrollY.toFloat() / height
                if (alpha > 1) {
                    alpha = 1f
                }
                if (alpha < 0) {
                    alpha = 0f
                }
                updateTitleBar(alpha)
            }
        }
        mMoreButton.setOnClickListener {
            post?.let {
                PostOptionsDialog(context!!, it, false, true, 4).panel.dialog.show()
            }
        }
        // Parses the argument post so the header and comments appear before the fetch returns.
        post = GsonUtils.Companion.fromJson(arguments?.getString("post"), PostBean::class.java)
        if (post != null) {
            bindPost(post, true)
        }

        // Always fetches the post by id, even when an argument post was given.
        val id = arguments?.getString("id")
        val service = RetrofitClient.createService(CommunityApi::class.java)
        sendRequest(service.getPost(id), 1)
    }
}
