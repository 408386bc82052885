/*
 * Shows a profile screen with the signed-in user's name, avatar, karma label and post, article and
 * group counts, plus settings entries. Two requests share the network callbacks and are told apart
 * by id. Id 1 fetches user detail each time the screen becomes visible, and id 2 fetches settings
 * when the view is created; both are sent only when the user is logged in. Settings are saved to
 * SettingsStore, and the autoplay subtitle is reread from there on visibility and on each
 * UserSettings event.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvotia.base.BaseFragment
import com.belvotia.base.net.BaseHttpBody
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.R
import com.belvotia.community.activity.WebViewActivity
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.LoginUserInfo
import com.belvotia.community.model.SwitchTabEvent
import com.belvotia.community.model.UserDetailInfo
import com.belvotia.community.model.UserSettings
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.utils.LightBorderCircleTransform
import com.belvotia.community.utils.SettingsStore
import com.belvotia.community.view.ActivityCountView
import com.belvotia.community.view.SettingItemView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserProfileFragment : BaseFragment(), View.OnClickListener {

    private lateinit var mUserKarmaView: TextView
    private lateinit var mPostCountView: ActivityCountView
    private lateinit var mArticleCountView: ActivityCountView
    private lateinit var mGroupCountView: ActivityCountView
    private lateinit var mDebugSetting: View
    private var userDetailInfo: UserDetailInfo? = null

    /**
     * These fields are marked for ButterKnife binding by view id, unlike the fields above, which
     * onCreateView assigns with findViewById.
     */
    @BindView(R.id.settings_autoplay)
    lateinit var mAutoPlayVideoSettingView: SettingItemView

    @BindView(R.id.tv_user_name)
    lateinit var mUserNameView: TextView

    @BindView(R.id.img_profile)
    lateinit var mUserProfile: ImageView


    companion object

    @OnClick(R.id.tv_user_name, R.id.img_profile)
    fun goUserInfoSettings() {
        // Logged-out users are sent to login instead of the info settings screen.
        if (!KeyValueStore.isLoggedIn()) {
            FragmentLauncher.launchLogin(activity)
        } else {
            FragmentLauncher.launchFragment(context, UserInfoSettingsFragment())
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility change, so user detail is refetched each time the screen is
        // shown. The uid comes from the login_user_info JSON. If no uid can be read, no request is
        // sent and the views keep their current values.
        if (KeyValueStore.isLoggedIn()) {
            val loginUserInfo = GsonUtils.Companion.fromJson<LoginUserInfo>(KeyValueStore.getStringCompat("login_user_info"), LoginUserInfo::class.java)
            val uid = loginUserInfo?.user?.uid
            if (uid != null) {
                val service = RetrofitClient.createService(CommunityApi::class.java)
                val call = service.getUserInfo(uid)
                sendRequest(call, 1)
            }
        } else {
            userDetailInfo = null
            bindUserDetail(userDetailInfo)
        }
        // Refreshed in both branches because the autoplay value comes from local prefs, not from
        // the request.
        updateAutoPlayVideoSetting()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Feedback opens a fixed web page in WebViewActivity.
            R.id.tv_feedback -> WebViewActivity.Companion.start("https://support.qq.com/products/92740/faqs-more")

            R.id.debug_setting -> FragmentLauncher.launchFragmentByName(activity, DebugPanelFragment::class.java.name)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.user_profile_layout, container, false)
        mUserKarmaView = rootView.findViewById(R.id.tv_user_karma)
        mPostCountView = rootView.findViewById(R.id.post_count_view)
        mArticleCountView = rootView.findViewById(R.id.article_count_view)
        mGroupCountView = rootView.findViewById(R.id.group_count_view)
        rootView.findViewById<View>(R.id.tv_feedback).setOnClickListener(this)

        mDebugSetting = rootView.findViewById(R.id.debug_setting)
        // The debug entry is visible only when KeyValueStore.DEBUG is true; otherwise GONE removes
        // it from the layout.
        mDebugSetting.visibility = if (KeyValueStore.DEBUG) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mDebugSetting.setOnClickListener(this)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register call in onViewCreated, so a recreated view does not register while
        // it is still subscribed.
        EventBus.getDefault().unregister(this)
    }

    override fun onError(requestId: Int, response: BaseHttpBody<Any>?, t: Throwable?, requestParams: Map<String, Any>?): Boolean {
        // A failed user detail request returns true without calling the base class, so the profile
        // keeps what it showed. Other ids go to the base handler.
        return if (requestId == 1) {
            true
        } else super.onError(requestId, response, t, requestParams)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserSettings) {
        updateAutoPlayVideoSetting()
    }

    @OnClick(R.id.notification_setting)
    fun onNotificationSettingClicked() {
        FragmentLauncher.launchFragment(activity!!, NotificationSettingsFragment::class.java)
    }

    // Request 1 loads the user detail, request 2 loads the user settings
    override fun onSuccess(requestId: Int, response: Any?, requestParams: Map<String, Any>?) {
        super.onSuccess(requestId, response, requestParams)
        if (requestId == 1) {
            // The safe cast turns any other response type into null, which binds the placeholder
            // values.
            bindUserDetail(response as? UserDetailInfo)
        } else if (requestId == 2) {
            // Saved settings are later read by updateAutoPlayVideoSetting through
            // SettingsStore.getPrefs().
            SettingsStore.saveUserSettings(response as UserSettings)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        if (KeyValueStore.isLoggedIn()) {
            val service = RetrofitClient.createService(CommunityApi::class.java)
            sendRequest(service.settings, 2)
        }
    }

    @OnClick(R.id.setting_about)
    fun showAboutPage() {
        FragmentLauncher.launchFragment(activity!!, AboutAppFragment::class.java)
    }

    @OnClick(R.id.settings_autoplay)
    fun showAutoPlayVideoSetting() {
        FragmentLauncher.launchFragment(activity!!, AutoPlayVideoSettingFragment::class.java)
    }

    @OnClick(R.id.group_count_view)
    fun showGroupTab() {
        // Posts a SwitchTabEvent for "group" instead of launching a screen.
        EventBus.getDefault().post(SwitchTabEvent("group"))
    }

    @OnClick(R.id.post_count_view, R.id.article_count_view)
    fun showUserHomePage(v: View) {
        if (KeyValueStore.isLoggedIn()) {
            // Passes the stored user_uid with a tab index: 1 when the article count is tapped, 0
            // for the post count. Nothing happens when the user is logged out.
            FragmentLauncher.launchFragment(context, UserDetailFragment.Factory.newInstance(KeyValueStore.getStringCompat("user_uid"), if (v.id == R.id.article_count_view) 1 else 0))
        }
    }


    private fun bindUserDetail(userDetailInfo: UserDetailInfo?) {
        if (userDetailInfo == null) {
            // Logged-out or missing detail shows a default name, the default avatar, the bare
            // label and zero counts.
            mUserNameView.setText(R.string.nick_name)
            mUserProfile.setImageResource(R.drawable.icon_default_profile)

            mUserKarmaView.text = "善恶值"
            mPostCountView.setCount(0)
            mArticleCountView.setCount(0)
            mGroupCountView.setCount(0)
            return
        }
        // An empty or null nickname shows the unset string instead.
        val nickName = if (TextUtils.isEmpty(userDetailInfo.nickname)) getString(R.string.unset) else userDetailInfo.nickname
        mUserNameView.text = nickName
        // The current drawable serves as the placeholder, so the previous avatar stays until the
        // new image loads. The new image is drawn through LightBorderCircleTransform.
        Glide.with(this).load(userDetailInfo.avatar).placeholder(mUserProfile.drawable).apply(RequestOptions.bitmapTransform(LightBorderCircleTransform())).into(mUserProfile)
        // The karma number is appended to the same label used in the placeholder case.
        mUserKarmaView.text = "善恶值 ${userDetailInfo.karma}"
        mPostCountView.setCount(userDetailInfo.postCount)
        mArticleCountView.setCount(userDetailInfo.articleCount)
        mGroupCountView.setCount(userDetailInfo.teamCount)
    }

    private fun updateAutoPlayVideoSetting() {
        // The stored autoplay value is an index into the video_auto_play array. When nothing is
        // saved it defaults to 1, which picks the array's second entry.
        val autoPlay = SettingsStore.getPrefs().getInt("autoplay", 1)
        val subTitles: Array<String> = resources.getStringArray(R.array.video_auto_play)
        mAutoPlayVideoSettingView.setSubTitle(subTitles[autoPlay])
    }
}
