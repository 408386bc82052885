/*
 * A confirm dialog with a message, a cancel button and a configurable yes button. Builder-style
 * setters store the message, yes text, color and confirm action. They must run before the dialog
 * is first created: onCreate sets a shown flag, and any setter called after that throws. onCreate
 * inflates the layout, binds the three views and applies the stored values. Cancel only dismisses,
 * while yes runs the confirm action and then dismisses. show skips display when the owning
 * Activity is finishing or destroyed.
 */
package com.belvotia.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvotia.base.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TwoButtonDialog extends Dialog {
    /**
     * Set true on the first onCreate and never reset; checkNotShown reads it to reject late
     * setters.
     */
    private boolean shown;
    private String message;
    private String yesText;
    /**
     * Must be set through a yes-button setter before the yes button is tapped; until then
     * getConfirmFunc throws.
     */
    private Function0<Unit> confirmFunc;
    /**
     * Starts as the dialog_normal_btn_color resource and is replaced by the color passed to
     * setYesButton.
     */
    private int yesColor;
    /**
     * These view fields are bound in onCreate and are null before it runs.
     */
    public TextView messageView;
    public Button yesButton;
    public Button cancelButton;

    public static final TwoButtonDialog.Companion Companion = new TwoButtonDialog.Companion((byte) 0);
    /**
     * Parsed once at class load; it is reachable here only through getTextColor.
     */
    private static final int textColor = Color.parseColor("#232220");


    public TwoButtonDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.yesColor = ContextCompat.getColor(context, R.color.dialog_normal_btn_color);
    }

    /**
     * Used by both yes-button setters. checkNotShown runs first, so a late call throws before any
     * field changes.
     */
    private final TwoButtonDialog applyYesButton(String yesText, int yesColor, Function0<Unit> function) {
        Intrinsics.checkParameterIsNotNull(function, "function");
        this.checkNotShown();
        this.yesText = yesText;
        this.yesColor = yesColor;
        this.confirmFunc = function;
        return this;
    }

    private final void checkNotShown() {
        // Throws RuntimeException once onCreate has run, which keeps the stored values consistent
        // with what the views show.
        if (this.shown) {
            throw new RuntimeException("set after dialog showed is not allowed!");
        }
    }


    public final TwoButtonDialog setMessage(int resId) {
        // Resolves the resource with the dialog's context, then stores the text through the String
        // overload, which performs the shown check.
        return this.setMessage(this.getContext().getString(resId));
    }

    public static TwoButtonDialog setRedYesButton(TwoButtonDialog instance, int textResId, Function0 confirm) {
        // Same as setYesButton but with a fixed red color.
        return instance.setYesButton(textResId, Color.RED, confirm);
    }


    public final TwoButtonDialog setYesButton(int textResId, int color, Function0<Unit> function) {
        Intrinsics.checkParameterIsNotNull(function, "function");
        return this.applyYesButton(this.getContext().getString(textResId), color, function);
    }

    public final TwoButtonDialog setMessage(String message) {
        this.checkNotShown();
        this.message = message;
        return this;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide content, btn_yes and btn_cancel; a missing id fails the non-null
        // checks that follow.
        this.setContentView(R.layout.base_two_button_dialog_layout);
        // From this point on, every setter throws.
        this.shown = true;
        View viewById = this.findViewById(R.id.content);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.content)");
        this.messageView = (TextView) viewById;
        viewById = this.findViewById(R.id.btn_yes);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.btn_yes)");
        this.yesButton = (Button) viewById;
        viewById = this.findViewById(R.id.btn_cancel);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.btn_cancel)");
        this.cancelButton = (Button) viewById;
        Button button = this.cancelButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cancelButton");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TwoButtonDialog.this.dismiss();
            }
        });
        button = this.yesButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yesButton");
        }

        // A null yesText leaves the button with empty text; only the yes-button setters assign it.
        button.setText((CharSequence) this.yesText);
        button = this.yesButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yesButton");
        }

        button.setTextColor(this.yesColor);
        button = this.yesButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yesButton");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The action runs before dismiss. If no action was set, getConfirmFunc throws and
                // the dismiss is never reached.
                TwoButtonDialog.getConfirmFunc(TwoButtonDialog.this).invoke();
                TwoButtonDialog.this.dismiss();
            }
        });

        TextView messageTextView = this.messageView;
        if (messageTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageView");
        }

        // A message that was never set leaves the text view empty.
        messageTextView.setText((CharSequence) this.message);
    }

    /**
     * Static accessor used by the click listener; it throws UninitializedPropertyAccessException
     * when no confirm action exists.
     */
    public static final Function0 getConfirmFunc(TwoButtonDialog dialog) {
        Function0 func = dialog.confirmFunc;
        if (func == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmFunc");
        }

        return func;
    }

    @Override
    public final void show() {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        int shouldShow;
        // A non-Activity context always shows the dialog. An Activity context shows it only while
        // the Activity is neither finishing nor destroyed, so no window is added to a dying
        // Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                shouldShow = 1;
            } else {
                shouldShow = 0;
            }
        } else {
            shouldShow = 1;
        }
        if (shouldShow != 0) {
            super.show();
        }
    }

    public static final int getTextColor() {
        return TwoButtonDialog.textColor;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(byte marker) {
            this();
        }
    }
}
