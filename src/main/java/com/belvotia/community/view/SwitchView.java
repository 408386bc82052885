/*
 * A labelled toggle row: construction inflates a title and a Switch, sets the title from a styled
 * attribute, and attaches one shared inner listener. User toggles pass through it to whichever
 * listener was last set by either setter, while setChecked changes the state without reporting it.
 */
package com.belvotia.community.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belvotia.community.R;

/**
 * 开关栏
 */
public final class SwitchView extends RelativeLayout {
    public final Switch switchWidget;
    private final TextView titleView;
    private OnSwitchChangedListener listener;
    /**
     * The listener is copied into a local before the null check. With no listener set, toggles are
     * ignored.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        OnSwitchChangedListener l = listener;
        if (l != null) {
            l.onSwitchChanged(this, isChecked);
        }
    };

    public interface OnSwitchChangedListener {
        void onSwitchChanged(SwitchView view, boolean isChecked);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.switch_view_layout, this);
        titleView = findViewById(R.id.tv_title);
        switchWidget = findViewById(R.id.switch_view);
        switchWidget.setOnCheckedChangeListener(checkedChangeListener);

        // Index 0 is the first attribute in the SwitchView styleable. recycle must come after the
        // read, because it hands the array back.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        titleView.setText(ta.getString(0));
        ta.recycle();
    }

    // Sets the state without notifying the listener.
    public void setChecked(boolean isChecked) {
        // Detaching the inner listener first keeps the Switch from reporting this programmatic
        // change. Reattaching it afterwards restores reporting of user toggles.
        switchWidget.setOnCheckedChangeListener(null);
        switchWidget.setChecked(isChecked);
        switchWidget.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setOnSwitchChangedListener(Function2<? super SwitchView, ? super Boolean, Unit> listener) {
        // Wraps the function so that both overloads store into the same field, which replaces any
        // earlier listener.
        setOnSwitchChangedListener(new FunctionListener(listener));
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }
}
