/*
 * Tests Main's group tab and the screens reached from it, against the server's store and request
 * log. The helpers locate the tab, read group ids from list adapters, tap rows by adapter position
 * and pick up the fragment shown by the container activity that a tap started. Tests that need
 * extra data add it with `server.locked` before Main opens, so the first requests already see it.
 * The flows covered are my groups (ordering, empty and logged-out states), discover by category
 * with paging, keyword search with a delay and highlighting, and the group page with posts,
 * articles, join and quit, publishing and sharing. Article voting, login-gated actions and the
 * favourite toggle on a group row are covered as well.
 */
package com.belvotia.community.fragment;

import static com.belvotia.community.fragment.HomeFeedTest.openMain;
import static com.belvotia.community.fragment.PostCardTest.confirmTwoButtonDialog;
import static com.belvotia.community.fragment.PostCardTest.installWeChat;
import static com.belvotia.community.fragment.PostCardTest.options;
import static com.belvotia.community.fragment.PostCardTest.sentToWeChat;
import static com.belvotia.community.fragment.PostCardTest.tapOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.model.GroupFavorStateChangedEvent;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.model.SwitchTabEvent;
import com.belvotia.community.utils.FragmentLauncher;
import com.belvotia.community.view.GroupItemView;
import com.belvotia.stub.server.Store;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Main's group tab: my groups, discover (categories and their groups), search, group detail, articles, favourites. */
public class GroupTest extends AppTestBase {

    /**
     * After the tab tap, a short idle lets the fragment transaction commit. The fragment is then
     * looked up by the tag "group".
     */
    private static GroupHomeFragment groupTab(MainActivity main) {
        main.findViewById(R.id.tab_group).performClick();
        idleFor(10);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("group");
        assertTrue(tab instanceof GroupHomeFragment);
        return (GroupHomeFragment) tab;
    }

