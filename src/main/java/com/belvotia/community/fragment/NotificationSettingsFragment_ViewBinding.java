/*
 * Assigns the notification settings screen's container and six SwitchView toggles to
 * NotificationSettingsFragment's fields, with no click listeners bound here. unbind drops the
 * fragment reference and then nulls all seven fields, and a second call returns early.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;
import com.belvotia.community.view.SwitchView;

public final class NotificationSettingsFragment_ViewBinding implements Unbinder {
  private NotificationSettingsFragment target;
  
  public NotificationSettingsFragment_ViewBinding(NotificationSettingsFragment t, View source) {
    this.target = t;
    
    // Each lookup checks both that the id exists and that the view has the named class, and stops
    // binding with an error naming the field otherwise.
    t.mSubSettingsContainer = Utils.findRequiredViewAsType(source, R.id.sub_settings_container, "field 'mSubSettingsContainer'", LinearLayout.class);
    // switch_receive_msg is stored as mSwitchPush; the other switches use ids that match their
    // field names more closely.
    t.mSwitchPush = Utils.findRequiredViewAsType(source, R.id.switch_receive_msg, "field 'mSwitchPush'", SwitchView.class);
    t.mSwitchPushLike = Utils.findRequiredViewAsType(source, R.id.switch_push_like, "field 'mSwitchPushLike'", SwitchView.class);
    t.mSwitchPushComment = Utils.findRequiredViewAsType(source, R.id.switch_push_comment, "field 'mSwitchPushComment'", SwitchView.class);
    t.mSwitchShowDetail = Utils.findRequiredViewAsType(source, R.id.switch_show_detail, "field 'mSwitchShowDetail'", SwitchView.class);
    t.mSwitchSound = Utils.findRequiredViewAsType(source, R.id.switch_push_sound, "field 'mSwitchSound'", SwitchView.class);
    t.mSwitchVibrate = Utils.findRequiredViewAsType(source, R.id.switch_push_vibrate, "field 'mSwitchVibrate'", SwitchView.class);
  }

  @Override
  public void unbind() {
    NotificationSettingsFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mSubSettingsContainer = null;
    target.mSwitchPush = null;
    target.mSwitchPushLike = null;
    target.mSwitchPushComment = null;
    target.mSwitchShowDetail = null;
    target.mSwitchSound = null;
    target.mSwitchVibrate = null;
  }
}
