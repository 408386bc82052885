/*
 * Assigns the three auto-play checkboxes of an AutoPlayVideoSettingFragment (Wi-Fi only, Wi-Fi and
 * cellular, never) from its layout, and unbind clears them again. No listeners are attached here.
 */
package com.belvotia.community.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.base.view.CheckboxView;
import com.belvotia.community.R;

public final class AutoPlayVideoSettingFragment_ViewBinding
implements Unbinder {
    private AutoPlayVideoSettingFragment target;

    public AutoPlayVideoSettingFragment_ViewBinding(AutoPlayVideoSettingFragment autoPlayVideoSettingFragment, View view) {
        this.target = autoPlayVideoSettingFragment;
        // Each lookup throws when its id is missing or the view is not a CheckboxView.
        autoPlayVideoSettingFragment.mCheckboxOnlyWifi = Utils.findRequiredViewAsType(view, R.id.checkbox_wifi, "field 'mCheckboxOnlyWifi'", CheckboxView.class);
        autoPlayVideoSettingFragment.mCheckboxWifiAndCellular = Utils.findRequiredViewAsType(view, R.id.checkbox_wifi_and_cellular, "field 'mCheckboxWifiAndCellular'", CheckboxView.class);
        autoPlayVideoSettingFragment.mNeverAutoPlay = Utils.findRequiredViewAsType(view, R.id.checkbox_never_auto_play, "field 'mNeverAutoPlay'", CheckboxView.class);
    }

    @Override
    public void unbind() {
        AutoPlayVideoSettingFragment target = this.target;
        if (target == null) {
            // A repeated unbind returns here without touching the fragment.
            return;
        }
        this.target = null;
        target.mCheckboxOnlyWifi = null;
        target.mCheckboxWifiAndCellular = null;
        target.mNeverAutoPlay = null;
    }
}
