/*
 * Fills in GroupItemView's icon, title and favorite views from its own inflated layout. It fails
 * fast when any of the three required ids is missing.
 */
package com.belvotia.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class GroupItemView_ViewBinding implements Unbinder {
  private GroupItemView target;

  public GroupItemView_ViewBinding(GroupItemView target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.favorView = Utils.findRequiredViewAsType(source, R.id.iv_favor, "field 'favorView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Only the target reference is dropped. The three view fields stay set on GroupItemView, and
    // no listeners are attached here that would need removing.
    this.target = null;
  }

}
