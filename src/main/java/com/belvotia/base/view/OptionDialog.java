/*
 * Shows a list of tappable options in a bottom sheet. The constructor builds the sheet, puts an
 * OptionPanelView in it and wires the panel's bottom button to dismiss the sheet. setOptions
 * rebuilds the panel's rows from a list. Each row click first clicks that bottom button, which
 * closes the sheet, and then runs the option's own callback. The sheet itself is reached through
 * the public dialog field.
 */
package com.belvotia.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belvotia.base.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OptionDialog {
    public BottomSheetDialog dialog;
    private OptionPanelView panel;
    public OptionDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        // Mask 6 drops the attribute set, so the panel gets default attributes and style 0.
        this.panel = new OptionPanelView(context, null, 6, (byte) 0);
        this.dialog.setContentView(this.panel);
        this.dialog.setCancelable(true);
        // Function0 that dismisses the sheet; the bottom button runs it, and every option row
        // reaches it through performClick.
        final class DismissAction extends Lambda implements Function0 {
            DismissAction() {
                super(0);
            }

            @Override
            public final Object invoke() {
                OptionDialog.this.dialog.dismiss();
                return Unit.INSTANCE;
            }
        }
        this.panel.setBottomButtonClickListener(new DismissAction());
    }

    public final void setShareTitle() {
        this.panel.setTitle(com.belvotia.community.R.string.share_to);
    }

    public final void setOptions(List<OptionPanelView.Option> optionList) {
        Intrinsics.checkParameterIsNotNull(optionList, "optionList");
        OptionPanelView panelView = this.panel;
        Intrinsics.checkParameterIsNotNull(optionList, "optionList");
        // Clearing first makes repeated calls replace the rows instead of appending; an empty list
        // leaves only the title and the bottom button.
        panelView.optionsViewContainer.removeAllViews();
        int size = optionList.size();
        for (int index = 0; index < size; index++) {
            final OptionPanelView.Option item = optionList.get(index);
            // The container is passed only for layout params, with attachToRoot false; the row is
            // added at the end of the loop, once it is fully bound.
            View view = LayoutInflater.from(this.panel.getContext()).inflate(R.layout.option_item_layout, (ViewGroup) this.panel.optionsViewContainer, false);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.icon);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            Intrinsics.checkExpressionValueIsNotNull(titleView, "titleView");
            titleView.setText(item.title);
            titleView.setTextColor(item.titleColor);
            TextView summaryView = (TextView) view.findViewById(R.id.summary);
            Intrinsics.checkExpressionValueIsNotNull(summaryView, "summaryView");
            summaryView.setText(item.summary);
            // Empty or null summaries hide the summary line.
            summaryView.setVisibility(TextUtils.isEmpty(item.summary) ? View.GONE : View.VISIBLE);
            // The last row hides its divider so no line sits above the bottom
            // button.
            if (index == optionList.size() - 1) {
                View divider = view.findViewById(R.id.divider);
                Intrinsics.checkExpressionValueIsNotNull(divider, "itemView.findViewById<View>(R.id.divider)");
                divider.setVisibility(View.INVISIBLE);
            }
            final OptionPanelView optionPanelView = this.panel;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // performClick runs the dismiss action first, so the sheet is already closing
                    // when the option's own callback runs.
                    optionPanelView.getMButton().performClick();
                    item.click.invoke();
                }
            });
            this.panel.optionsViewContainer.addView(view);
        }
    }
}
