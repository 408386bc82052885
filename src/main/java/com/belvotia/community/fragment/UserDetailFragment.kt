/*
 * Shows one user's profile page. When the view is created it requests that user's info with
 * request id 1. It also builds a two-page pager, posts then articles, that is kept in step with a
 * tab strip and starts on the tab index from the arguments. The response in onSuccess fills the
 * avatar, name, karma and days views and keeps the info. The app-bar offset listener, registered
 * only between onStart and onStop, uses that info to swap the title to the nickname once the
 * header is scrolled fully away.
 */
package com.belvotia.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.UserDetailInfo
import com.belvotia.community.utils.LightBorderCircleTransform

class UserDetailFragment: BaseFragment(), AppBarLayout.OnOffsetChangedListener {

    companion object Factory {
        /**
         * Stores the user id under "id" and the first page to show under "tab_index";
         * onViewCreated reads both back.
         */
        fun newInstance(id: String?, tabIndex: Int): UserDetailFragment {
            return UserDetailFragment().apply {
                val args = Bundle()
                args.putString("id", id)
                args.putInt("tab_index", tabIndex)
                arguments = args
            }
        }
    }

    /**
     * Set only by a successful id 1 response, so before that a fully collapsed header sets a null
     * title.
     */
    private var userInfo: UserDetailInfo? = null

    @BindView(R.id.title)
    lateinit var mTitleView: TextView

    @BindView(R.id.tv_days_value)
    lateinit var mEnrollDaysView: TextView

    @BindView(R.id.tv_karma_value)
    lateinit var mKarmaView: TextView

    @BindView(R.id.appbar)
    lateinit var mAppBar: AppBarLayout

    @BindView(R.id.view_pager)
    lateinit var mViewPager: ViewPager

    private lateinit var mTabLayout: TabLayout
    private var userId: String? = null

    /**
     * Built once per fragment instance in init, so the adapter gets the same child instances
     * whenever the view is rebuilt.
     */
    private val fragments: List<Fragment>
    private val postsFragment: Fragment
    private val articlesFragment: Fragment

    /**
     * Serves the fixed list by index: position 0 is the posts list and 1 the article list, in the
     * same order the tabs are added.
     */
    inner class UserDetailPagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Runs at construction, before onViewCreated gives the children their arguments.
     */
    init {
        postsFragment = UserPostListFragment()
        articlesFragment = GroupArticleListFragment()
        fragments = listOf(postsFragment, articlesFragment)
    }

    @OnClick(R.id.iv_back)
    fun back() {
        _mActivity.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so onOffsetChanged runs only while the fragment is
        // started.
        mAppBar.addOnOffsetChangedListener(this)
    }

    override fun onStop() {
        super.onStop()
        mAppBar.removeOnOffsetChangedListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_detail_layout, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The offset is 0 when the app bar is fully expanded and grows more negative as it collapses.
     * Example: header height 300 with offset -300 gives 0 visible pixels and shows the nickname;
     * offset -120 gives 180 and restores the user_homepage title. Only an exact 0 switches the
     * title.
     */
    override fun onOffsetChanged(layout: AppBarLayout?, offset: Int) {
        val header = view!!.findViewById<LinearLayout>(R.id.header)

        // Show the nickname as title once the header has scrolled fully out of view
        val headerHeight = header.measuredHeight
        val visibleHeaderHeight = headerHeight + offset
        val title = if (visibleHeaderHeight == 0) userInfo?.nickname else getString(R.string.user_homepage)
        mTitleView.text = title
    }

    override fun onSuccess(id: Int, data: Any?, args: Map<String, Any?>?) {
        super.onSuccess(id, data, args)
        // Id 1 matches the user-info request sent in onViewCreated.
        if (id == 1) {
            val userInfo = data as UserDetailInfo
            Glide.with(this)
                .load(userInfo.avatar).apply(RequestOptions.bitmapTransform(
                    LightBorderCircleTransform()))
                .into(view!!.findViewById<ImageView>(R.id.iv_avatar))

            val nameView = view!!.findViewById<TextView>(R.id.tv_user_name)
            nameView.text = userInfo.nickname
            mKarmaView.text = "${userInfo.karma}"
            mEnrollDaysView.text = "${userInfo.age}"

            // Kept after the views are filled so later offset changes can show the nickname.
            this.userInfo = userInfo
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getString with a default returns "" both when the key is absent and when newInstance
        // stored a null id.
        userId = arguments?.getString("id", "")
        val service = RetrofitClient.createService(CommunityApi::class.java)
        // The reply arrives later through onSuccess with id 1.
        sendRequest(service.getUserInfo(userId), 1)

        mTabLayout = view.findViewById(R.id.tab_layout)
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.post))
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.article))

        // The posts list gets this fragment's arguments, including "id" and "tab_index".
        postsFragment.arguments = arguments

        // A new Bundle is filled with the same entries, so "type" 1 is added only to the article
        // list's arguments.
        val articleArguments = Bundle()
        articleArguments.putAll(arguments)
        articleArguments.putInt("type", 1)
        articlesFragment.arguments = articleArguments

        mViewPager.adapter = UserDetailPagerAdapter(childFragmentManager, fragments)
        // Together with the listener below, this links both ways: swiping selects the tab and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    mViewPager.currentItem = it.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        // getInt returns 0 when the key is missing, and the elvis covers null arguments; the pager
        // then scrolls smoothly to that page.
        val tabIndex = arguments?.getInt("tab_index") ?: 0
        mViewPager.setCurrentItem(tabIndex, true)
    }
}
