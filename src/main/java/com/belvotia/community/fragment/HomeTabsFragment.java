/*
 * Hosts two pages, a JoinedPostListFragment and a RecommendFragment, in a ViewPager under a
 * two-tab TabLayout, and keeps the selected tab and the current page in step in both directions.
 * onCreateView builds the tabs, installs HomePagerAdapter on the child fragment manager with the
 * fixed fragment list, wires both listeners and registers with EventBus. onDestroyView unregisters
 * and clears the view cache, so each registration is paired with one unregistration per view. A
 * SwitchRecommendTabEvent jumps to the second page, and hiding the fragment or making it invisible
 * releases all GSY video players.
 */
package com.belvotia.community.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belvotia.base.BaseFragment;
import com.belvotia.community.R;
import com.belvotia.community.model.SwitchRecommendTabEvent;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;

public final class HomeTabsFragment extends BaseFragment {
    /**
     * Maps view ids to looked-up views for findViewCached; it is created lazily and emptied when
     * the view is destroyed.
     */
    private HashMap viewCache;
    private final Fragment homeFragment = new JoinedPostListFragment();
    private final Fragment recommendFragment = new RecommendFragment();
    /**
     * The page fragments are created once with this fragment and reused when its view is rebuilt.
     * List index is page position, so index 1 is recommendFragment, which onEvent relies on.
     */
    private final List<Fragment> fragments = kotlin.collections.CollectionsKt.listOf(new Fragment[]{homeFragment, recommendFragment});
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Accessor for the anonymous tab listener; it throws, naming the field, when the pager
     * has not been set yet.
     */
    public static final ViewPager getViewPager(HomeTabsFragment fragment) {
        ViewPager viewPager = fragment.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }
        return viewPager;
    }

    @Override
    public final View findViewCached(int id) {
        // Caches findViewById results by id. A hit returns at once. A miss asks the current root
        // view, and returns null without caching when there is no view yet. A lookup that finds
        // nothing stores null; get then returns null again, so the next call searches once more.
        if (viewCache == null) viewCache = new HashMap();

        Object existed = viewCache.get(id);
        if (existed != null) return (View) existed;

        View root = this.getView();
        if (root == null) return null;
        else {
            View found = root.findViewById(id);
            viewCache.put(id, found);
            return found;
        }
    }

    @Override
    public final void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.home_page_layout, (ViewGroup) null);
        View tabLayoutView = view.findViewById(R.id.tab_layout);
        Intrinsics.checkExpressionValueIsNotNull(tabLayoutView, "view.findViewById(R.id.tab_layout)");
        this.tabLayout = (TabLayout) tabLayoutView;
        TabLayout tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        TabLayout tabSource = this.tabLayout;
        if (tabSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        // Tabs are added in the same order as the fragments list, so tab position i matches page
        // i.
        tabs.addTab(tabSource.newTab().setText(R.string.tab_home));
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        tabSource = this.tabLayout;
        if (tabSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        tabs.addTab(tabSource.newTab().setText(R.string.tab_recommend));
        View viewPagerView = view.findViewById(R.id.view_pager);
        Intrinsics.checkExpressionValueIsNotNull(viewPagerView, "view.findViewById(R.id.view_pager)");
        this.viewPager = (ViewPager) viewPagerView;
        ViewPager pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }

        FragmentManager childFragmentManager = this.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        List<Fragment> pages = this.fragments;
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pager.setAdapter(new HomeTabsFragment.HomePagerAdapter(childFragmentManager, pages));
        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }

        TabLayout selectedTabs = this.tabLayout;
        if (selectedTabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        // Page swipes update the selected tab, and the tab listener below does the reverse.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(selectedTabs));
        selectedTabs = this.tabLayout;
        if (selectedTabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        selectedTabs.addOnTabSelectedListener((TabLayout.BaseOnTabSelectedListener) (new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    // Moves the pager to the tapped tab's position; a null tab is ignored.
                    HomeTabsFragment.getViewPager(HomeTabsFragment.this).setCurrentItem(tab.getPosition());
                }

            }
        }));
        // EventBus throws if a subscriber registers twice, so this stays paired with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Drops cached views so lookups after the view is rebuilt do not return views from the old
        // hierarchy.
        this.clearViewCache();
    }

    @Subscribe
    public final void onEvent(SwitchRecommendTabEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        ViewPager pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }

        // Position 1 is recommendFragment in fragments and also the second tab. The page change
        // listener then selects that tab as well.
        pager.setCurrentItem(1);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stops any playing video when a fragment transaction hides this fragment.
            GSYVideoManager.releaseAllVideos();
        }

    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Releases videos in the same way when the fragment stops being the user-visible page of
        // an enclosing pager.
        if (!isVisibleToUser) {
            GSYVideoManager.releaseAllVideos();
        }

    }

    /**
     * Serves the existing instances from the given list rather than creating new ones; getCount is
     * the list size, so positions outside it throw from List.get.
     */
    public final class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments;

        public HomePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
            super(fm);
            Intrinsics.checkParameterIsNotNull(fm, "fm");
            Intrinsics.checkParameterIsNotNull(fragments, "fragments");
            this.fragments = (List<Fragment>) fragments;
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }
}
