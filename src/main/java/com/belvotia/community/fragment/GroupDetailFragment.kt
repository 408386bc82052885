/*
 * Shows one community group's detail page: it loads the group by id, fills the header, and hosts a
 * posts page and an articles page in a ViewPager kept in step with a TabLayout. Every network call
 * goes through sendRequest with a request code, and onSuccess dispatches on it: 1 loads the group
 * info, 2 marks it joined, 3 marks it quit. After each of these, the action button and quit icon
 * are refreshed. The joined state seen at load time is kept apart from later changes, so leaving
 * the page can announce a quit. The toolbar title appears only when the header is fully collapsed.
 */
package com.belvotia.community.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.GsonUtils
import com.belvotia.base.util.KeyValueStore
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ScreenUtils
import com.belvotia.base.util.ToastUtils
import com.belvotia.base.util.TwoButtonDialog
import com.belvotia.base.view.OptionDialog
import com.belvotia.base.view.OptionPanelView
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.GroupInfo
import com.belvotia.community.model.QuitGroupEvent
import com.belvotia.community.utils.FragmentLauncher
import com.belvotia.community.utils.WeiXinHelper
import com.tencent.mm.opensdk.constants.Build
import org.greenrobot.eventbus.EventBus

class GroupDetailFragment: BaseFragment(), AppBarLayout.OnOffsetChangedListener {


  @BindView(R.id.title) lateinit var mTitleView: TextView
  @BindView(R.id.appbar) lateinit var mAppBar: AppBarLayout
  @BindView(R.id.btn_action) lateinit var mActionBtn: Button
  @BindView(R.id.iv_joined_icon) lateinit var mQuitGroupIcon: ImageView
  @BindView(R.id.view_pager) lateinit var mViewPager: ViewPager
  private lateinit var mTabLayout: TabLayout
  // The header views of group_detail_layout, looked up by id.
  private val header get() = findViewCached(R.id.header)!!
  private val title_area get() = findViewCached(R.id.title_area)!!
  private val iv_group_icon get() = findViewCached(R.id.iv_group_icon) as ImageView
  private val tv_group_name get() = findViewCached(R.id.tv_group_name) as TextView
  private val tv_member_count get() = findViewCached(R.id.tv_member_count) as TextView
  private val tv_group_detail get() = findViewCached(R.id.tv_group_detail) as TextView

  /**
   * Joined state as first loaded by request 1; joins and quits never change it, so onDestroyView
   * can compare it with groupInfo.joined.
   */
  private var isJoined: Boolean = false
  /**
   * Both child pages are created with the fragment, but their arguments are only set in
   * onViewCreated.
   */
  private val postFragment: Fragment = GroupPostListFragment()
  private val articleFragment: Fragment = GroupArticleListFragment()
  private val fragments = listOf(postFragment, articleFragment)

  companion object {
    // Returns null until request 1 has succeeded.
    fun getGroupInfo(fragment: GroupDetailFragment) = fragment.groupInfo

    // Does nothing beyond a toast when logged out; otherwise sends quitTeam under code 3, whose
    // success clears groupInfo.joined in onSuccess.
    fun quitGroup(fragment: GroupDetailFragment) {
      if (!KeyValueStore.isLoggedIn()) {
        ToastUtils.showToast(R.string.error_no_login)
        return
      }
      val api = RetrofitClient.createService(CommunityApi::class.java)
      val request = api.quitTeam(fragment.groupId)
      fragment.sendRequest(request, 3)
    }

    // Forwards to the private joinGroup, which does its own login check.
    fun callJoinGroup(fragment: GroupDetailFragment) {
      fragment.joinGroup()
    }

    /** The page of group id, which it reads from the "id" argument. */
    @JvmStatic
    fun newInstance(id: String?): GroupDetailFragment {
      val fragment = GroupDetailFragment()
      fragment.arguments = Bundle().apply { putString("id", id) }
      return fragment
    }
  }

  /**
   * Set in onViewCreated from the "id" argument, becoming "" when that argument is absent or null.
   */
  private var groupId: String? = null

  @OnClick(R.id.iv_back)
  fun back() {
    requireActivity().onBackPressed()
  }

