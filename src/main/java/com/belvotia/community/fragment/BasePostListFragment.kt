/*
 * Shows a refreshable list of posts, fills in each row's avatar, texts, counts and media preview,
 * and after scrolling stops autoplays the first video that is wholly inside the list. onCreateView
 * sets up pull-to-refresh, the offline empty view and EventBus registration. onViewCreated adds a
 * scroll listener that calls autoPlayVideo when scrolling goes idle and releases playback once the
 * playing row leaves the list. autoPlayVideo may first request a conversion, and
 * QuoteConvertCallback stores the result on the post and calls autoPlayVideo again. The
 * autoPlayEnabled flag is shared by onItemClick, onSupportVisible and releaseVideo, while the
 * EventBus handlers edit adapter.data in place and refresh rows.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvotia.base.BaseListFragment
import com.belvotia.base.net.BaseHttpCallback2
import com.belvotia.base.util.DateUtils
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ScreenUtils
import com.belvotia.base.util.CharLengthFilter
import com.belvotia.base.view.CommonEmptyView
import com.belvotia.base.net.BaseHttpBody
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.DeletePost
import com.belvotia.community.model.HomeTabClickEvent
import com.belvotia.community.model.NickNameChangeEvent
import com.belvotia.community.model.PostBean
import com.belvotia.community.model.PostChangedEvent
import com.belvotia.community.model.PostType
import com.belvotia.community.model.QuoteConvertBean
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.utils.SettingsStore
import com.belvotia.community.view.LikeClickListener
import com.belvotia.community.view.PerformClickListener
import com.belvotia.community.view.PlayerTapListener
import com.belvotia.community.view.PostView
import com.belvotia.community.view.QuoteClickListener
import com.belvotia.community.view.VideoPlayerHolder
import com.belvotia.community.view.VideoPlayerView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * 基础文章列表
 */
abstract class BasePostListFragment : BaseListFragment<PostBean>() {

    /**
     * Assigned in onCreateView, so it must not be read before then. A pull gesture requests page
     * 1, and onLoadStateChanged stops the spinner after any load that is not a load-more.
     */
    lateinit var swipeLayout: SwipeRefreshLayout
    /**
     * Built in onCreateView with a retry button that requests page 1. onLoadStateChanged makes it
     * the adapter's empty view whenever the network is unavailable.
     */
    lateinit var noNetEmptyView: View
    /**
     * Not assigned in this class. While it is null and the network is up, onLoadStateChanged
     * leaves the adapter's empty view as it was.
     */
    @JvmField var emptyView : View? = null;
    /**
     * Starts true, and onSupportVisible sets it back to true.
     */
    private var autoPlayEnabled = true

    /**
     * Final, so subclasses cannot swap the list id or the row layout that convert and onItemClick
     * look up views in.
     */
    final override fun recyclerViewId(): Int {
        return R.id.list_view
    }

    final override val itemLayoutId: Int get() {
        return R.layout.recommend_list_item_view
    }

