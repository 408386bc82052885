/*
 * Binds the views of a GroupDetailFragment's layout to its fields and wires four tappable views to
 * its handler methods. unbind undoes all of it. The constructor finds each view by id in the given
 * root view, and ButterKnife's required-view lookup throws with the quoted description when an id
 * is missing. The clicked views are kept in fields so unbind can detach their listeners. unbind
 * does work only on its first call, because it clears target.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.belvotia.community.R;

public final class GroupDetailFragment_ViewBinding implements Unbinder {

  /**
   * The fragment being bound. It becomes null after unbind, which makes later unbind calls return
   * early.
   */
  private GroupDetailFragment target;

  /**
   * These four views are held only so unbind can remove their click listeners. mQuitGroupIcon and
   * mActionBtn are also stored on the fragment, while the back and more views are not.
   */
  private View quitGroupIconView;

  private View actionBtnView;

  private View backView;

  private View moreView;

  public GroupDetailFragment_ViewBinding(final GroupDetailFragment detailFragment, View rootView) {
    this.target = detailFragment;
    detailFragment.mViewPager = (ViewPager) Utils.findRequiredViewAsType(rootView, R.id.view_pager, "field 'mViewPager'",
        ViewPager.class);
    detailFragment.mTitleView = (TextView) Utils.findRequiredViewAsType(rootView, R.id.title, "field 'mTitleView'",
        TextView.class);
    detailFragment.mAppBar = (AppBarLayout) Utils.findRequiredViewAsType(rootView, R.id.appbar, "field 'mAppBar'",
        AppBarLayout.class);
    // Looked up as a plain View and then cast, because the same view both fills a field and gets a
    // click listener.
    View view = Utils.findRequiredView(rootView, R.id.iv_joined_icon,
        "field 'mQuitGroupIcon' and method 'quitGroupClicked'");
    detailFragment.mQuitGroupIcon = (ImageView) Utils.castView(view, R.id.iv_joined_icon,
        "field 'mQuitGroupIcon'", ImageView.class);
    quitGroupIconView = view;
    // DebouncingOnClickListener ignores a click that comes right after another one, so a quick
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        detailFragment.quitGroupClicked();
      }
    });
    view = Utils.findRequiredView(rootView, R.id.btn_action,
        "field 'mActionBtn' and method 'actonBtnClicked'");
    detailFragment.mActionBtn = (Button) Utils.castView(view, R.id.btn_action,
        "field 'mActionBtn'", Button.class);
    actionBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        detailFragment.actonBtnClicked();
      }
    });
    // The back and more views only trigger methods and have no field on the fragment.
    view = Utils.findRequiredView(rootView, R.id.iv_back,
        "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        detailFragment.back();
      }
    });
    view = Utils.findRequiredView(rootView, R.id.iv_more,
        "method 'showOptionDialog'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        detailFragment.showOptionDialog();
      }
    });
  }

  @Override
  public void unbind() {
    GroupDetailFragment target = this.target;
    if (target == null) {
      return;
    }
    // Cleared before anything else, so a second unbind returns at the check above instead of
    // calling setOnClickListener on views already set to null.
    this.target = null;
    target.mViewPager = null;
    target.mTitleView = null;
    target.mAppBar = null;
    target.mQuitGroupIcon = null;
    target.mActionBtn = null;
    // Each listener holds the fragment, so removing it stops the view from calling into the
    // fragment after unbind.
    quitGroupIconView.setOnClickListener(null);
    quitGroupIconView = null;
    actionBtnView.setOnClickListener(null);
    actionBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
