/*
 * Lists the groups the user has joined and returns the tapped one to the fragment that started
 * this one. When the fragment becomes visible and the adapter's list is empty, it sends getMyTeams
 * as request 1. onSuccess puts the result into GroupAdapter and installs an empty view whose
 * button leads to FoundGroupFragment. GroupAdapter draws each row with the group's name and its
 * icon with rounded corners.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvotia.base.BaseFragment;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.base.view.CommonEmptyView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.GroupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Picking a group puts it as JSON under "data" in the fragment result.
 */
public final class GroupChooserFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Built with the fragment rather than in onViewCreated, so its data survives when the view is
     * destroyed and rebuilt.
     */
    private GroupChooserFragment.GroupAdapter adapter = new GroupChooserFragment.GroupAdapter();
    private HashMap viewCache;
    @BindView(R.id.list_view) public RecyclerView mRecyclerView;


    @Override
    public final View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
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
     * Does nothing when no GroupInfo comes back for position. Otherwise the group becomes the
     * fragment result, and onBackPressed is then called on _mActivity.
     */
    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> itemAdapter, View view, int position) {
        GroupInfo info = (GroupInfo)this.adapter.getItem(position);
        if (info != null) {
            Bundle bundle = new Bundle();
            // The whole GroupInfo is turned into JSON, so the receiver has to parse it back into
            // the same type.
            bundle.putString("data", GsonUtils.Companion.toJson(info));
            this.setFragmentResult(ISupportFragment.RESULT_OK, bundle);
            this._mActivity.onBackPressed();
        }
    }

    @Override
    public final void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public final void onSupportVisible() {
        super.onSupportVisible();
        List<GroupInfo> list = this.adapter.getData();
        // A null list also counts as not empty, so no request goes out. An empty result from the
        // server leaves the list empty, so the groups are requested again each time the fragment
        // becomes visible.
        boolean empty = list != null && list.isEmpty();
        if (empty) {
            this.sendRequest(RetrofitClient.createService(CommunityApi.class).getMyTeams(), 1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so the root element's layout_ attributes have no parent to
        // build layout params from.
        return layoutInflater.inflate(R.layout.group_chooser_layout, null);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public final void onSuccess(int requestId, Object object, Map<String, ? extends Object> map) {
        // The request id is not checked, so every success is handled as the group list, and
        // anything that is not a List sets null data.
        super.onSuccess(requestId, object, map);
        List list = object instanceof List ? (List)object : null;
        this.adapter.setNewData(list);
        Context context = this.getContext();
        if (context == null) {
            // Thrown when the fragment is no longer attached, after the new data has already been
            // set.
            throw new NullPointerException();
        }
        // A new empty view is built on every success. Its button starts a new FoundGroupFragment.
        CommonEmptyView emptyView = new CommonEmptyView(context, null, 6, (byte) 0);
        emptyView.setHintAndButton(R.string.no_joined_group_hint, R.string.discover_group, () -> {
            this.start(new FoundGroupFragment());
            return Unit.INSTANCE;
        });
        // The adapter shows this view in place of rows when its data is empty.
        this.adapter.setEmptyView(emptyView);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        LinearLayoutManager manager = new LinearLayoutManager(this.getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mRecyclerView.setLayoutManager(manager);
        // Turns off nested scrolling, so the list does not pass scroll events to an enclosing
        // scrolling parent.
        this.mRecyclerView.setNestedScrollingEnabled(false);
        this.mRecyclerView.setAdapter(this.adapter);
        GroupChooserFragment.GroupAdapter groupAdapter = this.adapter;
        // Ties the adapter to this RecyclerView, and the load-more call below works on the
        // RecyclerView bound here.
        groupAdapter.bindToRecyclerView(this.mRecyclerView);
        // Turns load-more off when the first page does not fill the screen.
        this.adapter.disableLoadMoreIfNotFullPage();
        // Clicks reach onItemClick above through this fragment, which implements the listener.
        this.adapter.setOnItemClickListener(this);
    }

    /**
     * An inner class rather than a static one, so convert can pass the fragment to Glide and each
     * image load follows the fragment's lifecycle.
     */
    public final class GroupAdapter
    extends BaseQuickAdapter {
        public GroupAdapter() {
            super(R.layout.group_item_layout);
        }

        @Override
        public final void convert(BaseViewHolder helper, Object object) {
            // Every item is cast to GroupInfo, so the list set in onSuccess must hold only
            // GroupInfo objects.
            GroupInfo info = (GroupInfo)object;
            helper.setText(R.id.title, info.getDisplayName());
            ImageView icon = (ImageView)helper.getView(R.id.icon);
            // The icon value is passed to Glide as it is, and the loaded image is cut to the
            // rounded corners below.
            RequestBuilder<Drawable> request = Glide.with(GroupChooserFragment.this).load(info.getIcon());
            // 3 dp in pixels, e.g. 9 px at density 3.0. The value is passed to RoundedCorners.
            int radius = ScreenUtils.dpToPx(3.0f);
            request.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(icon);
        }
    }

}
