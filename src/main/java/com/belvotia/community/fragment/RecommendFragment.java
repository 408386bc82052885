/*
 * Shows a post list, as a BasePostListFragment, filled from CommunityApi.getBestFeed one page per
 * request. onViewCreated installs an empty-state view whose retry button reloads page 1, then
 * requests page 1. Login and logout events both empty the adapter and reload page 1.
 */
package com.belvotia.community.fragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.LogOutEvent;
import com.belvotia.community.model.LoginEvent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public final class RecommendFragment extends BasePostListFragment {
    /**
     * Holds the same lazy id-to-view cache as HomeTabsFragment and is cleared in onDestroyView.
     */
    private HashMap viewCache;

    @Override
    public final int getDisplayType() {
        return 0;
    }

    @Override
    public final boolean isShowOptionQuitJoinGroup() {
        return true;
    }

    @Override
    public final Call<? extends Object> createRequest(int page) {
        // Only builds a new Retrofit call for the given page; the call is not executed here.
        return RetrofitClient.createService(CommunityApi.class).getBestFeed(page);
    }

    @Override
    public final View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        Object cached;
        // Null from the map means the id was either never looked up or stored as null, and both
        // cases search the root view again.
        if ((cached = this.viewCache.get(id)) == null) {
            cached = this.getView();
            if (cached == null) {
                return null;
            }

            view = ((View)cached).findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = (View)cached;
        }

        return view;
    }

    @Override
    public final void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = this.getContext();
        // getContext() is null when the fragment is not attached; in that case this throws
        // NullPointerException before any view is built.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        CommonEmptyView emptyStateView = new CommonEmptyView(context, (AttributeSet)null, 6, (byte) 0);

        // Reloads the first page when the retry button is pressed.
        final class RetryAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            RetryAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                RecommendFragment.this.requestPage(1);
                return Unit.INSTANCE;
            }
        }
        emptyStateView.setHintAndButton(R.string.no_recommend_data, R.string.retry_refresh, new RetryAction());
        // Assigned before the first request below is issued.
        this.emptyView = emptyStateView;
        super.requestPage(1);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Subscribe
    public final void onLogoutEvent(LogOutEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Passing null empties the shown list before reloading, so posts from the previous session
        // are not shown next to the new first page.
        this.adapter.setNewData((List)null);
        super.requestPage(1);
    }

    /**
     * MAIN runs this handler on the main thread even when the login event is posted elsewhere. The
     * logout handler above has no thread mode, so it runs on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(LoginEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.adapter.setNewData((List)null);
        super.requestPage(1);
    }
}
