/*
 * Paged list of articles that belong to one owner, either a group or a user, chosen by the "type"
 * argument. onViewCreated reads the "id" and "type" arguments into ownerId and listType and
 * requests page 1. The base list class then calls createRequest for each page, which picks the
 * group endpoint for type 2 and the user endpoint for type 1. convert fills each row with the
 * title, the relative modified time and a rounded image, and a tap opens the article detail
 * screen. Views looked up by id are cached in a map that is cleared on view destruction.
 */
package com.belvotia.community.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvotia.base.BaseListFragment;
import com.belvotia.base.util.DateUtils;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.LoadMoreState;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.base.view.EmptyTextView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.ArticleDetail;
import com.belvotia.community.utils.FragmentLauncher;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;

/**
 * 用户或者小组文章列表
 */
public final class GroupArticleListFragment extends BaseListFragment {
    /**
     * Created in the static initializer; Companion itself declares only constructors.
     */
    public static final GroupArticleListFragment.Companion companion;
    /**
     * Owner id from the "id" argument, passed unchanged to whichever endpoint is chosen; null when
     * there are no arguments.
     */
    private String ownerId;
    /**
     * Set from the "type" argument in onViewCreated. Only 1 and 2 are accepted by createRequest.
     */
    private Integer listType;
    /**
     * Lazily created id-to-view cache used by findViewCached and emptied by clearViewCache.
     */
    private HashMap viewCache;


    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor with an ignored byte, used by the static initializer because the
         * no-argument constructor is private.
         */
        public Companion(byte ignored) {
            this();
        }
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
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
     *   点击条目时传递文章 id，启动文章详情页
     * </p>
     * @param view 当前item的视图对象
     * @param mdata 被点击的文章
     */
    @Override
    public void onItemClick(View view, int position, Object mdata) {
        final ArticleDetail data = (ArticleDetail) mdata;
        Bundle bundle = new Bundle();
        // The detail fragment receives the clicked article's id under the "id" key.
        bundle.putString("id", data.getId());
        FragmentLauncher.launchFragment(this.getActivity(), ArticleDetailFragment.class, bundle);
    }

    /**
     * <p>
     *   将当前数据,适配到当前界面
     * </p>
     * @param helper 适配器
     * @param mdata 当前条目的文章
     */
    @Override
    public void convert(BaseViewHolder helper, Object mdata) {
        //获取到当前用户或者小组下发布的文章
        final ArticleDetail item = (ArticleDetail) mdata;
        helper.setText(R.id.tv_title, item.getTitle());
        // The relative form of the modified time fills the format argument of the last_update_time
        // string.
        String s = this.getString(R.string.last_update_time, DateUtils.INSTANCE.formatRelativeTime(item.getModifyTime()));
        helper.setText(R.id.iv_time, s);
        //获取到图片控件
        ImageView view = (ImageView) helper.getView(R.id.icon);
        // A 3dp corner radius is converted to pixels for the current screen density before
        // rounding the image.
        Glide.with(this).load(item.getImage()).apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(3.0F)))).into(view);
    }

    @Override
    public void onConfigure(LoadMoreState config) {
        super.onConfigure(config);
        // The base class configures the load state first; only the end-of-list tip is replaced
        // here.
        String tips = KeyValueStore.getContext().getString(R.string.article_load_end_tips);
        config.loadMoreEndTips = tips;
    }

    @Override
    public void onLoadStateChanged(boolean isEmpty, boolean isLoadingMore) {
        super.onLoadStateChanged(isEmpty, isLoadingMore);
        Context context = this.getContext();
        // getContext is null when the fragment is detached; in that case this throws
        // NullPointerException rather than building the empty view.
        if (context == null) {
            Intrinsics.throwNpe();
        }
        // A fresh empty view is built and set on the adapter on every load-state change.
        EmptyTextView emptyView = new EmptyTextView(context, null, 6, (byte) 0);
        emptyView.setHint(R.string.empty_group_article_list);
        adapter.setEmptyView(emptyView);
    }

    @Override
    public Call<? extends Object> createRequest(int page) {
        Integer type = this.listType;
        // Example: with type 2, ownerId "g1" and page 3, this calls getArticleList("g1", 3); type
        // 1 calls getUserArticles instead; null, 0 or any other value throws.
        if (type != null && type == 2) {
            return RetrofitClient.INSTANCE.createService(CommunityApi.class).getArticleList(this.ownerId, page);
        } else if (type != null && type == 1) {
            return RetrofitClient.INSTANCE.createService(CommunityApi.class).getUserArticles(this.ownerId, page);
        } else {
            throw new RuntimeException("unknown type " + this.listType);
        }
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public int recyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.group_article_list_item;
    }

    /**
     * <p>
     * 创建 GroupArticleListFragment 类视图
     * </p>
     *
     * @param inflater 布局加载器
     * @param container 父容器
     * @param savedInstanceState 保存的状态
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null parent, so the container's layout params are not applied to the inflated root.
        View view = inflater.inflate(R.layout.group_article_list_layout, (ViewGroup) null);
        return view;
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
     * 读取参数中的 id 与列表类型，并加载第一页
     * </p>
     *
     * @param view  创建好的视图
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = this.getArguments();
        // ownerId stays null when the fragment was created without arguments.
        this.ownerId = arguments != null ? arguments.getString("id") : null;
        Bundle typeArguments = this.getArguments();
        // When the arguments have no "type", getInt returns 0, so createRequest will throw on the
        // first load.
        this.listType = typeArguments != null ? Integer.valueOf(typeArguments.getInt("type")) : null;
        // Must run after ownerId and listType are set, because requestPage calls createRequest.
        super.requestPage(1);
    }

    static {
        // Runs once when the class loads, before any instance exists.
        companion = new GroupArticleListFragment.Companion((byte) 0);
    }
}
