/*
 * Assigns the title bar, the phone TextView and the code EditText that ChangePhoneNumStep2Fragment
 * reads in onViewCreated, and unbind clears them again. The fragment uses these fields right after
 * super.onViewCreated, so they must be set by then.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.base.view.TitleBar;
import com.belvotia.community.R;

public final class ChangePhoneNumStep2Fragment_ViewBinding
implements Unbinder {
    private ChangePhoneNumStep2Fragment target;

    public ChangePhoneNumStep2Fragment_ViewBinding(ChangePhoneNumStep2Fragment changePhoneNumStep2Fragment, View view) {
        this.target = changePhoneNumStep2Fragment;
        changePhoneNumStep2Fragment.mTitleBar = Utils.findRequiredViewAsType(view, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        changePhoneNumStep2Fragment.mPhoneTextView = Utils.findRequiredViewAsType(view, R.id.tv_phone, "field 'mPhoneTextView'", TextView.class);
        // This is the field whose text the fragment's watcher checks for a length of at least
        // four.
        changePhoneNumStep2Fragment.mVerifyCodeView = Utils.findRequiredViewAsType(view, R.id.et_code, "field 'mVerifyCodeView'", EditText.class);
    }

    @Override
    public void unbind() {
        ChangePhoneNumStep2Fragment target = this.target;
        if (target == null) {
            // A repeated unbind stops here.
            return;
        }
        this.target = null;
        target.mTitleBar = null;
        target.mPhoneTextView = null;
        target.mVerifyCodeView = null;
    }
}
