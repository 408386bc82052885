/*
 * Vertical panel with a title, a container of option rows and a bottom button, inflated from a
 * layout into this LinearLayout. OptionDialog fills the container directly through the
 * package-visible field. It also uses the bottom button for its dismiss action, which every row
 * click triggers. setTitle hides the title when the text is empty. Option holds one row's icon,
 * texts, color and click callback, with value-style equality.
 */
package com.belvotia.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.base.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OptionPanelView extends LinearLayout {
    private final TextView hintView;
    /**
     * Package-visible so OptionDialog can clear and fill it directly; not final, so
     * setMOptionsViewContainer can redirect where rows go.
     */
    LinearLayout optionsViewContainer;
    private Button mButton;

    public OptionPanelView(Context context) {
        this(context, null, 6, (byte) 0);
    }

    public OptionPanelView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 4, (byte) 0);
    }

    public OptionPanelView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.common_option_panel_layout, (ViewGroup) this);
        View title = findViewById(R.id.title);
        Intrinsics.checkExpressionValueIsNotNull(title, "findViewById(R.id.title)");
        this.hintView = (TextView) title;
        View container = findViewById(R.id.options_container);
        Intrinsics.checkExpressionValueIsNotNull(container, "findViewById(R.id.options_container)");
        this.optionsViewContainer = (LinearLayout) container;
        View buttonView = findViewById(R.id.button);
        Intrinsics.checkExpressionValueIsNotNull(buttonView, "findViewById(R.id.button)");
        this.mButton = (Button) buttonView;
        // Vertical orientation stacks the inflated title, container and button in layout order.
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_options_dialog);
    }

    // Default-argument bridge: bit 2 of the mask drops the attribute set.
    public OptionPanelView(Context context, AttributeSet attributeSet, int mask, byte marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, 0);
    }

    public final Button getMButton() {
        return this.mButton;
    }

    public final LinearLayout getMOptionsViewContainer() {
        return this.optionsViewContainer;
    }

    public final TextView getMTitleView() {
        return this.hintView;
    }

    /**
     * Each call replaces the earlier listener; OptionDialog sets the dismiss action here, and row
     * clicks trigger it through performClick on this button.
     */
    public final void setBottomButtonClickListener(final Function0<Unit> click) {
        Intrinsics.checkParameterIsNotNull(click, "click");
        this.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                click.invoke();
            }
        });
    }

    public final void setMButton(Button button) {
        Intrinsics.checkParameterIsNotNull(button, "<set-?>");
        this.mButton = button;
    }

    public final void setMOptionsViewContainer(LinearLayout linearLayout) {
        Intrinsics.checkParameterIsNotNull(linearLayout, "<set-?>");
        this.optionsViewContainer = linearLayout;
    }

    /**
     * Resolves the string and goes through setTitle(String), so resource titles follow the same
     * hide-on-empty rule; an unknown id throws Resources.NotFoundException.
     */
    public final void setTitle(int resId) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        setTitle(context.getResources().getString(resId));
    }

    public final void setTitle(String str) {
        this.hintView.setText(str);
        // Null or empty text hides the title, so no blank gap stays above the options.
        this.hintView.setVisibility(str == null || str.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Row model whose fields are final; title and click must be non-null, and summary may be null,
     * which hides the row's summary line.
     */
    public static final class Option {
        final int icon;
        final String title;
        final String summary;
        final int titleColor;
        final Function0<Unit> click;

        public Option(int icon, String title, String summary, int titleColor, Function0<Unit> click) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(click, "click");
            this.icon = icon;
            this.title = title;
            this.summary = summary;
            this.titleColor = titleColor;
            this.click = click;
        }

        // Default-argument bridge: bit 4 clears the summary, bit 8 uses the default title color.
        public Option(int icon, String title, String summary, int titleColor, Function0 click, int mask) {
            this(icon, title, (mask & 4) != 0 ? null : summary, (mask & 8) != 0 ? Color.parseColor("#232220") : titleColor, click);
        }

        @Override
        public final boolean equals(Object o) {
            // The same reference returns true at once; otherwise all five fields must match, and
            // click callbacks are compared with their own equals.
            if (this != o) {
                if (o instanceof Option) {
                    Option other = (Option) o;
                    if (icon == other.icon && Intrinsics.areEqual((Object) title, (Object) other.title)
                            && Intrinsics.areEqual((Object) summary, (Object) other.summary) && titleColor == other.titleColor
                            && Intrinsics.areEqual(click, other.click)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Combines icon, title, summary, titleColor and click in that order with multiplier
            // 31, counting null as 0, so equal Options hash equal. Example: icon 1 with every
            // other field null or 0 gives 31, then 961, then 923521.
            int result = icon * 31;
            String title = this.title;
            int withTitle = (result + (title != null ? title.hashCode() : 0)) * 31;
            String summary = this.summary;
            int withColor = ((withTitle + (summary != null ? summary.hashCode() : 0)) * 31 + titleColor) * 31;
            Function0<Unit> click = this.click;
            return withColor + (click != null ? click.hashCode() : 0);
        }

        @Override
        public final String toString() {
            return "Option(icon=" + icon + ", title=" + title + ", summary=" + summary + ", titleColor=" + titleColor + ", click=" + click + ")";
        }
    }
}
