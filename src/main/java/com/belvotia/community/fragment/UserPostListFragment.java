package com.belvotia.community.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;

import com.belvotia.base.util.RetrofitClient;
import com.belvotia.community.api.CommunityApi;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Post list for a single user, with the id taken from the "id" argument.
 */
public final class UserPostListFragment extends BasePostListFragment {
    private HashMap viewCache;
    private String userId;

    @Override
    public final int getDisplayType() {
        return 0;
    }

    @Override
    public final Call<? extends Object> createRequest(int page) {
        return RetrofitClient.createService(CommunityApi.class).getUserPosts(this.userId, page);
    }

    @Override
    public final View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        Object cached;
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
        Bundle arguments = this.getArguments();
        // Without arguments userId stays null and the request is sent with a null id.
        this.userId = arguments != null ? arguments.getString("id") : null;
        // userId must be assigned before this call, since createRequest reads it.
        super.requestPage(1);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
