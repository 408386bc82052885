/*
 * Binds the account settings screen. The avatar image and three SettingItemView rows (nickname,
 * phone, password) become fragment fields and also take clicks, calling changeAvatar,
 * modifyNickName, modifyPhoneNum and modifyPassword. The quit button is bound only to logout. All
 * five clickable views are also kept in this binding's own fields. unbind nulls the four fragment
 * fields and leaves all five listeners attached.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;
import com.belvotia.community.view.SettingItemView;

public final class UserInfoSettingsFragment_ViewBinding implements Unbinder {
  private UserInfoSettingsFragment target;
  
  private View avatarView;
  
  private View nickView;
  
  private View phoneView;
  
  private View passwordView;
  
  private View quitButton;
  
  public UserInfoSettingsFragment_ViewBinding(final UserInfoSettingsFragment t, View source) {
    this.target = t;
    
    // Each clickable field follows the same steps: find the view, cast it for the fragment field,
    // keep it here and attach a debounced listener.
    View view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarView' and method 'changeAvatar'");
    t.mAvatarView = Utils.castView(view, R.id.iv_avatar, "field 'mAvatarView'", ImageView.class);
    this.avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.changeAvatar();
        }
      });
    view = Utils.findRequiredView(source, R.id.nick_setting, "field 'mNickView' and method 'modifyNickName'");
    t.mNickView = Utils.castView(view, R.id.nick_setting, "field 'mNickView'", SettingItemView.class);
    this.nickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.modifyNickName();
        }
      });
    view = Utils.findRequiredView(source, R.id.phone_setting, "field 'mPhoneSetting' and method 'modifyPhoneNum'");
    t.mPhoneSetting = Utils.castView(view, R.id.phone_setting, "field 'mPhoneSetting'", SettingItemView.class);
    this.phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          // The phone and password handlers receive the tapped view, while the other three
          // handlers are called with no argument.
          t.modifyPhoneNum(v);
        }
      });
    view = Utils.findRequiredView(source, R.id.password_setting, "field 'mPasswordView' and method 'modifyPassword'");
    t.mPasswordView = Utils.castView(view, R.id.password_setting, "field 'mPasswordView'", SettingItemView.class);
    this.passwordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.modifyPassword(v);
        }
      });
    // No fragment field is bound for the quit button, so unbind has nothing to clear for it.
    this.quitButton = Utils.findRequiredView(source, R.id.btn_quit, "method 'logout'");
    this.quitButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View v) {
          t.logout();
        }
      });
  }

  @Override
  public void unbind() {
    UserInfoSettingsFragment target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;
    target.mAvatarView = null;
    target.mNickView = null;
    target.mPhoneSetting = null;
    target.mPasswordView = null;
  }
}
