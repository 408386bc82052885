/*
 * Binds the reply list screen: the title bar is a plain field, and the input view is both the
 * field mInputView and the tap target that calls writeComment. unbind nulls both fields and
 * returns early if it has already run.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class SubCommentListFragment_ViewBinding implements Unbinder {
  private SubCommentListFragment target;
  
  private View inputView;
  
  public SubCommentListFragment_ViewBinding(final SubCommentListFragment t, View source) {
    this.target = t;
    
    t.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    // The view is found once, cast to TextView for the field, and the same view is stored in
    // inputView and given the listener.
    View view = Utils.findRequiredView(source, R.id.input, "field 'mInputView' and method 'writeComment'");
    t.mInputView = Utils.castView(view, R.id.input, "field 'mInputView'", TextView.class);
    this.inputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.writeComment();
        }
      });
  }

  @Override
  public void unbind() {
    SubCommentListFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mTitleBar = null;
    target.mInputView = null;
  }
}