    /**
     * Binds one post into a recycled row. displayType is set first because every later branch
     * reads it back from postView. Each media branch sets the visibility of all three media views,
     * so a reused row does not keep the previous post's media.
     */
    final override fun convert(helper: BaseViewHolder, item: PostBean) {
        val postView = helper.getView<PostView>(R.id.post_view)
        postView.displayType = getDisplayType()
        postView.setShowOptionQuitJoinGroup(isShowOptionQuitJoinGroup())
        // Stored as the player's playPosition in the VIDEO branch. autoPlayVideo and the scroll
        // listener compare it with GSYVideoManager's playPosition.
        val position = helper.layoutPosition
        postView.post = item

        // Display type 0 shows the group's icon with 3dp rounded corners on a rectangular stroke.
        // Any other value shows the user's avatar cropped to a circle on a circular stroke.
        val icon = if (postView.displayType == 0) item.group.icon else item.user.avatar
        val avatarTransform = if (postView.displayType == 0) {
            val radius = ScreenUtils.dpToPx(3f)
            RoundedCorners(radius)
        } else {
            CircleCrop()
        }
        val requestOptions = RequestOptions.bitmapTransform(avatarTransform)
        Glide.with(postView.context)
                .load(icon)
                .apply(requestOptions)
                .into(postView.avatarView)
        val bgRes = if (postView.displayType == 0) R.drawable.bg_rect_stroke else R.drawable.bg_circle_stroke
        postView.avatarView.setBackgroundResource(bgRes)
        postView.teamView.text = if (postView.displayType == 0) item.group.displayName else item.user.nickname
        postView.timeView.text = DateUtils.formatRelativeTime(item.modifiedTime)
        // The from_user string followed by the nickname. Only display type 1 hides this view.
        postView.authorView.text = "${postView.resources.getString(R.string.from_user)}${item.user.nickname}"
        if (postView.displayType == 1) {
            postView.authorView.visibility = View.GONE //个人动态不显示编辑人
        }
        // A zero count shows the like label instead of "0". The comment count below follows the
        // same rule.
        if (item.likeCount == 0) {
            postView.likeView.setText(R.string.like)
        } else {
            postView.likeView.text = item.likeCount.toString()
        }
        postView.likeView.isSelected = item.isLike
        // A fresh listener holding this item replaces the one set on the last bind, so a recycled
        // row acts on the post it now shows.
        postView.likeView.setOnClickListener(LikeClickListener(item))
        if (item.commentCount == 0) {
            postView.commentCountView.setText(R.string.comment)
        } else {
            postView.commentCountView.text = item.commentCount.toString()
        }
        // Content is shortened by CharLengthFilter.truncate with this limit and the
        // post_ellipsis_text resource. The span below is set only if the result contains the
        // literal "Full text".
        val maxLength = 157
        val content = item.content
        val ellipsisText = postView.resources.getString(R.string.post_ellipsis_text)
        val newText = CharLengthFilter.truncate(content, maxLength, ellipsisText)
        val fullLabelIndex = newText.indexOf("Full text")
        val builder = SpannableString(newText)
        // Colours the text from the "Full text" label to the end. An index of 0 or -1 means the text does
        // not end with an added label, so no span is set.
        if (fullLabelIndex > 0) {
            val color = postView.resources.getColor(R.color.link_color)
            builder.setSpan(ForegroundColorSpan(color), fullLabelIndex, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        postView.contentView.text = builder
        when (item.type) {
            PostType.IMAGE -> {
                postView.previewView.visibility = View.VISIBLE
                postView.quoteView.visibility = View.GONE
                // Only the first image is shown, so IMAGE posts need a non-empty imageList. Width
                // is the screen width minus one horizontal padding, and height follows the aspect
                // ratio up to 1.25 × width. With width 1000, an 800×600 image gives rate 0.75 and
                // height 750, while a 600×1200 image gives rate 2 and is capped at 1250.
                val imageInfo = item.imageList!![0]
                val width = ScreenUtils.getScreenWidth() - postView.resources.getDimensionPixelOffset(R.dimen.common_padding_horizontal)
                val rate = imageInfo.height.toFloat() / imageInfo.width
                var height: Float
                if (rate <= 1.25f) {
                    height = width.toFloat() * imageInfo.height / imageInfo.width
                } else {
                    height = width.toFloat() * 1.25f
                }
                // The height is set on the existing layout params before Glide loads, so the row's
                // size does not depend on when the image arrives.
                postView.previewView.layoutParams.height = height.toInt()
                Glide.with(postView.context)
                        .load(imageInfo.url)
                        .into(postView.previewView)
                postView.videoView.visibility = View.GONE
                postView.previewView.visibility = View.VISIBLE
            }
            // Sets the player up for list use: the back button is hidden, touch gestures are off,
            // the tag is "PostView" and playPosition is this row. The scroll listener releases
            // playback only when the manager's playTag equals "PostView".
            PostType.VIDEO -> {
                postView.previewView.visibility = View.GONE
                postView.videoView.visibility = View.VISIBLE
                postView.quoteView.visibility = View.GONE
                postView.videoView.backButton.visibility = View.INVISIBLE
                postView.videoView.updateVoiceIcon()
                postView.videoView.setIsTouchWiget(false)
                postView.videoView.playTag = "PostView"
                postView.videoView.playPosition = position
                // Padding is subtracted twice here, once more than in the IMAGE branch.
                val maxWidth = ScreenUtils.getScreenWidth() - postView.resources.getDimensionPixelOffset(R.dimen.common_padding_horizontal) * 2
                val height: Int
                val width: Int
                // With maxWidth 1000, a 1920×1080 source gives rate 0.5625 and scaledHeight 562.5,
                // so the view is 1000×562. A 1080×1920 source gives scaledHeight about 1777, which
                // is above the 1250 cap, so the view is 703 wide and 1250 high. A zero or negative
                // dimension falls back to full width and post_video_height.
                if (item.quoteInfo!!.height > 0 && item.quoteInfo!!.width > 0) {
                    val maxHeight = maxWidth.toFloat() * 1.25f
                    val rate = item.quoteInfo!!.height.toFloat() / item.quoteInfo!!.width
                    val scaledHeight = maxWidth.toFloat() * rate
                    if (scaledHeight > maxHeight) {
                        height = maxHeight.toInt()
                        width = (maxHeight / rate).toInt()
                    } else {
                        height = scaledHeight.toInt()
                        width = maxWidth
                    }
                    postView.videoView.layoutParams.height = height
                    postView.videoView.layoutParams.width = width
                } else {
                    width = maxWidth
                    height = postView.resources.getDimensionPixelOffset(R.dimen.post_video_height)
                    postView.videoView.layoutParams.width = width
                    postView.videoView.layoutParams.height = height
                }
                postView.videoView.setPreviewImage(item.quoteInfo?.image)
                // The start button takes no taps. Taps on the thumbnail and on the player go to
                // listeners built around this PostView.
                postView.videoView.startButton.isClickable = false
                postView.videoView.thumbImageView?.setOnClickListener(PerformClickListener(postView))
                postView.videoView.setInterceptListener(PlayerTapListener(postView))
            }
            PostType.ARTICLE -> {
                postView.previewView.visibility = View.GONE
                postView.videoView.visibility = View.GONE
                postView.quoteView.visibility = View.VISIBLE
                // ARTICLE and VIDEO posts need a non-null quoteInfo, or the !! throws
                // NullPointerException.
                postView.quoteView.bindQuote(item.quoteInfo!!)
                postView.quoteView.setOnClickListener(QuoteClickListener(postView, item))
            }
            else -> {
                // Any other post type shows text only.
                postView.previewView.visibility = View.GONE
                postView.videoView.visibility = View.GONE
                postView.quoteView.visibility = View.GONE
            }
        }
    }

    /**
     * Description: 自动播放视频
     */

    companion object{
        /**
         * Kept static so QuoteConvertCallback can call it again once a conversion arrives. It
         * returns at once when the user is not logged in. The "autoplay" setting defaults to 1: 0
         * turns autoplay off, 1 plays only on WiFi, 2 always plays, and any other value leaves
         * autoplay off.
         */
        @JvmStatic
        fun autoPlayVideo(fragment: BasePostListFragment) {
            if(!KeyValueStore.isLoggedIn()) {
                return;
            }
            val autoPlayMode = SettingsStore.getPrefs().getInt("autoplay",1);
            var autoplayVideo = false;
            if (autoPlayMode == 0) {
                autoplayVideo = false;
            } else if(autoPlayMode == 1) {
                // 非WiFi下不播放
                autoplayVideo = ErrorHandler.isWifiConnected();
            } else if(autoPlayMode == 2) {
                autoplayVideo = true;
            }

            if(autoplayVideo) {
                // Scans the visible positions and picks the first VIDEO post whose player lies
                // wholly inside the list on screen. With the list at 200..1800, a player at
                // 150..700 is skipped because it sticks out above, and one at 900..1500 is chosen.
                // The casts require each row's root view to be a PostView.
                val layoutManager = fragment.mRecyclerView.layoutManager as LinearLayoutManager
                var pos = -1
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                label@ for (i in first..last) {
                    val post = fragment.adapter.getItem(i)
                    if (post != null && post.type == PostType.VIDEO) {
                        val view = layoutManager.findViewByPosition(i)
                        val postView = view as PostView
                        val screenLocation = IntArray(2)
                        postView.videoView.getLocationOnScreen(screenLocation)
                        val videoTop = screenLocation[1]
                        val videoBottom = screenLocation[1] + postView.videoView.measuredHeight
                        val parentScreenLocation = IntArray(2)
                        (postView.parent as RecyclerView).getLocationOnScreen(parentScreenLocation)
                        val listTop = parentScreenLocation[1]
                        val listBottom = parentScreenLocation[1] + (postView.parent as RecyclerView).measuredHeight
                        if (videoTop >= listTop && videoBottom <= listBottom){
                            pos = i
                            break@label
                        }
                    }

                }
                // A post without convertInfo first gets a conversion request for quoteInfo.url,
                // and this call returns. The callback stores the result and scans again.
                if (pos >= 0) {
                    val post = fragment.adapter.getItem(pos) ?: return
                    // 播放 1. 检测是否需要转换 2. 播放
                    if (post.convertInfo == null) {
                        // 如果需要转换则转换，转换完成后再自动播放
                        val communityApi = RetrofitClient.createService(CommunityApi::class.java)
                        communityApi.convertQuote(post.quoteInfo!!.url!!)
                                .enqueue(QuoteConvertCallback(fragment, post))
                        return
                    }
                    // 判断正在播放的是否是这个视频位置
                    val position = GSYVideoManager.instance().playPosition
                    if (position != pos) {
                        // 开始播放视频
                        val layoutManager = fragment.mRecyclerView.layoutManager as LinearLayoutManager
                        var view = layoutManager.findViewByPosition(pos)
                        val postView = view as PostView
                        // The player is loaded with the converted video URL and title, and started
                        // only if it is not already playing.
                        postView.videoView.setUp(post.convertInfo?.video, true, post.convertInfo?.title)
                        if (!postView.videoView.isInPlayingState) {
                            postView.videoView.startPlayLogic()
                        }
                    }
                }
            }
        }

        /**
         * Holds the fragment and the post until the request finishes. A result is stored on the
         * post even when it is null, but the rescan runs only for a non-null result. After a
         * failure, or a null result, convertInfo stays null, so the next autoPlayVideo that picks
         * this post sends the request again. The rescan looks at the rows visible at that moment,
         * so it may play a different video.
         */
        class QuoteConvertCallback(private val fragment : BasePostListFragment,private val post: PostBean) : BaseHttpCallback2<QuoteConvertBean?>(){
            override fun onSuccess(data: QuoteConvertBean?) {
                val convertInfo = data;
                post.convertInfo = convertInfo;

                if (convertInfo != null){
                    autoPlayVideo(fragment);
                }
            }
            override fun onFailure(call: Call<BaseHttpBody<QuoteConvertBean?>>, t: Throwable) {
                t.printStackTrace();
            }

        }
    }

    /**
     * Called from onSupportInvisible, from onHiddenChanged(true) and from
     * setUserVisibleHint(false).
     */
    private fun releaseVideo() {
        // autoPlayEnabled is false only while a playing video has been handed to the detail screen
        // by onItemClick. Pause or hide then leaves that playback running. onSupportVisible turns
        // the flag back on.
        if(autoPlayEnabled) {
            GSYVideoManager.releaseAllVideos();
        }
    }



    //跳转帖子详情页
    final override fun onItemClick(view: View, position: Int, item: PostBean) {
        // Opens PostDetailFragment with the post's id and its full JSON. For a video, sound is
        // unmuted. If the player is running, autoplay is turned off, the player is passed to
        // VideoPlayerHolder.backup and registered as the manager's last listener, so later hide
        // events do not release it.
        var options: ActivityOptionsCompat? = null
        val isVideo = item.type === PostType.VIDEO
        if (isVideo) {
            val videoPlayer = GSYVideoManager.instance()
            videoPlayer.setNeedMute(false)
            val videoView: VideoPlayerView = view.findViewById(R.id.video_view)
            if (videoView.isInPlayingState) {
                autoPlayEnabled = false;
                VideoPlayerHolder.backup(videoView)
                val videoManager = videoView.gsyVideoManager
                videoManager.setLastListener(videoView)
            }
            // Uses the player view as a shared element under the video_transaction_key name.
            // activity!! throws if the fragment is detached.
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, videoView, resources.getString(R.string.video_transaction_key))
        }
        val args = Bundle()
        args.putString("id", item.id)
        args.putString("post", GsonUtils.Companion.toJson(item))
        FragmentLauncher.launchFragmentByName(activity,
                PostDetailFragment::class.java.name,
                args, options = options)
    }

    /**
     * The empty view is chosen again at each load-state change, and an unavailable network takes
     * priority over a custom emptyView.
     */
    override fun onLoadStateChanged(isEmpty: Boolean, isLoadingMore: Boolean) {
        if(!ErrorHandler.isNetworkAvailable()) {
            adapter.setEmptyView(noNetEmptyView)
        }else if(emptyView != null) {
            adapter.setEmptyView(emptyView as View)
        }

        // After a refresh or first-page load finishes, the spinner stops and all players are
        // released, so a video playing before the reload stops.
        if (!isLoadingMore) {
            swipeLayout.isRefreshing = false
            GSYVideoManager.releaseAllVideos()
        }
    }

    /**
     * Passed to every PostView in convert. Subclasses may override it to return true.
     */
    open fun isShowOptionQuitJoinGroup(): Boolean = false

    /**
     * Read on every bind. A value of 0 shows group icon and name, 1 shows the user and hides the
     * author line, and other values show the user with the author line.
     */
    abstract fun getDisplayType(): Int

    /**
     * Re-enables release on hide after a video was handed over by onItemClick.
     */
    final override fun onSupportVisible() {
        super.onSupportVisible()
        autoPlayEnabled = true
    }

    final override fun onSupportInvisible() {
        super.onSupportInvisible()
        releaseVideo();
    }

    /**
     * Both the refresh gesture and the offline retry button request page 1. EventBus registration
     * here is paired with the unregister in onDestroyView, so the handlers below run only while a
     * view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.recommend_list_fragment_layout, null)
        swipeLayout = rootView.findViewById(R.id.swipe_layout)
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestPage(1)
            }
        })

        // This local shadows the emptyView field, and it is stored only as noNetEmptyView.
        var emptyView = CommonEmptyView(activity!!)
        emptyView.setHintAndButton(R.string.no_available_network,R.string.retry_refresh){
            requestPage(1)
        }
        noNetEmptyView = emptyView;

        EventBus.getDefault().register(this)// 帖子变化、昵称变化等通知
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeletePost) {
        // Finds the first post with the deleted id, stores the event's post in that slot, then
        // removes the slot and animates the removal. If that row is on screen with a running
        // player, all videos are released first. An id not in the list changes nothing.
        var index = -1
        for (i in 0 until adapter.data.size) {
            if (adapter.data[i].id == event.post.id) {
                adapter.data[i] = event.post
                index = i
                break
            }
        }
        if (index >= 0) {
            var layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
            val view = layoutManager.findViewByPosition(index)
            val postView = view as? PostView
            if (postView != null && postView.videoView != null && postView.videoView.isInPlayingState) {
                // 删除的是正在播放的
                GSYVideoManager.releaseAllVideos()
            }
            adapter.data.removeAt(index)
            adapter.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomeTabClickEvent) {
        if (KeyValueStore.isLoggedIn()) {
            if (adapter.data != null && !adapter.data.isEmpty()) {
                mRecyclerView.smoothScrollToPosition(0)
                swipeLayout.isRefreshing = true
                super.requestPage(1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NickNameChangeEvent) {
        for (i in 0 until adapter.data.size) {
            val post = adapter.data[i]
            val uid = post.user.uid

            if (uid == KeyValueStore.getStringCompat("user_uid")) {// 同一用户id
                adapter.data[i].user.nickname = event.newNickName
                adapter.refreshNotifyItemChanged(i)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PostChangedEvent) {
        var index = -1
        for (i in 0 until adapter.data.size) {
            if (adapter.data[i].id == event.post.id) {
                adapter.data[i] = event.post
                index = i
                break
            }
        }
        if (index >= 0) {
            adapter.refreshNotifyItemChanged(index)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            releaseVideo();
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so convert runs again on the current data
     * each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With change animations off, a changed item is rebound in its existing ViewHolder instead
        // of cross-fading to a new one.
        val animator = mRecyclerView.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 滑动停止，查看视频位置情况
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayVideo(this@BasePostListFragment)
                }
            }

            // Acts only while something plays under the "PostView" tag. Playback continues while
            // any part of the player is inside the list, which is looser than autoplay's
            // whole-player test. With the list at 200..1800, a player at 1700..2250 keeps playing,
            // and one at 1850..2400 is released. A row that is not laid out also leads to a
            // release.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 视频播放，不可见时停止播放
                val playPosition = GSYVideoManager.instance().playPosition
                if (playPosition >= 0) {
                    // 对应的播放列表TAG
                    if (GSYVideoManager.instance().playTag == "PostView") {
                        val layoutManager = this@BasePostListFragment.mRecyclerView.layoutManager as LinearLayoutManager
                        val view = layoutManager.findViewByPosition(playPosition)
                        val postView = view as? PostView
                        if (postView != null) {
                            val screenLocation = IntArray(2)
                            postView.videoView.getLocationOnScreen(screenLocation)
                            val videoTop = screenLocation[1]
                            val videoBottom = screenLocation[1] + postView.videoView.measuredHeight
                            val parentScreenLocation = IntArray(2)
                            (postView.parent as RecyclerView).getLocationOnScreen(parentScreenLocation)
                            val listTop = parentScreenLocation[1]
                            val listBottom = parentScreenLocation[1] + (postView.parent as RecyclerView).measuredHeight
                            if (videoBottom > listTop && videoTop < listBottom) {
                                // 视频仍有部分可见，继续播放
                                return
                            }
                        }
                        GSYVideoManager.releaseAllVideos()
                    }
                }
            }
        })
    }

    /**
     * Losing the visible hint releases players the same way as being hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(!isVisibleToUser)
            releaseVideo()
    }

}