    /** The ids of the groups a list holds. */
    private static List<String> groupIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // Every adapter item is cast to GroupInfo, so this helper only suits lists that hold
        // groups alone.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) ids.add(((GroupInfo) o).getId());
        return ids;
    }

    /** Taps the row at this data position (the list has no header). */
    private static void tapRow(RecyclerView list, int position) {
        // The row is scrolled into view and laid out first; `findViewHolderForAdapterPosition`
        // returns null for a position without a bound view, which the assertion reports.
        list.scrollToPosition(position);
        idleFor(50);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " on screen", row);
        row.itemView.performClick();
        idleFor(10);
    }

    /** The fragment the container activity that `from` started last shows. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T opened(Activity from, Class<T> type) {
        // Takes the activity that `from` started, so each call consumes one started intent; the
        // fragment shown in its `R.id.container` must be of the requested type.
        ContainerActivity container = openStarted(from);
        Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue("opened " + shown, type.isInstance(shown));
        return (T) shown;
    }

    @Test
    public void myGroupsListsJoinedGroupsAndOpensThemAndDiscover() {
        loginAs("10001");
        MainActivity main = openMain();
        GroupHomeFragment home = groupTab(main);
        // The favourite first, then the others by join time.
        waitFor(() -> groupIds(home.mRecyclerView).size() == 3);
        assertEquals(List.of("105", "101", "103"), groupIds(home.mRecyclerView));
        idleFor(50);
        assertEquals("深夜食堂", text(home.mRecyclerView.getLayoutManager().findViewByPosition(0), R.id.title));

        tapRow(home.mRecyclerView, 1);
        GroupDetailFragment detail = opened(main, GroupDetailFragment.class);
        waitFor(() -> text(detail.getView(), R.id.tv_group_name).equals("红魔球迷会"));

        home.getView().findViewById(R.id.all_group_container).performClick();
        idleFor(10);
        opened(main, FoundGroupFragment.class);

        // The event of the me tab's group counter brings the tab back, which loads the list again.
        main.findViewById(R.id.tab_me).performClick();
        int before = count("GET /team/myteam");
        EventBus.getDefault().post(new SwitchTabEvent("group"));
        idleFor(10);
        assertTrue(home.isVisible());
        waitFor(() -> count("GET /team/myteam") == before + 1);
    }

    @Test
    public void myGroupsLoggedOutOffersLogin() {
        MainActivity main = openMain();
        GroupHomeFragment home = groupTab(main);
        idleFor(50);
        CommonEmptyView empty = (CommonEmptyView) ((BaseQuickAdapter<?, ?>) home.mRecyclerView.getAdapter()).getEmptyView();
        assertEquals(app().getString(R.string.hint_login_for_more_info), empty.getHintView().getText().toString());
        assertTrue(empty.isShown());
        assertEquals(0, count("GET /team/myteam"));
        empty.getButton().performClick();
        opened(main, PhoneInputFragment.class);
    }

    /** The titles of the rows of a strip or list on screen. */
    private static List<String> titles(RecyclerView list) {
        // Reads only the attached children, so the result holds the rows currently on screen, not
        // the whole data set.
        idleFor(50);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.title));
        return out;
    }

    private static GroupSubCategoryListFragment subList(FoundGroupFragment found) {
        // Returns null while the category's child container is empty or holds another fragment;
        // callers wait on it.
        Fragment child = found.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return child instanceof GroupSubCategoryListFragment ? (GroupSubCategoryListFragment) child : null;
    }

    /**
     * Puts the group into the store's map under its id, replacing any group with that id. Creation
     * time is now, and the description is "desc " plus the id; the returned object can still be
     * edited, as the search test does.
     */
    private static Store.Group addGroup(Store st, String id, String name, String category) {
        Store.Group g = new Store.Group();
        g.id = id;
        g.name = name;
        g.description = "desc " + id;
        g.color = "#455A64";
        g.category = category;
        g.created = System.currentTimeMillis();
        st.groups.put(id, g);
        return g;
    }

    @Test
    public void discoverListsCategoriesAndTheirGroupsPagedAndOpensAGroup() {
        // Eleven more basketball groups: the sub-category has twelve, two pages.
        server.locked(st -> {
            for (int i = 0; i < 11; i++) addGroup(st, String.valueOf(601 + i), "篮球" + i, "12");
            return null;
        });
        loginAs("10001");
        MainActivity main = openMain();
        GroupHomeFragment home = groupTab(main);
        home.getView().findViewById(R.id.all_group_container).performClick();
        idleFor(10);
        FoundGroupFragment found = opened(main, FoundGroupFragment.class);
        waitFor(() -> titles(found.mRecyclerView).size() == 3);
        assertEquals(List.of("体育", "游戏", "生活"), titles(found.mRecyclerView));
        // The top-level categories are the sub-categories of parent 0.
        assertEquals(1, count("GET /team/subCategory?parent_id=0"));

        // The first category is chosen by itself, and in its strip the first sub-category.
        waitFor(() -> subList(found) != null && subList(found).adapter.getData().size() == 1);
        GroupSubCategoryListFragment sub = subList(found);
        assertEquals(List.of("足球", "篮球", "全部"), titles(sub.mCategoryRecyclerView));
        assertTrue(sub.mCategoryRecyclerView.getChildAt(0).isSelected());
        assertEquals(List.of("101"), groupIds(sub.mRecyclerView));
        // 10001 is in 101: the row says so.
        assertEquals(View.VISIBLE, sub.mRecyclerView.getChildAt(0).findViewById(R.id.iv_joined).getVisibility());

        // Football's list ends (its empty second page) before another category is chosen.
        waitFor(() -> count("GET /team/cat?category_id=11&page=2") == 1 && sub.adapter.getItemCount() == 1);

        // Basketball: ten groups a page, the second page at the end of the list.
        tapRow(sub.mCategoryRecyclerView, 1);
        waitFor(() -> count("GET /team/cat?category_id=12&page=1") == 1 && groupIds(sub.mRecyclerView).contains("102"));
        assertEquals("102", groupIds(sub.mRecyclerView).get(0));
        assertEquals(View.INVISIBLE, sub.mRecyclerView.getChildAt(0).findViewById(R.id.iv_joined).getVisibility());
        sub.mRecyclerView.scrollToPosition(sub.adapter.getItemCount() - 1);
        idleFor(50);
        // Scrolling to the last row asks for page 2, which brings the list to twelve groups. The
        // empty page 3 then ends the list, and the item count settles at 12.
        waitFor(() -> sub.adapter.getData().size() == 12);
        assertEquals(1, count("GET /team/cat?category_id=12&page=2"));
        waitFor(() -> count("GET /team/cat?category_id=12&page=3") == 1 && sub.adapter.getItemCount() == 12);

        // All of sports: football and basketball together.
        tapRow(sub.mCategoryRecyclerView, 2);
        // The "all" entry queries the parent category id 1, which brings both sub-categories'
        // groups: 1 football + 12 basketball = 13.
        waitFor(() -> count("GET /team/cat?category_id=1&page=1") == 1 && sub.adapter.getData().size() == 13);
        assertEquals(List.of("101", "102", "601"), groupIds(sub.mRecyclerView).subList(0, 3));

        // Another category replaces the list beside it.
        tapRow(found.mRecyclerView, 2);
        // Choosing another top category swaps in a new sub-list fragment, so the wait requires an
        // instance different from `sub`.
        waitFor(() -> subList(found) != sub && subList(found) != null && subList(found).adapter.getData().size() == 1);
        assertEquals(List.of("美食", "旅行", "全部"), titles(subList(found).mCategoryRecyclerView));
        assertEquals(List.of("105"), groupIds(subList(found).mRecyclerView));

        tapRow(subList(found).mRecyclerView, 0);
        GroupDetailFragment detail = opened(found.getActivity(), GroupDetailFragment.class);
        assertEquals("105", detail.getArguments().getString("id"));
        waitFor(() -> text(detail.getView(), R.id.tv_group_name).equals("深夜食堂"));
    }

    @Test
    public void aCategoryWithoutSubCategoriesListsItsGroupsWithoutAStrip() {
        // Adds a top-level category "4" with no sub-categories and a single group.
        server.locked(st -> {
            Store.Category c = new Store.Category();
            c.id = "4";
            c.name = "数码";
            c.parent = "0";
            st.categories.put(c.id, c);
            addGroup(st, "701", "机友会", "4");
            return null;
        });
        // 10004 is in no group: the empty list offers discovering groups.
        loginAs("10004");
        MainActivity main = openMain();
        GroupHomeFragment home = groupTab(main);
        // The list is read only after the myteam request, so the empty view shows the no-groups
        // hint rather than a loading state.
        waitFor(() -> count("GET /team/myteam") == 1);
        idleFor(50);
        CommonEmptyView empty = (CommonEmptyView) ((BaseQuickAdapter<?, ?>) home.mRecyclerView.getAdapter()).getEmptyView();
        assertEquals(app().getString(R.string.no_joined_group_hint), empty.getHintView().getText().toString());
        empty.getButton().performClick();
        FoundGroupFragment found = opened(main, FoundGroupFragment.class);
        // The added category makes four top-level rows, so index 3 is the new one.
        waitFor(() -> titles(found.mRecyclerView).size() == 4);
        tapRow(found.mRecyclerView, 3);
        waitFor(() -> subList(found) != null && subList(found).adapter.getData().size() == 1);
        // Without sub-categories the strip is hidden and the groups are listed directly.
        assertEquals(View.GONE, subList(found).mCategoryRecyclerView.getVisibility());
        assertEquals(List.of("701"), groupIds(subList(found).mRecyclerView));
        assertEquals(1, count("GET /team/cat?category_id=4&page=1"));
    }

    @Test
    public void searchFindsGroupsByKeywordPagedAndOpensOne() {
        // Thirteen more groups about football, one of them without a name: fifteen hits, two pages.
        server.locked(st -> {
            // Thirteen new groups in "11" whose names or description contain the keyword. With 101
            // and 102 this gives fifteen hits: ten on page 1 and five on page 2.
            for (int i = 0; i < 12; i++) addGroup(st, String.valueOf(801 + i), "球队" + i, "11");
            addGroup(st, "813", null, "11").description = "无名的球迷";
            return null;
        });
        MainActivity main = openMain();
        FragmentLauncher.launchFragment(main, SearchGroupFragment.class);
        SearchGroupFragment search = opened(main, SearchGroupFragment.class);
        TextView hint = (TextView) search.adapter.getEmptyView();

        // Typing waits for a pause before it searches, then lists the hits with the keyword marked.
        search.mSearchEditText.setText("球");
        // After 300 ms no request has gone out, so the search waits for a pause in typing; by 600
        // ms the first page is requested. The URL carries the keyword percent-encoded as UTF-8.
        idleFor(300);
        assertEquals(0, count("GET /team/search?keyword=%E7%90%83&page=1"));
        idleFor(300);
        waitFor(() -> search.adapter.getData().size() == 10);
        assertEquals(List.of("101", "102", "801"), groupIds(search.mRecyclerView).subList(0, 3));
        CharSequence name = ((TextView) search.mRecyclerView.getChildAt(0).findViewById(R.id.tv_group_name)).getText();
        assertEquals("红魔球迷会", name.toString());
        ForegroundColorSpan[] marks = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The highlight covers the keyword in "红魔球迷会": 红 is index 0, 魔 index 1, so 球 starts at
        // index 2.
        assertEquals(2, ((Spanned) name).getSpanStart(marks[0]));

        search.mRecyclerView.scrollToPosition(search.adapter.getItemCount() - 1);
        idleFor(50);
        waitFor(() -> search.adapter.getData().size() == 15);
        // The nameless group shows as a row without a name.
        search.mRecyclerView.scrollToPosition(14);
        idleFor(50);
        View last = search.mRecyclerView.getLayoutManager().findViewByPosition(14);
        // Group 813 has a null name and must render as empty text rather than fail.
        assertEquals("", text(last, R.id.tv_group_name));

        // Nothing matches: a hint says so; clearing the box clears the list and the hint.
        search.mSearchEditText.setText("没有这个");
        idleFor(600);
        // The wait needs both an empty list and a non-empty hint, so the hint is read only after
        // the no-match result has been shown.
        waitFor(() -> search.adapter.getData().isEmpty() && hint.getText().length() > 0);
        assertEquals(app().getString(R.string.no_search_tips), hint.getText().toString());
        search.mSearchEditText.setText("");
        // Clearing the box empties the hint at once, without waiting for the search delay.
        assertEquals("", hint.getText().toString());

        search.mSearchEditText.setText("深夜");
        idleFor(600);
        waitFor(() -> groupIds(search.mRecyclerView).equals(List.of("105")));
        tapRow(search.mRecyclerView, 0);
        GroupDetailFragment detail = opened(search.getActivity(), GroupDetailFragment.class);
        waitFor(() -> text(detail.getView(), R.id.tv_group_name).equals("深夜食堂"));
    }

    /** The group page of a group of the my-groups tab, from a tap on its row. */
    private static GroupDetailFragment openFromMyGroups(MainActivity main, String groupId) {
        GroupHomeFragment home = groupTab(main);
        // The group may not be loaded yet, so the row index is found only after the id appears in
        // the list.
        waitFor(() -> groupIds(home.mRecyclerView).contains(groupId));
        tapRow(home.mRecyclerView, groupIds(home.mRecyclerView).indexOf(groupId));
        GroupDetailFragment detail = opened(main, GroupDetailFragment.class);
        // The page is ready once the name has loaded.
        waitFor(() -> ((TextView) detail.getView().findViewById(R.id.tv_group_name)).getText().length() > 0);
        return detail;
    }

    private static boolean member(String groupId, String uid) {
        // Reads membership under the store's lock; a group with no members map counts as no
        // members.
        return server.locked(st -> st.members.getOrDefault(groupId, Map.of()).containsKey(uid));
    }

    private static <T extends Fragment> T tabPage(GroupDetailFragment detail, Class<T> type) {
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test when the group page holds no child fragment of the requested type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(View view) {
        view.performClick();
        idleFor(10);
    }

    @Test
    public void groupPageShowsTheGroupItsPostsAndArticlesAndQuitsAndJoins() {
        loginAs("10001");
        MainActivity main = openMain();
        GroupDetailFragment detail = openFromMyGroups(main, "101");
        View page = detail.getView();
        assertEquals("红魔球迷会", text(page, R.id.title));
        // Group 101 has three members, and because the user is one of them the action button
        // offers publishing.
        assertEquals(app().getString(R.string.group_member_count, 3), text(page, R.id.tv_member_count));
        assertEquals("一起聊球、看球、去现场", text(page, R.id.tv_group_detail));
        assertEquals(app().getString(R.string.publish_post), text(page, R.id.btn_action));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_joined_icon).getVisibility());

        // The posts tab: the group's posts, newest first.
        GroupPostListFragment posts = tabPage(detail, GroupPostListFragment.class);
        // Five posts load on page 1 of the group's posts, newest first, with 201 at the top.
        waitFor(() -> posts.adapter.getData().size() == 5);
        assertEquals("201", posts.adapter.getData().get(0).getId());
        assertEquals(1, count("GET /post/team?teamId=101&page=1"));

        // The articles tab: its one article, which a tap opens.
        GroupArticleListFragment articles = tabPage(detail, GroupArticleListFragment.class);
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab moves the pager to page 1, where the articles list is.
        assertEquals(1, detail.mViewPager.getCurrentItem());
        waitFor(() -> articles.adapter.getData().size() == 1);
        idleFor(50);
        assertEquals("红魔新赛季战术浅析", text(articles.mRecyclerView.getChildAt(0), R.id.tv_title));
        tapRow(articles.mRecyclerView, 0);
        ArticleDetailFragment article = opened(detail.getActivity(), ArticleDetailFragment.class);
        assertEquals("401", article.getArguments().getString("id"));

        // Quitting asks first.
        click(page.findViewById(R.id.iv_joined_icon));
        // Quitting goes through a two-button confirmation dialog. Only after confirming does the
        // button turn into "join" and the joined icon disappear.
        confirmTwoButtonDialog();
        waitFor(() -> text(page, R.id.btn_action).equals(app().getString(R.string.join_group)));
        assertFalse(member("101", "10001"));
        assertEquals(View.GONE, page.findViewById(R.id.iv_joined_icon).getVisibility());

        // Joining again from the button.
        click(page.findViewById(R.id.btn_action));
        waitFor(() -> text(page, R.id.btn_action).equals(app().getString(R.string.publish_post)));
        assertTrue(member("101", "10001"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_joined_icon).getVisibility());
    }

    @Test
    public void groupPagePublishesWithTheGroupAndItsPanelJoinsQuitsAndShares() {
        // Granted up front because the image-post option opens the composer, whose image picker
        // checks storage permission.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAs("10001");
        MainActivity main = openMain();
        GroupDetailFragment detail = openFromMyGroups(main, "103");
        View page = detail.getView();

        // Publishing: an image post or a link post, both in this group.
        click(page.findViewById(R.id.btn_action));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_image).performClick();
        // Peeks without consuming, so `opened` can still take the started activity.
        waitFor(() -> shadowOf(detail.getActivity()).peekNextStartedActivity() != null);
        NewPostFragment post = opened(detail.getActivity(), NewPostFragment.class);
        // The group reaches the composer as a JSON string under "extra_group".
        assertEquals("103", GsonUtils.Companion.fromJson(post.getArguments().getString("extra_group"), GroupInfo.class).getId());
        click(page.findViewById(R.id.btn_action));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_link).performClick();
        ShareLinkFragment link = opened(detail.getActivity(), ShareLinkFragment.class);
        assertEquals("103", GsonUtils.Companion.fromJson(link.getArguments().getString("extra_group"), GroupInfo.class).getId());

        // The panel: quit (after a confirmation), then join, and share to a WeChat friend.
        click(page.findViewById(R.id.iv_more));
        // Before the share app is installed, the panel offers only quit and a friend share; once
        // it is installed below, moments is added as a third option.
        assertEquals(List.of(app().getString(R.string.quit_group_title), app().getString(R.string.wx_friend)), options());
        tapOption(R.string.quit_group_title);
        confirmTwoButtonDialog();
        waitFor(() -> text(page, R.id.btn_action).equals(app().getString(R.string.join_group)));
        assertFalse(member("103", "10001"));
        click(page.findViewById(R.id.iv_more));
        tapOption(R.string.join_group);
        waitFor(() -> text(page, R.id.btn_action).equals(app().getString(R.string.publish_post)));
        assertTrue(member("103", "10001"));

        installWeChat(0x27000D00);
        idleFor(10);
        // (The composer's image picker is left unanswered.)
        while (shadowOf(app()).getNextStartedActivity() != null) {
            idleFor(1);
        }
        click(page.findViewById(R.id.iv_more));
        assertEquals(List.of(app().getString(R.string.quit_group_title), app().getString(R.string.wx_friend),
                app().getString(R.string.wx_circle)), options());
        tapOption(R.string.wx_friend);
        Bundle friend = sentToWeChat().getExtras();
        assertTrue(friend.getString("_wxobject_identifier_").endsWith("WXMiniProgramObject"));
        // The friend share is sent as a mini-program object whose web page URL points at the
        // group's share page under the server's base URL.
        assertEquals(server.baseUrl() + "share/team/103", friend.getString("_wxminiprogram_webpageurl"));
        assertEquals("峡谷开黑", friend.getString("_wxobject_title"));
        click(page.findViewById(R.id.iv_more));
        tapOption(R.string.wx_circle);
        Bundle moments = sentToWeChat().getExtras();
        assertEquals(server.baseUrl() + "share/team/103", moments.getString("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void articleVotesCountsAndOpensItsGroupAuthorAndShare() {
        loginAs("10001");
        MainActivity main = openMain();
        GroupDetailFragment detail = openFromMyGroups(main, "101");
        GroupArticleListFragment articles = tabPage(detail, GroupArticleListFragment.class);
        waitFor(() -> articles.adapter.getData().size() == 1);
        tapRow(articles.mRecyclerView, 0);
        ArticleDetailFragment article = opened(detail.getActivity(), ArticleDetailFragment.class);
        waitFor(() -> article.mViewContainer.getVisibility() == View.VISIBLE);
        View page = article.getView();
        assertEquals("红魔新赛季战术浅析", text(page, R.id.tv_title));
        assertEquals("红魔球迷会", text(page, R.id.tv_team_name));
        assertEquals("老张聊球", text(page, R.id.tv_user_name));
        assertTrue(shadowOf(article.mWebView).getLastLoadDataWithBaseURL().data.contains("边路的推进速度明显更快"));
        // Two upvotes, one of them 10001's.
        assertEquals("2", article.mVoteUpBtn.mTitleView.getText().toString());
        assertTrue(article.mVoteUpBtn.isSelected());
        assertFalse(article.mVoteDownBtn.isSelected());

        // A tap on the own upvote takes it back.
        click(article.mVoteUpBtn);
        waitFor(() -> !article.mVoteUpBtn.isSelected());
        assertEquals("1", article.mVoteUpBtn.mTitleView.getText().toString());
        assertFalse(server.store().articles.get("401").votes.containsKey("10001"));
        // A downvote, then an upvote in its place, then the upvote taken back.
        click(article.mVoteDownBtn);
        waitFor(() -> article.mVoteDownBtn.isSelected());
        assertEquals("downvote", server.store().articles.get("401").votes.get("10001"));
        // Switching from the user's upvote to a downvote drops the count from 2 to 1. The next
        // upvote replaces the downvote and brings it back to 2.
        assertEquals("1", article.mVoteUpBtn.mTitleView.getText().toString());
        click(article.mVoteUpBtn);
        waitFor(() -> article.mVoteUpBtn.isSelected());
        assertFalse(article.mVoteDownBtn.isSelected());
        assertEquals("2", article.mVoteUpBtn.mTitleView.getText().toString());
        assertEquals("upvote", server.store().articles.get("401").votes.get("10001"));
        // A downvote replaces the upvote, and a second tap on it removes it, leaving only the
        // other user's upvote: count 1 and no vote stored for 10001.
        click(article.mVoteDownBtn);
        waitFor(() -> article.mVoteDownBtn.isSelected());
        click(article.mVoteDownBtn);
        waitFor(() -> !article.mVoteDownBtn.isSelected());
        assertEquals("1", article.mVoteUpBtn.mTitleView.getText().toString());
        assertFalse(server.store().articles.get("401").votes.containsKey("10001"));

        click(page.findViewById(R.id.group_area));
        assertEquals("101", opened(article.getActivity(), GroupDetailFragment.class).getArguments().getString("id"));
        click(page.findViewById(R.id.tv_user_name));
        // The author's name opens the profile of user 10002.
        assertEquals("10002", opened(article.getActivity(), UserDetailFragment.class).getArguments().getString("id"));

        installWeChat(0x27000D00);
        click(page.findViewById(R.id.img_btn));
        assertEquals(List.of(app().getString(R.string.share_to), app().getString(R.string.wx_friend),
                app().getString(R.string.wx_circle)), options());
        tapOption(R.string.wx_friend);
        Bundle friend = sentToWeChat().getExtras();
        assertEquals(server.baseUrl() + "share/article/401", friend.getString("_wxminiprogram_webpageurl"));
        assertEquals("红魔新赛季战术浅析", friend.getString("_wxobject_title"));
    }

    @Test
    public void joiningAndVotingNeedALogin() {
        MainActivity main = openMain();
        FragmentLauncher.launchFragment(main, GroupDetailFragment.newInstance("105"));
        GroupDetailFragment detail = opened(main, GroupDetailFragment.class);
        waitFor(() -> text(detail.getView(), R.id.tv_group_name).equals("深夜食堂"));
        click(detail.getView().findViewById(R.id.btn_action));
        assertEquals(app().getString(R.string.error_no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("POST /team/joinTeam"));

        GroupArticleListFragment articles = tabPage(detail, GroupArticleListFragment.class);
        waitFor(() -> articles.adapter.getData().size() == 1);
        tapRow(articles.mRecyclerView, 0);
        ArticleDetailFragment article = opened(detail.getActivity(), ArticleDetailFragment.class);
        waitFor(() -> article.mViewContainer.getVisibility() == View.VISIBLE);
        // The reset keeps the group page's earlier login toast from satisfying the check below.
        ShadowToast.reset();
        click(article.mVoteUpBtn);
        assertEquals(app().getString(R.string.error_no_login), ShadowToast.getTextOfLatestToast());
        // Neither the join nor the vote sends a request while logged out.
        assertEquals(0, count("POST /article/vote"));
    }

    /** Receives the favourite events. */
    public static final class FavorEvents {
        final List<GroupFavorStateChangedEvent> got = new ArrayList<>();

        @Subscribe
        public void on(GroupFavorStateChangedEvent e) {
            got.add(e);
        }
    }

    @Test
    public void groupRowTogglesTheFavouriteAndOpensTheGroup() {
        loginAs("10001");
        MainActivity main = openMain();
        GroupHomeFragment home = groupTab(main);
        waitFor(() -> groupIds(home.mRecyclerView).size() == 3);
        FavorEvents events = new FavorEvents();
        EventBus.getDefault().register(events);

        // A row built outside any list and bound to the group at data position 1 (101, not yet a
        // favourite), so its favourite star can be tested directly.
        GroupItemView row = new GroupItemView(main);
        GroupInfo group = (GroupInfo) ((BaseQuickAdapter<?, ?>) home.mRecyclerView.getAdapter()).getData().get(1);
        row.bind(group);
        assertEquals("红魔球迷会", row.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, row.getFavorView().getVisibility());
        assertFalse(row.getFavorView().isSelected());

        row.getFavorView().performClick();
        waitFor(() -> row.getFavorView().isSelected());
        assertTrue(server.store().favorites.get("10001").contains("101"));
        assertEquals(1, events.got.size());
        // The event carries the group with its favourite flag set to 1.
        assertEquals(1, events.got.get(0).getGroup().getFavorite());
        // The favourites come first in my groups.
        server.clearRequestLog();
        main.findViewById(R.id.tab_me).performClick();
        idleFor(10);
        groupTab(main);
        // With both 101 and 105 now favourites, 101 comes first and 105 second.
        waitFor(() -> count("GET /team/myteam") == 1 && groupIds(home.mRecyclerView).get(1).equals("105"));
        assertEquals("101", groupIds(home.mRecyclerView).get(0));

        row.getFavorView().performClick();
        waitFor(() -> !row.getFavorView().isSelected());
        assertFalse(server.store().favorites.get("10001").contains("101"));
        // Taking the favourite back posts a second event and removes 101 from the user's stored
        // favourites.
        assertEquals(2, events.got.size());

        row.performClick();
        assertEquals("101", opened(main, GroupDetailFragment.class).getArguments().getString("id"));
    }
}
