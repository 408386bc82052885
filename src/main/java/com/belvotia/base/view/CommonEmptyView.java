/*
 * Shows an empty-state panel made of a hint text and an action button, inflated from a layout
 * straight into this FrameLayout. The constructor inflates the layout and caches both views.
 * setHintAndButton then fills them from string resources and routes button clicks to a callback.
 * The setters only change which cached view later calls write to.
 */
package com.belvotia.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvotia.base.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CommonEmptyView extends FrameLayout {
    private TextView hintView;
    private Button button;

    public CommonEmptyView(Context context) {
        // Mask 6 has bit 2 set (6 & 2 = 2), so the bridge passes a null attribute set and style 0.
        this(context, null, 6, (byte) 0);
    }

    public CommonEmptyView(Context context, AttributeSet attributeSet) {
        // Mask 4 leaves bit 2 clear (4 & 2 = 0), so the given attribute set is kept and the style
        // is still 0.
        this(context, attributeSet, 4, (byte) 0);
    }

    public CommonEmptyView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // With this as root, the layout's children attach directly, so the lookups below find
        // them; a view of another type under these ids makes the casts throw ClassCastException.
        LayoutInflater.from(context).inflate(R.layout.common_empty_view, (ViewGroup) this);
        View hint = findViewById(R.id.hint);
        Intrinsics.checkExpressionValueIsNotNull(hint, "findViewById(R.id.hint)");
        this.hintView = (TextView) hint;
        View buttonView = findViewById(R.id.button);
        Intrinsics.checkExpressionValueIsNotNull(buttonView, "findViewById(R.id.button)");
        this.button = (Button) buttonView;
    }

    // Default-argument bridge: bit 2 of the mask drops the attribute set.
    public CommonEmptyView(Context context, AttributeSet attributeSet, int mask, byte marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, 0);
    }

    /**
     * Each call replaces the button's earlier listener, so only the latest callback runs; both
     * ints are string resource ids.
     */
    public final void setHintAndButton(int resId, int buttonResId, final Function0<Unit> method) {
        Intrinsics.checkParameterIsNotNull(method, "method");
        this.hintView.setText(resId);
        this.button.setText(buttonResId);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                method.invoke();
            }
        });
    }

    public final Button getButton() {
        return this.button;
    }

    public final TextView getHintView() {
        return this.hintView;
    }

    /**
     * Only the field changes: later setHintAndButton calls write to the new button, while the
     * inflated one stays in the layout.
     */
    public final void setButton(Button button) {
        Intrinsics.checkParameterIsNotNull(button, "<set-?>");
        this.button = button;
    }

    public final void setHintView(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.hintView = textView;
    }
}
