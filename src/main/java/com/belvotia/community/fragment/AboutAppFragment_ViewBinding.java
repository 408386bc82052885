/*
 * Connects an AboutAppFragment to its inflated layout. The constructor assigns the version
 * TextView to mVersionView and gives four rows a DebouncingOnClickListener each, which forward to
 * makeScore, showPrivacy, showAgreement and checkUpdate. The clicked views are kept in the
 * numbered fields, and unbind later releases the fragment.
 */
package com.belvotia.community.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class AboutAppFragment_ViewBinding
implements Unbinder {
    private AboutAppFragment target;
    private View view2131296569;
    private View view2131296616;
    private View view2131296618;
    private View view2131296619;

    /**
     * Each findRequired call throws if the layout has no view with that id, and the quoted text
     * names the field or method in that error.
     */
    public AboutAppFragment_ViewBinding(final AboutAppFragment aboutAppFragment, View view) {
        this.target = aboutAppFragment;
        aboutAppFragment.mVersionView = Utils.findRequiredViewAsType(view, R.id.tv_version, "field 'mVersionView'", TextView.class);
        this.view2131296619 = Utils.findRequiredView(view, R.id.setting_score, "method 'makeScore'");
        // The debouncing listener ignores a click that comes right after another one, so a double
        // tap does not open two store screens or start two update checks.
        this.view2131296619.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                aboutAppFragment.makeScore();
            }
        });
        this.view2131296618 = Utils.findRequiredView(view, R.id.setting_privacy, "method 'showPrivacy'");
        this.view2131296618.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                aboutAppFragment.showPrivacy();
            }
        });
        this.view2131296616 = Utils.findRequiredView(view, R.id.setting_agreement, "method 'showAgreement'");
        this.view2131296616.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                aboutAppFragment.showAgreement();
            }
        });
        this.view2131296569 = Utils.findRequiredView(view, R.id.setting_update, "method 'checkUpdate'");
        this.view2131296569.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public final void doClick(View clicked) {
                aboutAppFragment.checkUpdate();
            }
        });
    }

    @Override
    public void unbind() {
        AboutAppFragment target = this.target;
        // A second unbind finds target null and does nothing.
        if (target == null) {
            return;
        }
        this.target = null;
        // Only mVersionView is cleared on the fragment.
        target.mVersionView = null;
    }
}
