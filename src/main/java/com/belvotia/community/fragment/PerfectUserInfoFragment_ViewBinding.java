/*
 * Binds the profile-completion screen: the avatar image becomes mAvatarView and calls onPickAvatar
 * when tapped, and btn_done calls onPerfectUserInfo. Both click views are also kept in this
 * binding's own fields.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class PerfectUserInfoFragment_ViewBinding implements Unbinder {
  private PerfectUserInfoFragment target;
  
  private View avatarView;
  
  private View doneButton;
  
  public PerfectUserInfoFragment_ViewBinding(final PerfectUserInfoFragment t, View source) {
    this.target = t;
    
    // The view is found once, then castView types it as an ImageView for the field, while the same
    // view receives the click listener.
    View view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarView' and method 'onPickAvatar'");
    t.mAvatarView = Utils.castView(view, R.id.iv_avatar, "field 'mAvatarView'", ImageView.class);
    this.avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.onPickAvatar();
        }
      });
    // Bound only to a method, so the fragment gets no field for the done button.
    this.doneButton = Utils.findRequiredView(source, R.id.btn_done, "method 'onPerfectUserInfo'");
    this.doneButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.onPerfectUserInfo();
        }
      });
  }

  @Override
  public void unbind() {
    // Only the fragment reference is dropped here; mAvatarView keeps its value and both listeners
    // stay attached.
    this.target = null;
  }
}