  @OnClick(R.id.btn_action)
  fun actonBtnClicked() {
    val groupInfo = this.groupInfo
    // A joined group gets a bottom sheet offering an image post or a shared link. Otherwise,
    // including before the group info has loaded, the tap sends a join request.
    if (groupInfo?.joined == true) {
      val dialog = BottomSheetDialog(context!!)
      dialog.setCancelable(true)
      val view = LayoutInflater.from(context).inflate(R.layout.dialog_new_post_panel_layout, null)
      val imageButton = view.findViewById<View>(R.id.ll_image)
      imageButton.setOnClickListener{
        // Reads groupInfo at tap time, not when the sheet was built.
        NewPostFragment.Companion.start(context!!, this.groupInfo)
        dialog.dismiss()
      }
      val linkButton = view.findViewById<View>(R.id.ll_link)
      linkButton.setOnClickListener{
        val args = Bundle()
        // The group travels to ShareLinkFragment as JSON under "extra_group".
        args.putString("extra_group", GsonUtils.Companion.toJson(this.groupInfo))
        FragmentLauncher.launchFragment(context, ShareLinkFragment::class.java, args, 2)
        dialog.dismiss()
      }
      dialog.setContentView(view)
      dialog.show()
    } else {
      joinGroup()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated without a parent, so the root's layout params come from whatever container the
    // fragment host supplies.
    return inflater.inflate(R.layout.group_detail_layout, null)
  }

  override fun onSupportVisible() {
    super.onSupportVisible()
    // The listener is attached only while the fragment is visible and removed in onSupportInvisible, so
    // header offsets are not tracked while hidden.
    mAppBar.addOnOffsetChangedListener(this)
  }

  override fun onSupportInvisible() {
    super.onSupportInvisible()
    mAppBar.removeOnOffsetChangedListener(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Posts only when the group was joined on load and a later quit cleared joined. For example,
    // loaded with joined=true, then code 3 succeeds, so joined is false and the event carries the
    // group id. Missing group info falls back to true, so no event is sent.
    if (isJoined && !(groupInfo?.joined?:true)) {
      EventBus.getDefault().post(QuitGroupEvent(groupInfo?.id!!))
    }
  }

  private var groupInfo: GroupInfo? = null

  /**
   * verticalOffset is 0 when expanded and negative while collapsing. With a 300 px header, an
   * offset of -300 gives 0, so the title shows; -120 gives 180, so it stays hidden.
   */
  override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
    val headerView = header
    val headerHeight = headerView.measuredHeight
    val offset = headerHeight + verticalOffset
    mTitleView.visibility = if (offset == 0) View.VISIBLE else View.INVISIBLE
  }

  override fun onSuccess(requestCode: Int, data: Any?, extras: Map<String, Any>?) {
    super.onSuccess(requestCode, data, extras)
    when(requestCode) {
      1 -> {
        // Request 1 must deliver a GroupInfo; any other type fails this cast.
        val groupInfo = data as GroupInfo
        Glide.with(this)
            .load(groupInfo.icon)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dpToPx(3f))))
            .into(iv_group_icon)
        val nameView  = tv_group_name
        nameView.text = groupInfo.displayName
        mTitleView.text = groupInfo.displayName
        val countView = tv_member_count
        countView.text = getString(R.string.group_member_count, groupInfo.memberCount)
        val detailView = tv_group_detail
        detailView.text = groupInfo.desc

        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
        // strings it cannot parse; a null color leaves the default backgrounds.
        groupInfo.color?.let {
          val color = Color.parseColor(it)
          header.setBackgroundColor(color)
          title_area.setBackgroundColor(color)
          activity?.window?.statusBarColor = color
        }
        // Stored only after the views are filled, and isJoined is reset to the freshly loaded
        // state.
        this.groupInfo = groupInfo
        this.isJoined = groupInfo.joined
      }

      2 -> {
        // Null-safe, so a join that succeeds before the info has loaded changes nothing here.
        groupInfo?.joined = true
      }

      3 -> {
        groupInfo?.joined = false
      }

