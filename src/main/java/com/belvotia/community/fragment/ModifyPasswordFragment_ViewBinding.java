/*
 * Finds the five views of the password form in the inflated layout and assigns them to the
 * fragment's fields; unbind sets those fields back to null. Utils.findRequiredView and
 * findRequiredViewAsType fail when an id is missing or the view has the wrong class, and the
 * quoted field text is used in the error.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class ModifyPasswordFragment_ViewBinding implements Unbinder {
  private ModifyPasswordFragment target;
  
  public ModifyPasswordFragment_ViewBinding(ModifyPasswordFragment t, View source) {
    this.target = t;
    
    t.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    t.mTipsView = Utils.findRequiredViewAsType(source, R.id.tips_view, "field 'mTipsView'", TextView.class);
    t.mOldPwdContainer = Utils.findRequiredView(source, R.id.ll_old_pwd, "field 'mOldPwdContainer'");
    t.mOldPwdEditView = Utils.findRequiredViewAsType(source, R.id.et_old_pwd, "field 'mOldPwdEditView'", EditText.class);
    t.mNewPwdEditView = Utils.findRequiredViewAsType(source, R.id.et_new_pwd, "field 'mNewPwdEditView'", EditText.class);
  }

  @Override
  public void unbind() {
    ModifyPasswordFragment target = this.target;
    // A second call finds target already null and returns, so calling unbind twice does nothing.
    if (target == null) {
      return;
    }
    // The reference to the fragment is dropped before its fields are cleared, so this binding does
    // not keep the fragment alive.
    this.target = null;
    target.mTitleBar = null;
    target.mTipsView = null;
    target.mOldPwdContainer = null;
    target.mOldPwdEditView = null;
    target.mNewPwdEditView = null;
  }
}
