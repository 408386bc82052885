/*
 * Shows one article, whose id comes from the "id" argument, and lets a logged-in user vote on it
 * and share it to WeChat. onViewCreated starts the load request. onSuccess fills the header, HTML
 * body, group and author views from the returned ArticleDetail, keeps it in mDetail and only then
 * wires the title-bar share button. The vote buttons send either a vote request or a cancel
 * request, and onSuccess then updates the count and selection kept in mDetail locally instead of
 * reloading. The integer request codes tie each sendRequest call to its branch in onSuccess.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.DateUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ScreenUtils
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.view.OptionDialog
import com.belvotia.base.view.OptionPanelView
import com.belvotia.base.view.TitleBar
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.ArticleDetail
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.utils.LightBorderCircleTransform
import com.belvotia.community.utils.WeiXinHelper
import com.belvotia.community.view.IconButton
import com.tencent.mm.opensdk.constants.Build
import retrofit2.Call

class ArticleDetailFragment : BaseFragment() {

    companion object {
        /**
         * Builds the share dialog's options from the loaded article and returns without showing
         * anything if no article is loaded yet. The friend option shares a mini program using the
         * article's share link, path, title and images. The circle option shares a plain link.
         */
        private fun showSharePanel(fragment: ArticleDetailFragment) {
            val article = fragment.mDetail ?: return
            val options = ArrayList<OptionPanelView.Option>()
            val intentFriend =
                OptionPanelView.Option(R.drawable.icon_wx_friend, fragment.getString(R.string.wx_friend), null, 0, {
                    WeiXinHelper.shareToWeiXinMiniProgram(
                        article.share.link,
                        article.share.path,
                        article.title,
                        article.share.image,
                        article.group.image
                    )
                }, 12)
            val intentCircle =
                OptionPanelView.Option(R.drawable.icon_wx_circle, fragment.getString(R.string.wx_circle), null, 0, {
                    WeiXinHelper.shareToWeixinLink(
                        article.share.link, article.title,
                        article.share.image
                    )
                }, 12)
            options.add(intentFriend)
            // Only offer sharing to the timeline when the installed WeChat supports it
            if (WeiXinHelper.instance.api.wxAppSupportAPI >= Build.TIMELINE_SUPPORTED_SDK_INT) {
                options.add(intentCircle)
            }
            val optionDialog = OptionDialog(fragment.activity!!)
            optionDialog.setShareTitle()
            optionDialog.setOptions(options)
            optionDialog.dialog.show()
        }
    }


    /**
     * Request codes passed to sendRequest and matched in onSuccess. sendVote uses code 2 for
     * either vote type, and cancelVote uses code 3 for either type.
     */
    private val requestLoad = 1
    private val requestVoteUp = 2
    private val requestVoteDown = 3

    private var articleId: String? = null
    private lateinit var mTeamNameView: TextView
    private lateinit var mTeamDescView: TextView
    private lateinit var mTimeView: TextView
    private lateinit var mTitleView: TextView
    private lateinit var mTeamIconView: ImageView

    /**
     * Holds the article from the last successful load and stays null until then; the share panel
     * and the vote branches of onSuccess return early while it is null. onSuccess changes its vote
     * and voteType in place.
     */
    private var mDetail: ArticleDetail? = null

    @BindView(R.id.view_container)
    lateinit var mViewContainer: ViewGroup
    @BindView(R.id.title_bar)
    lateinit var mTitleBarView: TitleBar
    @BindView(R.id.webview)
    lateinit var mWebView: WebView
    @BindView(R.id.iv_user_icon)
    lateinit var mUserIconView: ImageView
    @BindView(R.id.tv_user_name)
    lateinit var mUserNameView: TextView
    @BindView(R.id.btn_vote_down)
    lateinit var mVoteDownBtn: IconButton
    @BindView(R.id.btn_vote_up)
    lateinit var mVoteUpBtn: IconButton

    /**
     * A positive count is shown as the number, and zero or less as the vote_like label; for
     * example, vote 0 shows the label and vote 3 shows "3". Each button is selected only when
     * voteType names its own type, so an empty voteType leaves both unselected.
     */
    private fun updateVoteState(article: ArticleDetail) {
        if (article.vote > 0) {
            mVoteUpBtn.setText(article.vote.toString())
        } else {
            mVoteUpBtn.setText(R.string.vote_like)
        }

        mVoteUpBtn.isSelected = (article.voteType == "upvote")

        mVoteDownBtn.isSelected = (article.voteType == "downvote")

    }

    /**
     * The vote type travels in userData so that onSuccess knows which vote went through. This
     * relies on articleId having been set in onViewCreated.
     */
    private fun sendVote(type:String) {
        val api = RetrofitClient.createService(CommunityApi::class.java)
        val call = api.voteArticle(articleId!!, type)
        val userData = HashMap<String, Any>()
        userData["type"] = type
        sendRequest(call as Call<Any>, requestVoteUp, userData)
    }

    private fun cancelVote(type:String) {
        val api = RetrofitClient.createService(CommunityApi::class.java)
        val call = api.cancelVote(articleId!!, type)
        val userData = HashMap<String, Any>()
        userData["type"] = type
        sendRequest(call as Call<Any>, requestVoteDown, userData)
    }

    /**
     * A selected button means the user already cast that vote, so tapping it again cancels the
     * vote. Otherwise a new vote of that type is sent, and on success it replaces the other type.
     * A user who is not logged in only gets a toast.
     */
    @OnClick(R.id.btn_vote_down)
    fun clickVoteDown() {
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login)
            return
        }
        if (mVoteDownBtn.isSelected) {
            cancelVote("downvote")
        } else {
            sendVote("downvote")
        }
    }

    @OnClick(R.id.btn_vote_up)
    fun clickVoteUp() {
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login)
            return
        }
        if (mVoteUpBtn.isSelected) {
            cancelVote("upvote")
        } else {
            sendVote("upvote")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. The header views that have no @BindView field are looked up
        // here by id.
        val view = inflater.inflate(R.layout.article_detail_layout, null)
        mTitleView = view.findViewById(R.id.tv_title)
        mTeamNameView = view.findViewById(R.id.tv_team_name)
        mTeamDescView = view.findViewById(R.id.iv_team_desc)
        mTimeView = view.findViewById(R.id.tv_time)
        mTeamIconView = view.findViewById(R.id.iv_team_icon)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @OnClick(R.id.group_area)
    fun onGroupClicked() {
        val args = Bundle()
        // If no article is loaded, the id is null and is passed on as null.
        args.putString("id", mDetail?.group?.id)
        FragmentLauncher.launchFragment(
            context,
            GroupDetailFragment::class.java,
            args
        )
    }

    @OnClick(R.id.iv_user_icon, R.id.tv_user_name)
    fun onShowUserDetailPage() {
        FragmentLauncher.launchFragment(
            context,
            UserDetailFragment.newInstance(mDetail?.user?.uid, 0)
        )
    }

    override fun onSuccess(requestCode: Int, result: Any?, userData: Map<String, Any>?) {
        super.onSuccess(requestCode, result, userData)
        when (requestCode) {
            requestLoad -> if (result is ArticleDetail) {

                // The share button is wired only once an article exists, so showSharePanel has
                // data to share.
                mTitleBarView.setButtonClickListener {
                    showSharePanel(this@ArticleDetailFragment)
                }

                mViewContainer.visibility = View.VISIBLE
                mDetail = result
                mTitleView.text = result.title
                // modifyTime is asserted non-null and shown as a relative time inside the
                // last_update_time string.
                mTimeView.text = getString(
                    R.string.last_update_time,
                    DateUtils.formatRelativeTime(result.modifyTime!!)
                )
                // With no base URL, the body renders as UTF-8 text/html.
                mWebView.loadDataWithBaseURL(null, result.html, "text/html", "UTF-8", null)
                mTeamNameView.text = result.group.name
                mTeamDescView.text = result.group.description
                mUserNameView.text = result.user.nickname

                // The group icon gets corners rounded by 3.75 dp converted to pixels, and the
                // author avatar is cropped by LightBorderCircleTransform.
                Glide.with(this)
                    .load(result.group.image)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(ScreenUtils.dpToPx(3.75f))
                        )
                    )
                    .into(mTeamIconView)
                Glide.with(this)
                    .load(result.user.avatar)
                    .apply(
                        RequestOptions.bitmapTransform(
                            LightBorderCircleTransform()
                        )
                    )
                    .into(mUserIconView)

                updateVoteState(result)

            }
            // Handles a vote that was sent. Choosing upvote adds one, and choosing anything else
            // subtracts one only if the previous vote was an upvote. Example: with vote 5 and
            // voteType "upvote", tapping down gives vote 4, voteType "downvote" and only the down
            // button selected. A missing userData gives an empty type, which clears the selection.
            requestVoteUp -> {
                val article = mDetail ?: return
                val voteType = if (userData == null) "" else userData["type"] as String
                if (voteType == "upvote") {
                    article.vote = article.vote + 1
                } else if (article.voteType == "upvote") {
                    article.vote = article.vote - 1
                }
                article.voteType = voteType
                updateVoteState(article)
            }
            // Handles a vote that was cancelled. Only cancelling an upvote changes the count, by
            // minus one; in every case voteType is cleared, so both buttons end up unselected.
            requestVoteDown -> {
                val article = mDetail ?: return
                val voteType = if (userData == null) "" else userData["type"] as String
                if (voteType == "upvote") {
                    article.vote = article.vote - 1
                }
                article.voteType = ""
                updateVoteState(article)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no id there is nothing to load, so the fragment goes back instead of sending a
        // request.
        articleId = arguments?.getString("id")

        val id = articleId
        if (id == null) {
            _mActivity.onBackPressed()
            return
        }

        val call = RetrofitClient.createService(CommunityApi::class.java)
            .getArticleDetail(id)

        sendRequest(call, requestLoad)
    }
}
