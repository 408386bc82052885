/*
 * Lists the groups of a parent category, with a horizontal strip of its sub-categories above the
 * list that chooses which groups are shown. onViewCreated reads parent_id and requests the
 * sub-categories with code 1. onSuccess fills the strip and appends one extra entry whose id is
 * parentId. If no sub-categories come back, that entry is selected, page 1 is requested and the
 * strip is hidden. Otherwise the first strip row is clicked after layout, which selects it and
 * loads its groups. createRequest, called by the base list class, asks for the groups of
 * selectedCategory.
 */
package com.belvotia.community.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvotia.base.BaseListFragment;
import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.base.util.LoadMoreState;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.GroupCategory;
import com.belvotia.community.model.GroupInfo;
import com.belvotia.community.utils.FragmentLauncher;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public final class GroupSubCategoryListFragment extends BaseListFragment {

    /**
     * Holds no state. The static getInstance is the factory used to create the fragment.
     */
    public static final Companion Companion = new Companion((byte) 0);

    /**
     * The category whose groups are listed. It stays null until a strip item is chosen, and
     * createRequest then sends a null id.
     */
    private GroupCategory selectedCategory;

    /**
     * Taken from the parent_id argument and stays null when there are no arguments. It is sent to
     * the sub-category request and used as the id of the extra strip entry.
     */
    private String parentId;

    /**
     * Adapter for the sub-category strip, separate from the group list that the base class
     * manages.
     */
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();

    private HashMap viewCache;

    @BindView(R.id.rv_category)
    public RecyclerView mCategoryRecyclerView;

    public final class CategoryAdapter extends BaseQuickAdapter {
        public CategoryAdapter() {
            super(R.layout.group_sub_category_item_layout);
        }

        @Override
        public final void convert(BaseViewHolder helper, Object item) {
            GroupCategory category = (GroupCategory) item;
            if (category == null) {
                return;
            }
            helper.setText(R.id.title, category.getDisplayName());

            String id = category.getId();
            GroupCategory selectedCategory = GroupSubCategoryListFragment.this.selectedCategory;
            boolean selected;

            if (selectedCategory != null) {
                selected = TextUtils.equals(id, selectedCategory.getId());
            } else {
                // With no selection, only a row whose id is null counts as selected.
                selected = TextUtils.equals(id, null);
            }
            View itemView = helper.itemView;
            itemView.setSelected(selected);
            // Selected items get the selected drawable. Others get a plain white background.
            if (selected) {
                FragmentActivity fragmentActivity = GroupSubCategoryListFragment.this.getActivity();
                Drawable drawable = ContextCompat.getDrawable(fragmentActivity, R.drawable.bg_group_sub_category_selected);
                itemView.setBackground(drawable);
                return;
            }
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    /**
     * The groups of the sub-categories of parentId; the id goes in the "parent_id" argument.
     */
    public static GroupSubCategoryListFragment getInstance(String parentId) {
        GroupSubCategoryListFragment fragment = new GroupSubCategoryListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("parent_id", parentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onItemClick(View view, int position, Object object) {
        GroupInfo groupInfo = (GroupInfo) object;
        super.onItemClick(view, position, groupInfo);
        Bundle bundle = new Bundle();
        bundle.putString("id", groupInfo.getId());
        FragmentActivity activity = this.getActivity();
        FragmentLauncher.launchFragment(activity, GroupDetailFragment.class, bundle);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object item) {
        GroupInfo groupInfo = (GroupInfo) item;
        helper.setText(R.id.title, groupInfo.getDisplayName());

        ImageView imgV = (ImageView) helper.getView(R.id.icon);
        RequestManager glide = Glide.with(this);
        String icon = groupInfo.getIcon();
        glide.load(icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.INSTANCE
                .dpToPx(3.0F)))).into(imgV);
        boolean joined = groupInfo.getJoined();
        View view = helper.getView(R.id.iv_joined);
        int visible;
        if (joined) {
            visible = View.VISIBLE;
        } else {
            // INVISIBLE, so the joined mark keeps its space when the group is not joined.
            visible = View.INVISIBLE;
        }
        view.setVisibility(visible);
    }

    @Override
    public final void onConfigure(LoadMoreState loadMoreState) {
        super.onConfigure(loadMoreState);
        // Set after super.onConfigure, so this value replaces any value the base class set.
        loadMoreState.loadMoreEnd = true;
    }

    @Override
    public final Call<? extends Object> createRequest(int page) {
        return RetrofitClient.createService(CommunityApi.class)
                .getCategoryTeams(this.selectedCategory != null
                        ? this.selectedCategory.getId() : null, page);
    }

    @Override
    public final View findViewCached(int n) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View) viewCache.get(n);
        if (v == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            v = rootView.findViewById(n);
            viewCache.put(n, v);
        }
        return v;
    }

    @Override
    public final void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public final int recyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public final int getItemLayoutId() {
        return R.layout.group_item_layout;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_sub_category_list_layout, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public final void onSuccess(int requestCode, Object response, Map headers) {
        super.onSuccess(requestCode, response, headers);
        // Only code 1, the sub-category request sent from onViewCreated, is handled here. Other
        // codes are left to the base class call above.
        if (requestCode == 1) {
            // If response it is a list then return the result of list or return null
            List list = (response instanceof List) ? (List) response : null;
            Collection subList = list;
            // To check if it is empty
            boolean isEmpty = subList == null || subList.isEmpty();
            // The extra entry is appended after the reply's items, so the strip is never empty.
            // For example, two sub-categories give three rows, with the extra entry at position 2.
            this.categoryAdapter.setNewData(list);
            GroupCategory groupCategory = new GroupCategory(this.parentId, "全部", "0");
            this.categoryAdapter.addData(groupCategory);

            // No sub-categories: the extra entry is selected directly, its first page is loaded,
            // and the strip is hidden because it would hold only that one entry.
            if (isEmpty) {
                this.selectedCategory = groupCategory;
                super.requestPage(1);
                this.mCategoryRecyclerView.setVisibility(View.GONE);
                return;
            }
            this.mCategoryRecyclerView.setVisibility(View.VISIBLE);
            // Posted so it runs after the strip has laid out its rows. Before that there is no
            // view holder for position 0. Clicking the row goes through the strip's click
            // listener, which selects it and loads page 1.
            this.mCategoryRecyclerView.post(new Runnable() {

                public final void run() {
                    RecyclerView.ViewHolder holder = GroupSubCategoryListFragment.this.mCategoryRecyclerView.findViewHolderForAdapterPosition(0);
                    // The holder is null if position 0 is not laid out. In that case nothing is
                    // selected and no page is requested.
                    if (holder != null) {
                        View itemView = holder.itemView;
                        if (itemView != null) {
                            itemView.performClick();
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Categories scroll horizontally
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mCategoryRecyclerView.setLayoutManager(layoutManager);
        categoryAdapter.bindToRecyclerView(mCategoryRecyclerView);

        // On each tap every row is redrawn, so the old selection loses its highlight, and the list
        // reloads from page 1.
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View childView, int position) {
                Object item = adapter.getItem(position);
                // An item that is not a GroupCategory leaves selectedCategory null.
                selectedCategory = (GroupCategory) (!(item instanceof GroupCategory) ? null : item);
                categoryAdapter.notifyDataSetChanged();
                requestPage(1);
            }
        });


        // Read before the request below, which sends parentId.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String id = arguments.getString("parent_id");
            this.parentId = id;
        }

        Call<BaseHttpBody<List<GroupCategory>>> call = RetrofitClient.createService(CommunityApi.class)
                .getSubCategories(parentId);
        // Code 1 sends the reply to the matching branch in onSuccess.
        sendRequest(call, 1);
    }
}
