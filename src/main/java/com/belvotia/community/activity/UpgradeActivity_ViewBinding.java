/*
 * Connects UpgradeActivity's view fields and click handlers to a layout, and can undo that link
 * once. The constructor finds each required view by id, casts it into the activity's field, and
 * wires the action and cancel buttons to confirm and cancel through debouncing listeners. The two
 * clickable views are kept so unbind can detach their listeners after it clears the activity's
 * fields.
 */
package com.belvotia.community.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class UpgradeActivity_ViewBinding implements Unbinder {
    private UpgradeActivity target;
    private View actionView;
    private View cancelView;

    public UpgradeActivity_ViewBinding(UpgradeActivity upgradeActivity, View view) {
        this.target = upgradeActivity;
        // findRequiredView throws, naming the field and method, when the id is absent from the
        // layout, so a mismatched layout fails at bind time rather than on first use.
        View actionBtnView = Utils.findRequiredView(view, R.id.btn_action, "field 'mActionBtn' and method 'confirm'");
        upgradeActivity.mActionBtn = (Button) Utils.castView(actionBtnView, R.id.btn_action, "field 'mActionBtn'", Button.class);
        this.actionView = actionBtnView;
        // The debouncing listener drops rapid repeat taps, so a double tap does not toggle a
        // forced download twice.
        actionBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                upgradeActivity.confirm();
            }
        });
        upgradeActivity.mVersionView = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_version, "field 'mVersionView'", TextView.class);
        upgradeActivity.mSizeView = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_size, "field 'mSizeView'", TextView.class);
        upgradeActivity.mContentView = (TextView) Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'mContentView'", TextView.class);
        View cancelBtnView = Utils.findRequiredView(view, R.id.btn_cancel, "field 'mCancelBtn' and method 'cancel'");
        upgradeActivity.mCancelBtn = (Button) Utils.castView(cancelBtnView, R.id.btn_cancel, "field 'mCancelBtn'", Button.class);
        this.cancelView = cancelBtnView;
        cancelBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                upgradeActivity.cancel();
            }
        });
    }

    public void unbind() {
        UpgradeActivity upgradeActivity = this.target;
        if (upgradeActivity != null) {
            // target is cleared first, so a second unbind call reaches the exception below instead
            // of touching fields again.
            this.target = null;
            upgradeActivity.mActionBtn = null;
            upgradeActivity.mVersionView = null;
            upgradeActivity.mSizeView = null;
            upgradeActivity.mContentView = null;
            upgradeActivity.mCancelBtn = null;
            // Listeners are removed before the references are dropped, so the buttons no longer
            // hold callbacks into the activity.
            this.actionView.setOnClickListener((View.OnClickListener) null);
            this.actionView = null;
            this.cancelView.setOnClickListener((View.OnClickListener) null);
            this.cancelView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
