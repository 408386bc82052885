/*
 * Assigns the title bar and the nickname input of the nickname screen to NickNameSettingFragment;
 * unbind clears both. Both lookups fail with the quoted field name if the layout lacks the id or
 * the view has another class.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class NickNameSettingFragment_ViewBinding implements Unbinder {
  private NickNameSettingFragment target;
  
  public NickNameSettingFragment_ViewBinding(NickNameSettingFragment t, View source) {
    this.target = t;
    
    t.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    t.mNickEditView = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'mNickEditView'", EditText.class);
  }

  @Override
  public void unbind() {
    NickNameSettingFragment target = this.target;
    // Makes repeated unbind calls harmless by returning once target has been cleared.
    if (target == null) {
      return;
    }
    this.target = null;
    target.mTitleBar = null;
    target.mNickEditView = null;
  }
}