      else -> return
    }
    updateActionButton()
  }

  private fun joinGroup() {
    if (!KeyValueStore.isLoggedIn()) {
      ToastUtils.showToast(R.string.error_no_login)
      return
    }
    val api = RetrofitClient.createService(CommunityApi::class.java)
    val request = api.joinTeam(groupId)
    sendRequest(request, 2)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The same arguments later go to the child pages, so they see the same "id".
    groupId = arguments?.getString("id", "")
    val api = RetrofitClient.createService(CommunityApi::class.java)
    val request = api.getTeamInfo(groupId)
    sendRequest(request, 1)
    mTabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
    mTabLayout.addTab(mTabLayout.newTab().setText(R.string.post))
    mTabLayout.addTab(mTabLayout.newTab().setText(R.string.article))

    // The posts page shares this fragment's bundle. The articles page gets a copy with "type" set
    // to 2, so putAll keeps that extra key out of the shared bundle.
    postFragment.arguments = arguments
    val args = Bundle()
    args.putAll(arguments)
    args.putInt("type", 2)
    articleFragment.arguments = args

    mViewPager.adapter = GroupPagerAdapter(childFragmentManager, fragments)
    // Pager swipes move the tab indicator, and the listener below moves the pager on tab taps,
    // keeping the two in step.
    mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
    mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
      override fun onTabReselected(tab: TabLayout.Tab?) {

      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {

      }

      override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
          mViewPager.currentItem = it.position
        }
      }
    })
  }

  /**
   * The action button itself always stays visible and only its label changes; the quit icon is
   * shown only while joined.
   */
  private fun updateActionButton() {
    val visibility: Int
    if (groupInfo?.joined == true) {
      mActionBtn.setText(R.string.publish_post)
      visibility = View.VISIBLE
    } else {
      mActionBtn.setText(R.string.join_group)
      visibility = View.GONE
    }
    mQuitGroupIcon.visibility = visibility
  }

  @OnClick(R.id.iv_joined_icon)
  fun quitGroupClicked() {
    // Quitting always goes through a confirmation dialog whose red yes button calls quitGroup.
    val dialogContext = context!!
    TwoButtonDialog.setRedYesButton(TwoButtonDialog(dialogContext)
      .setMessage(R.string.confirm_quit_group_msg), R.string.quit) {
        quitGroup(this)
      }
      .show()
  }

  @OnClick(R.id.iv_more)
  fun showOptionDialog() {

    // join group, quit group
    val options = mutableListOf<OptionPanelView.Option>()
    // Without loaded group info the menu is not shown at all.
    groupInfo?:let {
      return
    }
    val context = requireContext()
    // The first option toggles between quit, behind the same confirmation as the icon, and join,
    // depending on the current joined flag.
    val joinOption = if (groupInfo?.joined == true) {
      OptionPanelView.Option(
          R.drawable.icon_group_quit,
          context.resources.getString(R.string.quit_group_title),
          context.resources.getString(R.string.quit_group_summary),
          0, {
            val dialogContext = requireContext()
            TwoButtonDialog.setRedYesButton(TwoButtonDialog(dialogContext)
              .setMessage(R.string.confirm_quit_group_msg), R.string.quit) {
                quitGroup(this)
              }
              .show()
          }, 8
      )
    } else {
      OptionPanelView.Option(
          R.drawable.icon_group_join,
          context.resources.getString(R.string.join_group),
          context.resources.getString(R.string.join_group_summary),
          0, { callJoinGroup(this) }, 8
      )
    }
    options.add(joinOption)

    // share to wx friend
    val shareWxFriend = OptionPanelView.Option(
        R.drawable.icon_wx_friend,
        getString(R.string.wx_friend),
        null, 0, {
          // groupInfo was non-null when this menu was built, and this class only ever assigns it a
          // loaded, non-null value.
          val gi = getGroupInfo(this)!!
          WeiXinHelper.shareToWeiXinMiniProgram(
              gi.share.link,
              gi.share.path,
              gi.displayName,
              gi.share.image,
              null
          )
        }, 12
    )

    // share to wx circle
    val shareWxCircle = OptionPanelView.Option(
        R.drawable.icon_wx_circle,
        getString(R.string.wx_circle),
        null, 0, {
          getGroupInfo(this)!!.let {
            WeiXinHelper.shareToWeixinLink(it.share.link, it.displayName, it.share.image)
          }
        }, 12
    )

    options.add(shareWxFriend)
    // Options appear in this order: join or quit, WeChat friend, then WeChat timeline. The
    // timeline entry is added only when the installed WeChat reports an API level at or above
    // TIMELINE_SUPPORTED_SDK_INT.
    if (WeiXinHelper.instance.api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
      options.add(shareWxCircle)
    }
    val dialog = OptionDialog(context)
    dialog.setOptions(options)
    dialog.dialog.show()
  }

  @Suppress("DEPRECATION")
  inner class GroupPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>): FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int {
      return fragments.size
    }
  }
}
