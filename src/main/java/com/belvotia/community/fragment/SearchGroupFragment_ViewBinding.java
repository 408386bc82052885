/*
 * Links a search-group fragment to its layout. The constructor stores the required search field on
 * the fragment and sends cancel-button clicks to onCancelBtnClicked. unbind clears the field and
 * detaches the listener, and only the first call has any effect.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class SearchGroupFragment_ViewBinding implements Unbinder {
  private SearchGroupFragment target;

  private View viewBtnCancel;

  public SearchGroupFragment_ViewBinding(final SearchGroupFragment target, View source) {
    this.target = target;

    View view;
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    // btn_cancel is needed only for its click, so it is kept in viewBtnCancel and not on the
    // fragment. That lets unbind reach it later.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelBtnClicked'");
    viewBtnCancel = view;
    viewBtnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onCancelBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SearchGroupFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mSearchEditText = null;
    // Detaching the listener breaks the link from the view back to the fragment held by the
    // anonymous class.
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
