/*
 * Connects a chat detail fragment to its inflated layout. The constructor looks up four required
 * views, stores them on the fragment and sends send-button clicks to the fragment's sendMessage.
 * unbind drops those references. It must run once, after the layout exists and before the fields
 * are used.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class ChatDetailFragment_ViewBinding implements Unbinder {
  private ChatDetailFragment target;

  private View viewBtnSend;

  public ChatDetailFragment_ViewBinding(final ChatDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mInputView = Utils.findRequiredViewAsType(source, R.id.input, "field 'mInputView'", EditText.class);
    // One lookup of btn_send serves both the field and the click handler, so if the view is
    // missing it fails here with a message that names both.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'mSendBtn' and method 'sendMessage'");
    target.mSendBtn = Utils.castView(view, R.id.btn_send, "field 'mSendBtn'", Button.class);
    viewBtnSend = view;
    // The debouncing listener drops clicks that arrive too close together, so a fast double tap
    // does not call sendMessage twice.
    viewBtnSend.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.sendMessage();
      }
    });
  }

  @Override
  public void unbind() {
    ChatDetailFragment target = this.target;
    // After the first unbind, target is null, so any later call returns at once.
    if (target == null) {
      return;
    }
    this.target = null;
    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mInputView = null;
    target.mSendBtn = null;
  }
}
