/*
 * Binds the link-sharing screen: the clipboard row becomes mClipView and calls pasteClipText when
 * tapped, and the clipboard text, link input and title bar are plain fields. unbind clears the
 * four fragment fields and leaves the clipboard row's listener attached.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class ShareLinkFragment_ViewBinding implements Unbinder {
  private ShareLinkFragment target;
  
  private View clipView;
  
  public ShareLinkFragment_ViewBinding(final ShareLinkFragment t, View source) {
    this.target = t;
    
    // The row is found as a plain View, so no cast is needed, and the chained assignment stores
    // the same view on the fragment and in clipView.
    this.clipView = t.mClipView = Utils.findRequiredView(source, R.id.ll_clip_content, "field 'mClipView' and method 'pasteClipText'");
    // The debounced listener keeps a quick double tap from pasting twice.
    this.clipView.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.pasteClipText();
        }
      });
    t.mClipTextView = Utils.findRequiredViewAsType(source, R.id.tv_clipboard, "field 'mClipTextView'", TextView.class);
    t.mLinkEditText = Utils.findRequiredViewAsType(source, R.id.et_link, "field 'mLinkEditText'", EditText.class);
    t.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
  }

  @Override
  public void unbind() {
    ShareLinkFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mClipView = null;
    target.mClipTextView = null;
    target.mLinkEditText = null;
    target.mTitleBar = null;
  }
}
