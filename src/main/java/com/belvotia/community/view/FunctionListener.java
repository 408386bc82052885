/*
 * Bridges a Kotlin function to SwitchView's listener interface, passing each change's view and
 * checked state to the stored function unchanged.
 */
package com.belvotia.community.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Adapts a two-argument function callback to {@link SwitchView.OnSwitchChangedListener}.
 */
public final class FunctionListener implements SwitchView.OnSwitchChangedListener {
    final Function2<? super SwitchView, ? super Boolean, Unit> callback;

    /**
     * Package-private, so SwitchView's function overload is what creates these instances.
     */
    FunctionListener(Function2<? super SwitchView, ? super Boolean, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onSwitchChanged(SwitchView view, boolean isChecked) {
        callback.invoke(view, isChecked);
    }
}
