/*
 * Binds the sub-category strip RecyclerView of a GroupSubCategoryListFragment to its field by id,
 * and unbind clears that field only once.
 */
package com.belvotia.community.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class GroupSubCategoryListFragment_ViewBinding implements Unbinder {

  private GroupSubCategoryListFragment target;

  public GroupSubCategoryListFragment_ViewBinding(final GroupSubCategoryListFragment fragment,
      View view) {
    target = fragment;
    fragment.mCategoryRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.rv_category,
        "field 'mCategoryRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GroupSubCategoryListFragment target = this.target;
    if (target == null) {
      return;
    }
    // Cleared first, so a second unbind returns at the check above.
    this.target = null;
    target.mCategoryRecyclerView = null;
  }
}
