/*
 * Shows the logged-in user's groups from getMyTeams as a vertical list and opens a group's detail
 * page when a row is tapped. Each time the page becomes visible, onSupportVisible either clears
 * the list when logged out or requests the teams with code 1. onSuccess then hands the reply to
 * the adapter. The empty view is replaced on each visit, so its hint and button match the current
 * login state. onViewCreated attaches the adapter to the list, and the all-group container opens
 * FoundGroupFragment.
 */
package com.belvotia.community.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belvotia.base.BaseFragment;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.utils.FragmentLauncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GroupHomeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Maps view ids to views found in the current root view. It is emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    /**
     * One adapter for the fragment's whole life. It outlives view recreation and is bound again to
     * the new list in onViewCreated.
     */
    private GroupAdapter adapter = new GroupAdapter();

    public final class GroupAdapter extends BaseQuickAdapter {
        public GroupAdapter() {
            super(R.layout.group_item_layout);
        }

        @Override
        public final void convert(BaseViewHolder helper, Object object) {
            GroupInfo item = (GroupInfo)object;
            helper.setText(R.id.title, item.getDisplayName());
            ImageView icon = (ImageView) helper.getView(R.id.icon);
            RequestBuilder<Drawable> request = Glide.with(GroupHomeFragment.this).load(item.getIcon());
            int radius = ScreenUtils.INSTANCE.dpToPx(3.0F);
            request.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(icon);
        }
    }

    @Override
    public final View findViewCached(int n) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View) viewCache.get(n);
        if (v == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            v = rootView.findViewById(n);
            this.viewCache.put(n, v);
        }
        return v;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View clickedView, int position) {
        // Get current group Info
        GroupInfo groupInfo = (GroupInfo)adapter.getItem(position);
        Bundle bundle = new Bundle();
        // The group's id goes under the key "id" in the detail page's arguments.
        bundle.putString("id", groupInfo.getId());
        //launch GroupDetailFragment.class
        FragmentLauncher.launchFragment(this.getActivity(), GroupDetailFragment.class, bundle);
    }


    @Override
    public final void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public final void onSupportVisible() {
        super.onSupportVisible();

        if (!KeyValueStore.isLoggedIn()) {
            // Logged out: a null list drops any groups left over from an earlier login.
            adapter.setNewData((List) null);
        } else {
            CommunityApi api = RetrofitClient.createService(CommunityApi.class);
            // The reply arrives in onSuccess, which does not check the request code.
            sendRequest(api.getMyTeams(), 1);
        }

        // The empty view is rebuilt each time the page shows, so its hint and button follow the current
        // login state rather than the state when the fragment was created.
        Context context = getContext();
        CommonEmptyView emptyView = new CommonEmptyView(context, null, 6, (byte)0);
        int message,buttonText;
        Function0<Unit> onButtonClick;
        // Logged in
        if (KeyValueStore.isLoggedIn()) {
            message = R.string.no_joined_group_hint;
            buttonText = R.string.discover_group;
            onButtonClick = new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    FragmentLauncher.launchFragment(GroupHomeFragment.this.getActivity(), FoundGroupFragment.class);
                    return Unit.INSTANCE;
                }
            };
        } else {
            message = R.string.hint_login_for_more_info;
            buttonText = R.string.login;
            onButtonClick = new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    FragmentLauncher.launchLogin(GroupHomeFragment.this.getActivity());
                    return Unit.INSTANCE;
                }
            };
        }
        emptyView.setHintAndButton(message, buttonText, onButtonClick);
        // Set after the hint is chosen, so the adapter shows this view while the list is empty.
        adapter.setEmptyView(emptyView);
    }

    @OnClick(R.id.all_group_container)
    public final void onClickAllGroup() {
        FragmentLauncher.launchFragment(getActivity(), FoundGroupFragment.class);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        return layoutInflater.inflate(R.layout.group_home_fragment_layout, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops cached views once the view hierarchy is gone, so findViewCached cannot return
        // views from the old layout.
        clearViewCache();
    }

    @Override
    public final void onSuccess(int requestCode, Object response, Map<String, ? extends Object> headers) {
        super.onSuccess(requestCode, response, headers);
        // Any reply that is not a List becomes null. The cast below then cannot fail, and the list
        // is emptied.
        response = !(response instanceof List) ? null : response;
        adapter.setNewData((List)response);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        this.mRecyclerView.setLayoutManager(layoutManager);

        // Disabled so the list does not take part in nested scrolling with its parent layout.
        this.mRecyclerView.setNestedScrollingEnabled(false);
        this.mRecyclerView.setAdapter(adapter);
        // The adapter must be bound to this list before disableLoadMoreIfNotFullPage, which works
        // on the bound RecyclerView.
        adapter.bindToRecyclerView(this.mRecyclerView);
        // Turns off load more while the rows do not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        // The fragment itself is the click listener, and its onItemClick opens the clicked group.
        adapter.setOnItemClickListener(this);
    }
}
