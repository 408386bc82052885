/*
 * Binds the group list field of a GroupHomeFragment and makes taps on the all-group container call
 * onClickAllGroup. unbind reverses both.
 */
package com.belvotia.community.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class GroupHomeFragment_ViewBinding implements Unbinder {

  private GroupHomeFragment target;

  private View allGroupContainerView;

  public GroupHomeFragment_ViewBinding(final GroupHomeFragment homeFragment, View view) {
    target = homeFragment;
    homeFragment.mRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.recycler_view,
        "field 'mRecyclerView'", RecyclerView.class);
    // The view parameter is reused here. From this line on it holds the container, not the root.
    view = Utils.findRequiredView(view, R.id.all_group_container,
        "method 'onClickAllGroup'");
    allGroupContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        homeFragment.onClickAllGroup();
      }
    });
  }

  @Override
  public void unbind() {
    GroupHomeFragment target = this.target;
    if (target == null) {
      return;
    }
    // Cleared before anything else, so a repeated unbind returns early instead of touching the
    // container field that was set to null.
    this.target = null;
    target.mRecyclerView = null;
    allGroupContainerView.setOnClickListener(null);
    allGroupContainerView = null;
  }
}
