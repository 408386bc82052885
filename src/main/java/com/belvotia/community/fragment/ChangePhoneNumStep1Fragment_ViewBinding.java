/*
 * Assigns the title bar, the phone TextView and the phone EditText of a
 * ChangePhoneNumStep1Fragment from its layout, and no listeners are attached. unbind sets all
 * three back to null and forgets the fragment.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class ChangePhoneNumStep1Fragment_ViewBinding
implements Unbinder {
    private ChangePhoneNumStep1Fragment target;

    public ChangePhoneNumStep1Fragment_ViewBinding(ChangePhoneNumStep1Fragment changePhoneNumStep1Fragment, View view) {
        this.target = changePhoneNumStep1Fragment;
        // Each lookup throws if its id is absent or the view has the wrong type, so a layout
        // change shows up as soon as the fragment binds.
        changePhoneNumStep1Fragment.mTitleBar = Utils.findRequiredViewAsType(view, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        changePhoneNumStep1Fragment.mPhoneTextView = Utils.findRequiredViewAsType(view, R.id.tv_phone, "field 'mPhoneTextView'", TextView.class);
        changePhoneNumStep1Fragment.mPhoneNumView = Utils.findRequiredViewAsType(view, R.id.et_phone, "field 'mPhoneNumView'", EditText.class);
    }

    @Override
    public void unbind() {
        ChangePhoneNumStep1Fragment target = this.target;
        if (target == null) {
            // After the first unbind, target is null and this returns early.
            return;
        }
        this.target = null;
        target.mTitleBar = null;
        target.mPhoneTextView = null;
        target.mPhoneNumView = null;
    }
}
