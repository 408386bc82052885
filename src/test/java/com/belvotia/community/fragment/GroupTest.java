package com.belvotia.community.fragment;

import static com.belvotia.community.fragment.HomeFeedTest.count;
import static com.belvotia.community.fragment.HomeFeedTest.idleFor;
import static com.belvotia.community.fragment.HomeFeedTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.model.SwitchTabEvent;
import com.belvotia.stub.server.Store;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Main's group tab: my groups, discover (categories and their groups), search, group detail, articles, favourites. */
public class GroupTest extends AppTestBase {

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
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) ids.add(((GroupInfo) o).getId());
        return ids;
    }

    /** Taps the row at this data position (the list has no header). */
    private static void tapRow(RecyclerView list, int position) {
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
        ContainerActivity container = openStarted(from);
        Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue("opened " + shown, type.isInstance(shown));
        return (T) shown;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
        idleFor(50);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.title));
        return out;
    }

    private static GroupSubCategoryListFragment subList(FoundGroupFragment found) {
        Fragment child = found.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return child instanceof GroupSubCategoryListFragment ? (GroupSubCategoryListFragment) child : null;
    }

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
        assertTrue(count("GET /team/subCategory?parent_id=0") == 1);

        // The first category is chosen by itself, and in its strip the first sub-category.
        waitFor(() -> subList(found) != null && subList(found).adapter.getData().size() == 1);
        GroupSubCategoryListFragment sub = subList(found);
        assertEquals(List.of("足球", "篮球", "全部"), titles(sub.mCategoryRecyclerView));
        assertTrue(sub.mCategoryRecyclerView.getChildAt(0).isSelected());
        assertEquals(List.of("101"), groupIds(sub.mRecyclerView));
        // 10001 is in 101: the row says so.
        assertEquals(View.VISIBLE, sub.mRecyclerView.getChildAt(0).findViewById(R.id.iv_joined).getVisibility());

        // Basketball: ten groups, then the other two at the end of the list.
        tapRow(sub.mCategoryRecyclerView, 1);
        waitFor(() -> sub.adapter.getData().size() == 10);
        assertEquals("102", groupIds(sub.mRecyclerView).get(0));
        assertEquals(View.INVISIBLE, sub.mRecyclerView.getChildAt(0).findViewById(R.id.iv_joined).getVisibility());
        sub.mRecyclerView.scrollToPosition(sub.adapter.getItemCount() - 1);
        idleFor(50);
        waitFor(() -> sub.adapter.getData().size() == 12);
        assertEquals(1, count("GET /team/cat?category_id=12&page=2"));

        // All of sports: football and basketball together.
        tapRow(sub.mCategoryRecyclerView, 2);
        waitFor(() -> count("GET /team/cat?category_id=1&page=1") == 1 && sub.adapter.getData().size() == 10);
        assertEquals(List.of("101", "102"), groupIds(sub.mRecyclerView).subList(0, 2));

        // Another category replaces the list beside it.
        tapRow(found.mRecyclerView, 2);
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
        waitFor(() -> count("GET /team/myteam") == 1);
        idleFor(50);
        CommonEmptyView empty = (CommonEmptyView) ((BaseQuickAdapter<?, ?>) home.mRecyclerView.getAdapter()).getEmptyView();
        assertEquals(app().getString(R.string.no_joined_group_hint), empty.getHintView().getText().toString());
        empty.getButton().performClick();
        FoundGroupFragment found = opened(main, FoundGroupFragment.class);
        waitFor(() -> titles(found.mRecyclerView).size() == 4);
        tapRow(found.mRecyclerView, 3);
        waitFor(() -> subList(found) != null && subList(found).adapter.getData().size() == 1);
        assertEquals(View.GONE, subList(found).mCategoryRecyclerView.getVisibility());
        assertEquals(List.of("701"), groupIds(subList(found).mRecyclerView));
        assertEquals(1, count("GET /team/cat?category_id=4&page=1"));
    }
}
