/*
 * A single-button alert with an optional title, a message that may contain clickable links, and a
 * yes button. Callers fill the public title, message, yesText and confirmFunc fields before
 * showing the dialog. onCreate binds the views, hides an empty title, enables link taps in the
 * message, and wires yes to run confirmFunc and then dismiss. show displays the dialog only when
 * the context is not an Activity or the Activity is still alive.
 */
package com.belvotia.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvotia.base.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class WarningDialog extends Dialog {
    /**
     * Set true on the first onCreate, after which checkNotShown throws. Assigning the public
     * fields directly does not go through that check.
     */
    private boolean shown;
    public CharSequence title;
    public CharSequence message;
    public CharSequence yesText;
    public Function0<Unit> confirmFunc;
    public TextView titleView;
    public TextView messageView;
    public Button yesButton;

    public WarningDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Defaults to the shared no-op, so pressing yes without setting an action simply dismisses
        // the dialog.
        this.confirmFunc = NoOpCallback.INSTANCE;
    }


    public final void checkNotShown() {
        if (this.shown) {
            throw new RuntimeException("set after dialog showed is not allowed!");
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.warning_dialog_layout);
        this.shown = true;
        View viewById = this.findViewById(R.id.title);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.title)");
        this.titleView = (TextView) viewById;
        viewById = this.findViewById(R.id.content);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.content)");
        this.messageView = (TextView) viewById;
        viewById = this.findViewById(R.id.btn_yes);
        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.btn_yes)");
        this.yesButton = (Button) viewById;
        TextView titleTextView = this.titleView;
        if (titleTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleView");
        }

        titleTextView.setText(this.title);
        TextView titleVisibilityView = this.titleView;
        if (titleVisibilityView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleView");
        }

        boolean titleEmpty;
        CharSequence currentTitle = this.title;
        // Both null and zero-length titles count as empty; a title made only of spaces is still
        // shown.
        if (currentTitle != null && currentTitle.length() != 0) {
            titleEmpty = false;
        } else {
            titleEmpty = true;
        }

        // An empty title takes no space.
        titleVisibilityView.setVisibility(titleEmpty ? View.GONE : View.VISIBLE);
        Button button = this.yesButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yesButton");
        }

        button.setText(this.yesText);
        button = this.yesButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yesButton");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                WarningDialog.getConfirmFunc(WarningDialog.this).invoke();
                WarningDialog.this.dismiss();
            }
        });
        TextView linkView = this.messageView;
        if (linkView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageView");
        }

        // LinkMovementMethod makes clickable spans in the message respond to taps; without it,
        // link text would only be displayed.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView messageTextView = this.messageView;
        if (messageTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageView");
        }

        // A transparent highlight stops a tapped link from drawing a colored selection box.
        messageTextView.setHighlightColor(Color.TRANSPARENT);
        messageTextView = this.messageView;
        if (messageTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageView");
        }

        // A Spanned message keeps its spans here, so links set by the caller stay clickable.
        messageTextView.setText(this.message);
    }

    public static final Function0 getConfirmFunc(WarningDialog dialog) {
        // Returns the field as it is, with no null check, unlike the TwoButtonDialog accessor.
        return dialog.confirmFunc;
    }

    @Override
    public final void show() {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        boolean shouldShow;
        // The same liveness rule as TwoButtonDialog.show: non-Activity contexts always show, and
        // an Activity must be neither finishing nor destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                shouldShow = true;
            } else {
                shouldShow = false;
            }
        } else {
            shouldShow = true;
        }

        if (shouldShow) {
            super.show();
        }

    }


}
