/*
 * Builds a vertical LinearLayout holding a count text and a title text from
 * activity_count_view_layout. The three-argument constructor inflates the layout into itself,
 * finds both TextViews and sets their first text from the view's styled attributes. setCount and
 * setTitle change that text later. The shorter constructors route through the mask constructor.
 */
package com.belvotia.community.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.community.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ActivityCountView extends LinearLayout {
    private TextView countView;
    private TextView titleView;

    public final void setCount(int count) {
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource id; for example, 12 is shown as "12".
        this.countView.setText(String.valueOf(count));
    }

    public final void setTitle(String title) {
        this.titleView.setText(title);
    }

    public ActivityCountView(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public ActivityCountView(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and only defaults defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public ActivityCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.activity_count_view_layout, this);
        View countChild = this.findViewById(R.id.count);
        Intrinsics.checkExpressionValueIsNotNull(countChild, "findViewById(R.id.count)");
        this.countView = (TextView) countChild;
        View titleChild = this.findViewById(R.id.title);
        Intrinsics.checkExpressionValueIsNotNull(titleChild, "findViewById(R.id.title)");
        this.titleView = (TextView) titleChild;
        // Indices 0 and 1 are positions in R.styleable.ActivityCountView. An attribute that is not
        // set gives null, which the TextView shows as empty text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActivityCountView);
        String countText = ta.getString(0);
        String titleText = ta.getString(1);
        this.countView.setText(countText);
        this.titleView.setText(titleText);
        // The TypedArray must be recycled after the last read from it.
        ta.recycle();
    }

    // Bits 2 and 4 of mask select the default value for attrs and defStyleAttr.
    public ActivityCountView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
