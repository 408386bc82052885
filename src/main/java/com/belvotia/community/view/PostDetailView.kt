/*
 * Shows one post: bindPost stores the PostBean, fills in author, time, group and text, then makes
 * visible the area that matches the post type (quote, first image or video player). The click
 * handlers read the stored post, so what they open depends on bindPost having run first. They open
 * a web page or article for the quote, the group page, the author's page, or a full-screen view of
 * the image with a shared-element transition.
 */
package com.belvotia.community.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.belvotia.base.util.DateUtils
import com.belvotia.base.util.ErrorHandler
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.ScreenUtils
import com.belvotia.community.R
import com.belvotia.community.activity.ImageShowActivity
import com.belvotia.community.activity.WebViewActivity
import com.belvotia.community.fragment.ArticleDetailFragment
import com.belvotia.community.fragment.GroupDetailFragment
import com.belvotia.community.fragment.UserDetailFragment
import com.belvotia.community.model.PostBean
import com.belvotia.community.model.PostType
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.utils.LightBorderCircleTransform

class PostDetailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.iv_profile)
    lateinit var mUserProfileView: ImageView
    @BindView(R.id.tv_author)
    lateinit var mUserNameView: TextView
    @BindView(R.id.tv_time)
    lateinit var mTimeView: TextView
    @BindView(R.id.iv_group_icon)
    lateinit var mGroupIconView: ImageView
    @BindView(R.id.tv_group_name)
    lateinit var mGroupNameView: TextView
    @BindView(R.id.tv_content)
    lateinit var mContentView: TextView
    @BindView(R.id.image)
    lateinit var mImageView: ImageView
    @BindView(R.id.article_area)
    lateinit var mQuoteView: PostQuoteView
    @BindView(R.id.video_player)
    lateinit var mVideoPlayer: VideoPlayerView

    /**
     * Read by the click handlers; it stays null until bindPost runs.
     */
    @JvmField
    var post: PostBean? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.post_detail_view, this)
        // Binding has to come after inflation so the bound views can be found.
        ButterKnife.bind(this)
    }

    fun bindPost(post: PostBean) {
        this.post = post
        Glide.with(this)
                .load(post.user.avatar)
                .apply(bitmapTransform(LightBorderCircleTransform()))
                .into(mUserProfileView)
        mUserNameView.text = post.user.nickname
        mTimeView.text = DateUtils.formatRelativeTime(post.modifiedTime)

        // Corner radius for the group icon, 1.6 dp converted to pixels.
        val groupIconSize = ScreenUtils.dpToPx(1.6f)
        Glide.with(this)
                .load(post.group.icon)
                .apply(bitmapTransform(RoundedCorners(groupIconSize)))
                .into(mGroupIconView)

        mGroupNameView.text = post.group.displayName
        mContentView.text = post.content

        when (post.type) {
            PostType.ARTICLE -> {
                mQuoteView.visibility = View.VISIBLE
                // Article posts are expected to carry quoteInfo; the !! throws if it is missing.
                val quote = post.quoteInfo!!
                mQuoteView.bindQuote(quote)
            }
            PostType.IMAGE -> {
                mImageView.visibility = View.VISIBLE
                val images = post.imageList!!
                val imageBean = images[0]
                // Only the first image is shown, and its height keeps the image's aspect ratio at
                // the screen width minus the horizontal padding on both sides. For example, a 1080
                // px screen with 30 px padding leaves 1020 px, so a 400x600 image gets
                // 1020*600/400 = 1530 px.
                var imageHeight = (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.common_padding_horizontal) * 2).toFloat() * imageBean.height / imageBean.width
                // A height taller than the screen is replaced by 1.5 screen heights; for example,
                // a 1920 px screen turns a computed 2500 into 2880.
                if (imageHeight > ScreenUtils.getScreenHeight()) {
                    imageHeight = 1.5f * ScreenUtils.getScreenHeight()
                }

                (mImageView.layoutParams as ViewGroup.MarginLayoutParams).height = imageHeight.toInt()
                Glide.with(this)
                        .load(images[0].url)
                        .into(mImageView)
            }

            PostType.VIDEO -> {
                mVideoPlayer.visibility = View.VISIBLE
                mVideoPlayer.setPageType(2)
                mVideoPlayer.setPreviewImage(post.quoteInfo?.image)
                val quote = post.quoteInfo!!
                val layoutParams = mVideoPlayer.layoutParams
                val height: Int
                // With a known size, the quote's aspect ratio is applied to the full screen width,
                // not the padded width: 1280x720 on a 1080 px screen gives 1080*0.5625 = 607.
                // Otherwise the fixed post_video_height dimension is used.
                if (quote.height > 0 && quote.width > 0) {
                    val ratio = quote.height.toFloat() / quote.width.toFloat()
                    height = (ScreenUtils.getScreenWidth() * ratio)
                            .toInt()
                } else {
                    height = resources.getDimensionPixelOffset(R.dimen.post_video_height)
                }
                layoutParams.height = height
                // When VideoPlayerHolder.restore returns true, the player is only initialised.
                // Otherwise it loads the raw quote url if there is no convertInfo, and plays
                // convertInfo if there is.
                if (VideoPlayerHolder.restore(mVideoPlayer)) {
                    mVideoPlayer.initPlayer()
                } else if (post.convertInfo == null) {
                    mVideoPlayer.loadVideoUrl(quote.url!!)
                } else {
                    mVideoPlayer.playVideo(post.convertInfo!!)
                }
            }
            else -> {
            }
        }
    }


    @OnClick(R.id.article_area)
    fun onArticleClicked() {
        var post = this.post ?: return
        // A quote url that ErrorHandler.isUrl accepts takes priority over the article id: it opens
        // in the web view and the method returns.
        if (ErrorHandler.isUrl(post.quoteInfo?.url)) {
            WebViewActivity.Companion.start(post.quoteInfo?.url!!)
            return
        }

        // Otherwise a non-empty article id opens the article fragment with the id under "id"; with
        // neither, a click does nothing.
        if (!TextUtils.isEmpty(post.quoteInfo?.articleId)) {
                val args = Bundle()
                args.putString("id", post.quoteInfo!!.articleId)
                FragmentLauncher.launchFragment(context, ArticleDetailFragment::class.java, args)
            }
    }

    @OnClick(R.id.group_area)
    fun onGroupClicked() {
        val args = Bundle()
        // With no post bound, the id put here is null.
        args.putString("id", post?.group?.id)
        FragmentLauncher.launchFragment(context, GroupDetailFragment::class.java, args)
    }

    @OnClick(R.id.iv_profile, R.id.tv_author, R.id.tv_time)
    fun onShowUserDetailPage() {
        // Avatar, name and time all share this handler; the 0 is passed on to newInstance as it
        // is.
        FragmentLauncher.launchFragment(
                context,
                UserDetailFragment.Factory.newInstance(
                        post?.user?.uid, 0))
    }

    @OnClick(R.id.image)
    fun showImageDetail() {
        // The transition needs an Activity context; without one, or without a first image, the
        // click is ignored.
        val activity = context as? Activity ?: return
        val image = post?.imageList?.get(0) ?: return
        val intent = Intent(activity, ImageShowActivity::class.java)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                mImageView, resources.getString(R.string.image_transaction_key))
        // The image bean is passed to the next screen as JSON under "image".
        intent.putExtra("image", GsonUtils.toJson(image))
        activity.startActivity(intent, options.toBundle())
        // Passing 0, 0 turns off the default window animation, so only the shared-element
        // transition on mImageView, named by image_transaction_key, is seen.
        activity.overridePendingTransition(0, 0)
    }
}
