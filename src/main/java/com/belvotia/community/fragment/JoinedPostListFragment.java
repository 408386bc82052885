/*
 * Home feed of posts from the groups the user has joined, kept in step with login state through
 * EventBus events handled on the main thread. When the user is logged out, pull-to-refresh is
 * disabled and the adapter's empty view becomes a login prompt. When logged in, page 1 is loaded,
 * and the no-group view built in onViewCreated is stored in the base class's emptyView. A login
 * reloads page 1, a logout clears the data, and quitting a group removes that group's posts from
 * the adapter in place.
 */
package com.belvotia.community.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.LogOutEvent;
import com.belvotia.community.model.LoginEvent;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.QuitGroupEvent;
import com.belvotia.community.utils.FragmentLauncher;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 我加入的小组的帖子列表
 */
public final class JoinedPostListFragment extends BasePostListFragment {
    private HashMap viewCache;

    /**
     * Enables swipe refresh only while logged in. When logged out, it installs a login prompt as
     * the adapter's empty view, with a button that opens the login screen. When logged in it
     * changes nothing else, so whatever empty view is already set stays.
     */
    private final void showLoginPrompt() {
        this.getSwipeLayout().setEnabled(KeyValueStore.INSTANCE.isLoggedIn());
        if (!KeyValueStore.INSTANCE.isLoggedIn()) {
            Context activity = this.getActivity();
            // A detached fragment has no activity; this throws NullPointerException before the
            // prompt is built.
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            CommonEmptyView loginEmptyView = new CommonEmptyView(activity, null, 6, (byte) 0);
            loginEmptyView.setHintAndButton(R.string.hint_login_for_more_info, R.string.login, (Function0) (new Function0() {
                @Override
                public Object invoke() {
                    FragmentLauncher.launchLogin(JoinedPostListFragment.this.getActivity());
                    return Unit.INSTANCE;
                }
            }));
            this.adapter.setEmptyView(loginEmptyView);
            // Shows the empty view while the list is empty.
            this.adapter.isUseEmpty(true);
        }

    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * <p>
     * 按页获取帖子
     * </p>
     *
     * @param page 页码
     * @return 请求
     */
    @Override
    public Call<? extends Object> createRequest(int page) {
        // Only the page number is sent; this request takes no group or user id.
        return RetrofitClient.INSTANCE.createService(CommunityApi.class).getHomePosts(page);
    }

    /**
     * <p>
     * 清空视图缓存
     * </p>
     */
    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * <p>
     * 返回列表模式
     * </p>
     *
     * @return 0
     */
    @Override
    public int getDisplayType() {
        return 0;
    }

    /**
     * <p>
     * 帖子菜单中显示加入/退出小组
     * </p>
     *
     * @return 返回值为true，表示显示加入/退出小组
     */
    @Override
    public boolean isShowOptionQuitJoinGroup() {
        return true;
    }

    /**
     * <p>
     * 销毁视图时清空视图缓存
     * </p>
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * <p>
     * 如果登入成功，收到LoginEvent时调用loadPage(1)
     * 保证刷新。
     * </p>
     *
     * @param event 登录事件
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(LoginEvent event) {
        if (KeyValueStore.INSTANCE.isLoggedIn()) {//判断是否登陆成功
            super.requestPage(1);//加载一页
        }
        this.showLoginPrompt();//未登录时显示登录提示
    }

    /**
     * <p>
     * 移除属于已退出小组的帖子
     * </p>
     *
     * @param event 退出小组事件
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onGroupQuitEvent(QuitGroupEvent event) {
        // Walks from the last index down, so removing an item does not shift the indexes still to
        // be visited. Example: with posts from groups [A, B, A] and A quit, index 2 and then index
        // 0 are removed, leaving [B].
        List posts = this.adapter.getData();
        Collection<PostBean> postCollection = (Collection) posts;
        int lastIndex = postCollection.size() - 1;

        for (int index = lastIndex; index >= 0; --index) {
            PostBean post = (PostBean) posts.get(index);
            // Each post must have a non-null group here; areEqual compares the two ids without
            // failing on null.
            if (Intrinsics.areEqual(post.getGroup().getId(), event.getGroupId())) {
                this.adapter.remove(index);
            }
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onLogoutEvent(LogOutEvent event) {
        // With the data cleared, the login prompt installed next is the view shown.
        this.adapter.setNewData((List) null);
        this.showLoginPrompt();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        CommonEmptyView noGroupView;
        //该接口无参数接受，返回一个Object object 对象
        noGroupView = new CommonEmptyView(activity, null, 6, (byte) 0);
        noGroupView.setHintAndButton(R.string.no_joined_group_hint, R.string.discover_group, (Function0) (new Function0() {
            @Override
            public Object invoke() {
                FragmentLauncher.launchFragment(JoinedPostListFragment.this.getActivity(), FoundGroupFragment.class, null);
                return Unit.INSTANCE;
            }
        }));
        // Stored in the base class's field instead of being set on the adapter here.
        this.emptyView = noGroupView;
        // Runs before any request, so the swipe state and empty view already match the login
        // state.
        this.showLoginPrompt();
        if (KeyValueStore.INSTANCE.isLoggedIn()) {
            // Shows the refresh spinner while page 1 loads; when logged out, nothing is requested.
            this.getSwipeLayout().setRefreshing(true);
            super.requestPage(1);
        }

    }
}
