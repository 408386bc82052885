/*
 * Empty-state view that inflates a layout with a single hint text into this FrameLayout and lets
 * callers set that text from a string resource. The hint view is looked up once in the constructor
 * and cached, and setHintView only changes which view setHint writes to.
 */
package com.belvotia.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvotia.base.R;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyTextView extends FrameLayout {
    private TextView hintView;

    public EmptyTextView(Context context) {
        // Mask 6 includes bit 2, so the attribute set becomes null and the style 0.
        this(context, null, 6, (byte) 0);
    }

    public EmptyTextView(Context context, AttributeSet attributeSet) {
        // 4 & 2 = 0, so the given attribute set passes through and the style stays 0.
        this(context, attributeSet, 4, (byte) 0);
    }

    public EmptyTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.empty_text_view, (ViewGroup) this);
        View hint = findViewById(R.id.hint);
        Intrinsics.checkExpressionValueIsNotNull(hint, "findViewById(R.id.hint)");
        this.hintView = (TextView) hint;
    }

    // Default-argument bridge: bit 2 of the mask drops the attribute set.
    public EmptyTextView(Context context, AttributeSet attributeSet, int mask, byte marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, 0);
    }

    public final TextView getHintView() {
        return this.hintView;
    }

    public final void setHint(int resId) {
        this.hintView.setText(resId);
    }

    public final void setHintView(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.hintView = textView;
    }
}
