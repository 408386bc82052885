/*
 * Title bar with a back control, a title and one trailing action, either a text button or an image
 * button, configured from XML attributes at inflation. The back control calls the hosting
 * Activity's onBackPressed unless setOnBackListener replaces that action. Both trailing controls
 * share whichever click listener is set, though the constructor makes at most one of them visible.
 * While the text button is disabled, onInterceptTouchEvent watches for releases over it and
 * reports them to a DisabledButtonListener.
 */
package com.belvotia.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotia.base.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TitleBar extends LinearLayout {
    private DisabledButtonListener disabledClickListener;
    private ImageView backButton;
    private Button button;
    private TextView titleView;
    private ImageView imageButton;

    public TitleBar(Context context) {
        // Mask 6 sets bits 2 and 4, so the attribute set falls back to null and the style to 0.
        this(context, null, 0, 6, null);
    }

    public TitleBar(final Context context, AttributeSet attributeSet) {
        // Mask 4 only resets the style to 0; the given attribute set is kept.
        this(context, attributeSet, 0, 4, null);
    }

    public TitleBar(final Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        LayoutInflater.from(context).inflate(R.layout.base_titlebar_layout, (ViewGroup) this);
        View title = findViewById(R.id.title);
        Intrinsics.checkExpressionValueIsNotNull(title, "findViewById(R.id.title)");
        this.titleView = (TextView) title;
        View back = findViewById(R.id.back);
        Intrinsics.checkExpressionValueIsNotNull(back, "findViewById(R.id.back)");
        this.backButton = (ImageView) back;
        View buttonView = findViewById(R.id.button);
        Intrinsics.checkExpressionValueIsNotNull(buttonView, "findViewById(R.id.button)");
        this.button = (Button) buttonView;
        View imgBtn = findViewById(R.id.img_btn);
        Intrinsics.checkExpressionValueIsNotNull(imgBtn, "findViewById(R.id.img_btn)");
        this.imageButton = (ImageView) imgBtn;
        // Only an Activity context gets onBackPressed; with any other context, such as a wrapper
        // around an activity, the tap does nothing until setOnBackListener replaces this listener.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        // Reads only the given attribute set, with no default style; the array is recycled at the
        // end of the constructor once all values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TitleBar);
        String titleText = typedArray.getString(R.styleable.TitleBar_title);
        String btnText = typedArray.getString(R.styleable.TitleBar_btnText);
        // When the attribute is absent, showBack defaults to true.
        boolean showBack = typedArray.getBoolean(R.styleable.TitleBar_showBack, true);
        Drawable drawable = typedArray.getDrawable(R.styleable.TitleBar_imageButton);
        // A hidden back button keeps its space so the title does not shift.
        this.backButton.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        this.titleView.setText(titleText);
        // A backStyle of 1 swaps in the close icon; any other value, or none, keeps the layout's
        // own icon.
        if (typedArray.getInt(R.styleable.TitleBar_backStyle, 0) == 1) {
            this.backButton.setImageResource(R.drawable.icon_close);
        }
        // Text wins: when btnText is set, the image attribute is ignored even if it is given.
        if (!TextUtils.isEmpty(btnText)) {
            this.button.setText(btnText);
            this.button.setVisibility(View.VISIBLE);
        } else if (drawable != null) {
            this.imageButton.setImageDrawable(drawable);
            this.imageButton.setVisibility(View.VISIBLE);
        }
        typedArray.recycle();
    }

    // Default-argument bridge: bit 2 drops the attribute set, bit 4 uses the default style.
    public TitleBar(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final ImageView getBackButton() {
        return this.backButton;
    }

    // A disabled button gets no clicks, so taps released over it are reported to the listener.
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        // An enabled button handles its own clicks, so only the default interception runs.
        if (this.button.isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        // Only a release, not a press, counts as a disabled tap.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = (View) this.button;
            // Raw coordinates are screen-based, matching getLocationOnScreen, so the hit test
            // works wherever the bar sits. Example: a button at (900, 40) sized 120x80 accepts
            // rawX 900..1020 and rawY 40..120, edges included.
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int width = view.getWidth();
            int height = view.getHeight();
            boolean outside = rawX < ((float) x) || rawX > ((float) (x + width)) || rawY < ((float) y) || rawY > ((float) (y + height));
            if (!outside) {
                DisabledButtonListener disabledButtonListener = this.disabledClickListener;
                if (disabledButtonListener != null) {
                    disabledButtonListener.onDisabledClick((View) this.button);
                }
            }
        }
        // The return value comes from the default path, so the disabled check only observes the
        // event and children still receive it.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * One callback goes on both the text and image buttons and replaces any earlier listener on
     * each.
     */
    public final void setButtonClickListener(final Function0<Unit> click) {
        Intrinsics.checkParameterIsNotNull(click, "click");
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                click.invoke();
            }
        });
        this.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                click.invoke();
            }
        });
    }

    /**
     * The same listener goes on both controls; passing null removes it from both.
     */
    public final void setButtonClickListener(View.OnClickListener onClickListener) {
        this.button.setOnClickListener(onClickListener);
        this.imageButton.setOnClickListener(onClickListener);
    }

    /**
     * Only the text button is toggled, so disabled-tap reporting concerns it alone and the image
     * button stays as it is.
     */
    public final void setButtonEnabled(boolean enabled) {
        this.button.setEnabled(enabled);
    }

    /**
     * Holds one listener, and a later call replaces it; until it is set, disabled taps are
     * ignored.
     */
    public final void setDisabledButtonClickListener(DisabledButtonListener disabledButtonListener) {
        Intrinsics.checkParameterIsNotNull(disabledButtonListener, "listener");
        this.disabledClickListener = disabledButtonListener;
    }

    /**
     * Replaces the default onBackPressed action entirely.
     */
    public final void setOnBackListener(View.OnClickListener onClickListener) {
        Intrinsics.checkParameterIsNotNull(onClickListener, "listener");
        this.backButton.setOnClickListener(onClickListener);
    }

    public final void setTitle(CharSequence text) {
        this.titleView.setText(text);
    }

    public interface DisabledButtonListener {
        void onDisabledClick(View view);
    }
}
