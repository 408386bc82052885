package com.belvotia.community.view;

import a.d.a.m;
import a.r;

/**
 * Adapts a two-argument function callback to {@link SwitchView.OnSwitchChangedListener}.
 */
public final class FunctionListener implements SwitchView.OnSwitchChangedListener {
    /**
     * Its return value is ignored; only the side effect matters.
     */
    final m<? super SwitchView, ? super Boolean, r> callback;

    FunctionListener(m<? super SwitchView, ? super Boolean, r> callback) {
        this.callback = callback;
    }

    @Override
    public void onSwitchChanged(SwitchView view, boolean isChecked) {
        // The boolean is boxed when passed to the generic function.
        callback.a(view, isChecked);
    }
}
