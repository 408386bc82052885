/*
 * Paged list of one group's posts, built on BasePostListFragment. onViewCreated reads the group id
 * from the "id" argument and requests page 1. The base class then calls createRequest for each
 * page, which asks the team-posts endpoint for that group and page. An empty list shows a
 * group-posts hint, display type 1 is reported to the base class, and looked-up views are cached
 * until the view is destroyed.
 */
package com.belvotia.community.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.view.EmptyTextView;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;

/**
 * <p>
 *   小组帖子列表
 * </p>
 */
public final class GroupPostListFragment extends BasePostListFragment {
  private String groupId;
  /**
   * Lazily created id-to-view cache; clearViewCache empties it when the view is destroyed.
   */
  private HashMap viewCache;

  /**
   * <p>
   *   按 id 查找视图并缓存
   * </p>
   * @param id 视图 id
   * @return 找到的视图，没有根视图时为 null
   */
  @Override
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // A stored null counts as a miss, so an id that was not found is searched again on the next
    // call.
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
   * <p>
   *   显示空列表提示
   * </p>
   */
  @Override
  public void onLoadStateChanged(boolean isEmpty, boolean isLoadingMore) {
    super.onLoadStateChanged(isEmpty, isLoadingMore);
    Context context = this.getContext();
    // A detached fragment has no context; this throws NullPointerException instead of building the
    // hint.
    if (context == null) {
      Intrinsics.throwNpe();
    }

    // A new empty view is created and set on each load-state change.
    EmptyTextView emptyView = new EmptyTextView(context, null, 6, (byte)0);
    emptyView.setHint(R.string.empty_group_post_list);
    this.adapter.setEmptyView(emptyView);
  }

  /**
   * <p>
   *   根据取得的pageNum获取网络中的数据
   * </p>
   */
  @Override
  public Call<? extends Object> createRequest(int page) {
    // groupId is null when no arguments were given and is passed unchanged; page comes from the
    // base class's paging.
    return RetrofitClient.INSTANCE.createService(CommunityApi.class).getTeamPosts(this.groupId, page);
  }

  /**
   * <p>
   *   清空视图缓存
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
   *   返回列表模式。
   * </p>
   * @return 1
   */
  @Override
  public int getDisplayType() {
    return 1;
  }

  /**
   * <p>
   *   销毁视图时清空视图缓存
   * </p>
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  /**
   * <p>
   *   读取参数中的小组 id，并加载第一页
   * </p>
   * @param view 创建好的视图
   * @param savedInstanceState 保存的状态
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle arguments = this.getArguments();
    // groupId must be set before requestPage, because requestPage calls createRequest, which reads
    // it.
    this.groupId = arguments != null ? arguments.getString("id") : null;
    super.requestPage(1);
  }
}
