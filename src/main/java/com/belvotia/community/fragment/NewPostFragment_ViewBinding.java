/*
 * Connects the post editor's layout to NewPostFragment: it assigns eight view fields and attaches
 * click listeners to three views. Taps on iv_edit and on iv_image both call modifyImage, and taps
 * on choose_group_container call onChooseGroup. The clickable views are also kept in this
 * binding's own fields. unbind nulls the fragment's view fields but leaves those three listeners
 * attached and the views still held here.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;
import com.belvotia.community.view.PostQuoteView;
import com.belvotia.community.view.VideoPlayerView;

public final class NewPostFragment_ViewBinding implements Unbinder {
  private NewPostFragment target;
  private View editView;
  private View imageView;
  private View chooseGroupView;
  
  public NewPostFragment_ViewBinding(final NewPostFragment t, View source) {
    this.target = t;
    
    t.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    t.mChooseGroupTextView = Utils.findRequiredViewAsType(source, R.id.tv_choose_group, "field 'mChooseGroupTextView'", TextView.class);
    t.mContentEditView = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mContentEditView'", EditText.class);
    // The chained assignment stores the same view both on the fragment and here; its description
    // names the field and the method because the view serves both.
    this.editView = t.mEditView = Utils.findRequiredView(source, R.id.iv_edit, "field 'mEditView' and method 'modifyImage'");
    // DebouncingOnClickListener ignores quick repeat taps, so a double tap does not start
    // modifyImage twice.
    this.editView.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.modifyImage();
        }
      });
    // The view is found as a plain View, then castView checks that it is an ImageView for the
    // field, while the uncast view receives the listener.
    View view = Utils.findRequiredView(source, R.id.iv_image, "field 'mImageView' and method 'modifyImage'");
    t.mImageView = Utils.castView(view, R.id.iv_image, "field 'mImageView'", ImageView.class);
    this.imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.modifyImage();
        }
      });
    t.mImageContainer = Utils.findRequiredView(source, R.id.image_container, "field 'mImageContainer'");
    t.mQuoteView = Utils.findRequiredViewAsType(source, R.id.link_container, "field 'mQuoteView'", PostQuoteView.class);
    t.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoView'", VideoPlayerView.class);
    // Only a method is bound to this id, so the fragment gets no field for it.
    this.chooseGroupView = Utils.findRequiredView(source, R.id.choose_group_container, "method 'onChooseGroup'");
    this.chooseGroupView.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.onChooseGroup();
        }
      });
  }

  @Override
  public void unbind() {
    NewPostFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mTitleBar = null;
    target.mChooseGroupTextView = null;
    target.mContentEditView = null;
    target.mEditView = null;
    target.mImageView = null;
    target.mImageContainer = null;
    target.mQuoteView = null;
    target.mVideoView = null;
  }
}
