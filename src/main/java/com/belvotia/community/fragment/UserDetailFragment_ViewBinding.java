/*
 * Binds the user profile screen: the ViewPager, title, app bar, and the karma and days value
 * labels become fields, and the back icon calls back() when tapped without becoming a fragment
 * field. Unlike the other bindings in these files, unbind also removes the back icon's listener
 * and drops the view.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.belvotia.community.R;

public final class UserDetailFragment_ViewBinding implements Unbinder {
  private UserDetailFragment target;
  
  private View backView;
  
  public UserDetailFragment_ViewBinding(final UserDetailFragment t, View source) {
    this.target = t;
    
    t.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    t.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    t.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    // tv_karma_value and tv_days_value are the number labels, stored as mKarmaView and
    // mEnrollDaysView.
    t.mKarmaView = Utils.findRequiredViewAsType(source, R.id.tv_karma_value, "field 'mKarmaView'", TextView.class);
    t.mEnrollDaysView = Utils.findRequiredViewAsType(source, R.id.tv_days_value, "field 'mEnrollDaysView'", TextView.class);
    // Bound only to a method, so the view is held in backView rather than on the fragment.
    View view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    this.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.back();
        }
      });
  }

  @Override
  public void unbind() {
    UserDetailFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mViewPager = null;
    target.mTitleView = null;
    target.mAppBar = null;
    target.mKarmaView = null;
    target.mEnrollDaysView = null;
    // This runs after the null-target guard, so a second unbind returns before it would touch
    // backView, which is then null.
    backView.setOnClickListener(null);
    backView = null;
  }
}
