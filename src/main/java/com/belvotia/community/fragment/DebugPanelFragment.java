/*
 * Debug settings screen with one switch that chooses whether the app uses a test host. The switch
 * starts from the stored "key_use_debug_host" flag, and each toggle opens an OK/Cancel dialog. Its
 * listeners in this package either persist the new value and exit, or put the switch back to the
 * stored value. The static accessor lets those listeners reach the private switch field. A lazily
 * created id-to-view map caches lookups and is cleared when the view is destroyed.
 */
package com.belvotia.community.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotia.base.BaseFragment;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.R;
import com.belvotia.community.view.SwitchView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DebugPanelFragment extends BaseFragment {
    private HashMap viewCache;
    private SwitchView switchTestHost;
    /**
     * Static accessor so the package's dialog listeners can read the private field; it returns
     * null before onCreateView has run.
     */
    public static final SwitchView getSwitchTestHost(DebugPanelFragment panel) {
        SwitchView switchView = panel.switchTestHost;
        return switchView;
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved_state) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.debug_panel_layout, (ViewGroup)null);
        View found = view.findViewById(R.id.switch_test_host);
        this.switchTestHost = (SwitchView)found;
        SwitchView switchView = this.switchTestHost;

        switchView.setChecked(KeyValueStore.INSTANCE.getBoolean("key_use_debug_host"));
        switchView = this.switchTestHost;

        // Toggling the switch only asks for confirmation. The stored value changes only in
        // DebugOkListener, and cancelling (the button, back or a tap outside) restores the switch.
        switchView.setOnSwitchChangedListener((Function2)(new Function2() {
            @Override
            public Object invoke(Object changedView, Object checkedValue) {
                // The switch's new state, captured into DebugOkListener so that OK stores exactly
                // this value.
                boolean checked = ((Boolean)checkedValue).booleanValue();
                new AlertDialog.Builder(DebugPanelFragment.this._mActivity).setMessage(R.string.switch_test_host_prompt).setNegativeButton(android.R.string.cancel, new DebugCancelListener(DebugPanelFragment.this)).setPositiveButton(android.R.string.ok, new DebugOkListener(DebugPanelFragment.this, checked)).setOnCancelListener(dialog -> new DebugCancelListener(DebugPanelFragment.this).onClick(dialog, DialogInterface.BUTTON_NEGATIVE)).create().show();
                return Unit.INSTANCE;
            }
        }));
        return view;
    }

    /**
     * A tap on the test-host row flips its switch, as a tap on the switch itself does.
     */
    public final void test() {
        this.switchTestHost.switchWidget.toggle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so references into the destroyed hierarchy are not returned later.
        this.clearViewCache();
    }
}
