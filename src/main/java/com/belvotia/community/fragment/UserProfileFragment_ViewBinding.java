/*
 * Butter Knife binding for UserProfileFragment. The constructor finds each required view under the
 * source root, casts three of them into the fragment's fields, and attaches debounced click
 * listeners that call the fragment's handlers. Eight clickable views are kept in fields alongside
 * the target. unbind clears the target reference and the fragment's three bound view fields. A
 * second call returns immediately because the target is already null.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;
import com.belvotia.community.view.SettingItemView;

public final class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private UserProfileFragment target;

  private View viewPostCount;

  private View viewArticleCount;

  private View viewUserName;

  private View viewUserProfile;

  private View viewGroupCount;

  private View viewAutoPlaySetting;

  private View viewSettingAbout;

  private View viewNotificationSetting;

  /**
   * <p>
   *   绑定 UserProfileFragment 的视图字段与点击事件
   * </p>
   * @param target 要绑定的 Fragment
   * @param source 根视图
   */
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error that findRequiredView raises when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.tv_user_name, "field 'mUserNameView' and method 'goUserInfoSettings'");
    target.mUserNameView = Utils.castView(view, R.id.tv_user_name, "field 'mUserNameView'", TextView.class);
    viewUserName = view;
    // The debouncing listener ignores a click that follows another in quick succession, so a
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goUserInfoSettings();
      }
    });
    // The name and the avatar both lead to goUserInfoSettings.
    view = Utils.findRequiredView(source, R.id.img_profile, "field 'mUserProfile' and method 'goUserInfoSettings'");
    target.mUserProfile = Utils.castView(view, R.id.img_profile, "field 'mUserProfile'", ImageView.class);
    viewUserProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goUserInfoSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_autoplay, "field 'mAutoPlayVideoSettingView' and method 'showAutoPlayVideoSetting'");
    target.mAutoPlayVideoSettingView = Utils.castView(view, R.id.settings_autoplay, "field 'mAutoPlayVideoSettingView'", SettingItemView.class);
    viewAutoPlaySetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAutoPlayVideoSetting();
      }
    });
    // The post and article counts share showUserHomePage, which receives the clicked view; neither
    // is cast into a fragment field.
    viewPostCount = view = Utils.findRequiredView(source, R.id.post_count_view, "method 'showUserHomePage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUserHomePage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.article_count_view, "method 'showUserHomePage'");
    viewArticleCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUserHomePage(p0);
      }
    });
    // These remaining views are only clicked, never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.group_count_view, "method 'showGroupTab'");
    viewGroupCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGroupTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_about, "method 'showAboutPage'");
    viewSettingAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAboutPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification_setting, "method 'onNotificationSettingClicked'");
    viewNotificationSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationSettingClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's fields are nulled.
    UserProfileFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    // Only the fields the constructor assigned on the fragment are cleared here.
    target.mUserNameView = null;
    target.mUserProfile = null;
    target.mAutoPlayVideoSettingView = null;
  }
}
