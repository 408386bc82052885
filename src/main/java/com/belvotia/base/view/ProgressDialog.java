/*
 * Modal loading dialog with a fixed layout and style that the user cannot cancel with back or an
 * outside tap. show skips displaying when its context is an Activity that is finishing or
 * destroyed, because adding a window for such an activity can throw.
 */
package com.belvotia.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.belvotia.base.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialogStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_progress_dialog_layout);
        // With both cancel paths turned off, only a dismiss call from code closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void show() {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
