package com.belvotia.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.model.NickNameChangeEvent;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.SwitchRecommendTabEvent;
import com.belvotia.community.utils.LoginUtils;
import com.belvotia.community.view.PostView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Main's home tab: the joined-groups feed and the recommend feed, paging, refresh, empty views, event sync. */
public class HomeFeedTest extends AppTestBase {

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeTabsFragment);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test when the home tab holds no child of this type, instead of returning null.
        throw new AssertionError("no " + type.getSimpleName() + " on the home tab");
    }

    static List<String> ids(BasePostListFragment feed) {
        List<String> ids = new ArrayList<>();
        for (PostBean post : feed.adapter.getData()) {
            ids.add(post.getId());
        }
        return ids;
    }

    /** Scrolls the row of this post to the top of the list and returns its card. */
    static PostView card(BasePostListFragment feed, String postId) {
        // indexOf gives -1 for a post that is not loaded, so the assertion stops here instead of
        // scrolling to a bad position.
        int position = ids(feed).indexOf(postId);
        assertTrue("post " + postId + " in the list", position >= 0);
        ((LinearLayoutManager) feed.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        idleFor(50);
        return (PostView) feed.mRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    /** Scrolls to the end of the list, where the load-more footer asks for the next page. */
    static void scrollToEnd(BasePostListFragment feed) {
        // getItemCount counts the adapter's extra rows too, so the last position is the load-more
        // footer rather than the last post.
        feed.mRecyclerView.scrollToPosition(feed.adapter.getItemCount() - 1);
        idleFor(50);
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pullToRefresh(BasePostListFragment feed) {
        // Gestures go straight to the refresh layout, with every event stamped at the same time t.
        SwipeRefreshLayout swipe = feed.swipeLayout;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Twenty-nine moves in steps of 30, from y 60 to 900, drag the finger 850 pixels down. The
        // spinner check below shows this passes the layout's trigger distance.
        for (int y = 60; y <= 900; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue("the spinner runs", swipe.isRefreshing());
        // The layout asks for the refresh when its spinner animation reaches its place, which
        // takes a drawn frame; nothing draws frames here, so the arrival is played by hand.
        try {
            // This reads a private field of the library by name. If the field is renamed, this
            // fails as an AssertionError rather than skipping the refresh.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the list shows an empty view with this hint. */
    private static CommonEmptyView shownEmptyView(BasePostListFragment feed, int hint) {
        // Several empty views follow one another (login, discover, offline, no data). Matching the
        // hint waits for the right one instead of a stale one still set on the adapter.
        waitFor(() -> feed.adapter.getEmptyView() != null
                && ((CommonEmptyView) feed.adapter.getEmptyView()).getHintView().getText().toString().equals(app().getString(hint)));
        // Gives the empty view a layout pass before isShown is checked.
        idleFor(50);
        CommonEmptyView view = (CommonEmptyView) feed.adapter.getEmptyView();
        assertNotNull(view);
        assertTrue(feed.adapter.getData().isEmpty());
        assertTrue(view.isShown());
        return view;
    }

    @Test
    public void joinedFeedPagesToTheEndAndRefreshes() {
        // Logging in before Main opens makes the first load of the feed a logged-in one.
        loginAs("10001");
        MainActivity main = openMain();
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        // 10001 is in groups 101, 103 and 105: twelve posts, newest first, ten a page.
        waitFor(() -> feed.adapter.getData().size() == 10);
        assertEquals("201", ids(feed).get(0));
        assertFalse(feed.swipeLayout.isRefreshing());

        scrollToEnd(feed);
        // The second page holds the remaining two posts: 10 + 2 = 12.
        waitFor(() -> feed.adapter.getData().size() == 12);
        scrollToEnd(feed);
        // A short second page does not end the paging by itself; one more page is asked for.
        waitFor(() -> count("GET /post/home?page=3") == 1);
        scrollToEnd(feed);
        idleFor(500);
        // The empty third page ended the paging.
        assertEquals(0, count("GET /post/home?page=4"));
        assertEquals(12, feed.adapter.getData().size());

        // Someone posts in group 101; pulling the list down shows it on top.
        String newId = postedNow("299", "10002", "101", "fresh");
        // The refresh layout only takes the pull while the list cannot scroll further up, so the
        // list goes back to the top first.
        feed.mRecyclerView.scrollToPosition(0);
        idleFor(50);
        pullToRefresh(feed);
        waitFor(() -> ids(feed).get(0).equals(newId));
        // A refresh replaces the list with the first page alone. There are thirteen posts now, and
        // ten are shown.
        assertEquals(10, feed.adapter.getData().size());
        assertFalse(feed.swipeLayout.isRefreshing());

        // A second tap on the home tab also reloads the first page.
        int before = count("GET /post/home?page=1");
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> count("GET /post/home?page=1") == before + 1);
    }

    @Test
    public void recommendFeedPagesReloadsOnLoginAndLogoutAndCanBeEmpty() {
        MainActivity main = openMain();
        RecommendFragment feed = page(main, RecommendFragment.class);
        // The event of the same name turns the home tab to its recommend page.
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        EventBus.getDefault().post(new SwitchRecommendTabEvent());
        // Checked right after posting, with no idling, so the switch takes effect at once.
        assertEquals(1, pager.getCurrentItem());
        // Every live post, logged in or not: fifteen, ten a page.
        waitFor(() -> feed.adapter.getData().size() == 10);
        scrollToEnd(feed);
        waitFor(() -> feed.adapter.getData().size() == 15);

        loginAs("10002");
        // Back to one page of ten from fifteen: logging in reloaded the feed from page 1.
        waitFor(() -> feed.adapter.getData().size() == 10);
        // Posts now come with the viewer's likes: 10002 liked 202.
        assertTrue(feed.adapter.getData().get(ids(feed).indexOf("202")).isLike());

        LoginUtils.logout();
        // Page 1 has now been asked for three times: when Main opened, on login and on logout.
        waitFor(() -> count("GET /post/loadBestFeed?page=1") == 3 && feed.adapter.getData().size() == 10);
        assertFalse(feed.adapter.getData().get(ids(feed).indexOf("202")).isLike());

        // Nothing to recommend: a hint with a retry.
        server.locked(st -> { st.posts.values().forEach(p -> p.deleted = true); return null; });
        pullToRefresh(feed);
        CommonEmptyView empty = shownEmptyView(feed, R.string.no_recommend_data);
        empty.getButton().performClick();
        // The fourth page-1 request came from the pull above, and the fifth from the retry button.
        waitFor(() -> count("GET /post/loadBestFeed?page=1") == 5);
    }

    @Test
    public void joinedFeedEmptyViews() {
        MainActivity main = openMain();
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        // Logged out: a login prompt and no pull to refresh.
        CommonEmptyView login = shownEmptyView(feed, R.string.hint_login_for_more_info);
        assertFalse(feed.swipeLayout.isEnabled());
        login.getButton().performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.PhoneInputFragment", started.getStringExtra("fragment_class"));

        // 10004 has joined no group: the discover prompt.
        loginAs("10004");
        CommonEmptyView discover = shownEmptyView(feed, R.string.no_joined_group_hint);
        // Once logged in, the pull to refresh is enabled again even though the list is empty.
        assertTrue(feed.swipeLayout.isEnabled());
        discover.getButton().performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.FoundGroupFragment", started.getStringExtra("fragment_class"));

        // Without a network the list offers a retry, which loads again once the network is back.
        setOnline(false);
        pullToRefresh(feed);
        CommonEmptyView offline = shownEmptyView(feed, R.string.no_available_network);
        setOnline(true);
        // 10004 joins group 101 while offline, so the retry finds the five posts of that group.
        server.locked(st -> st.members.get("101").put("10004", System.currentTimeMillis()));
        offline.getButton().performClick();
        waitFor(() -> feed.adapter.getData().size() == 5);
    }

    @Test
    public void feedFollowsLogoutNicknameAndRowTaps() {
        loginAs("10001");
        MainActivity main = openMain();
        JoinedPostListFragment feed = page(main, JoinedPostListFragment.class);
        waitFor(() -> feed.adapter.getData().size() == 10);

        // The user's own posts take the new nickname.
        EventBus.getDefault().post(new NickNameChangeEvent("小鹿"));
        // Post 203 is by 10001, so only it takes the new name; 201, by another user, keeps its
        // own.
        PostBean own = feed.adapter.getData().get(ids(feed).indexOf("203"));
        assertEquals("小鹿", own.getUser().getNickname());
        PostBean other = feed.adapter.getData().get(ids(feed).indexOf("201"));
        assertEquals("老张聊球", other.getUser().getNickname());

        // A tap on a row opens the post's detail with the post.
        PostView row = card(feed, "202");
        row.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belvotia.community.fragment.PostDetailFragment", started.getStringExtra("fragment_class"));
        assertEquals("202", started.getStringExtra("id"));
        // The post extra carries the whole post as text, so its content appears in it.
        assertTrue(started.getStringExtra("post").contains("跑动很积极"));

        // Logging out empties the feed and shows the login prompt.
        LoginUtils.logout();
        CommonEmptyView login = shownEmptyView(feed, R.string.hint_login_for_more_info);
    }
}
