/*
 * Builds a web page screen whose title bar shows the page title, back and close buttons, and a row
 * of right-side buttons. onCreate reads "floating" and "openAnim" from the arguments, and
 * "floating" then selects the layout and turns off tinting, background colour, the divider and
 * fixed button sizes. After the view exists, onContentViewReady caches the bar's views and layout
 * params; onBeforeLoad then installs a ToolbarCallback on the handler so page bridge calls can
 * change the title, buttons and animation flag. Scroll-direction events from the ScrollWebView
 * slide the bar out of view or back in by animating its top margin, but only while openAnim is
 * true.
 */
package com.belvotia.webview;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvotia.webview.bridge.ToolbarButton;
import com.belvotia.webview.utils.IconTinter;
import com.belvotia.webview.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which has a title bar and the contents in the title bar are in
 * your control.
 * <p>
 * Its an abstract class, so you are supposed to sub-class and implement the
 * abstract click handler. Then, you can use the this fragment in your activity.
 * </p>
 */
public abstract class TitleBarFragment extends BaseWebFragment implements
        View.OnClickListener {
    protected LinearLayout titleBar;
    protected TextView titleView;
    protected LinearLayout rightContainer;


    /**
     * When true, scrolling hides or shows the title bar; it comes from the arguments and can be
     * changed at runtime by the page through openNaviAnimation.
     */
    protected boolean openAnim;

    protected boolean floating;

    private BridgeCallback callback;
    /**
     * Width and height in pixels for image buttons, read from a dimension resource once the
     * content view is ready.
     */
    private int rightButtonSize;

    /**
     * Holds at most one margin animation: each new one cancels the last, and onDestroyView cancels
     * any still running.
     */
    private ValueAnimator animator;

    protected ImageView closeButton;
    protected ImageView backButton;
    private Drawable backIcon;
    private Drawable closeIcon;
    /**
     * Zero means no colour was chosen, so the layout's own colours stay in place.
     */
    private int titleColor;
    private int titleBarColor;

    protected ImageLoader imageLoader;
    private boolean showDivider;
    private View divider;

    @Override
    protected final void onContentViewReady(View returnView) {
        super.onContentViewReady(returnView);
        // Resources come from context when it is set and from the activity otherwise.
        if (context != null) {
            rightButtonSize = context.getResources().getDimensionPixelSize(
                    R.dimen.bwv_rightbutton_size);
            backIcon = ContextCompat.getDrawable(context, R.drawable.icon_bwv_back_normal);
            closeIcon = ContextCompat.getDrawable(context, R.drawable.icon_bwv_close_normal);
        } else {
            rightButtonSize = getResources().getDimensionPixelSize(
                    R.dimen.bwv_rightbutton_size);
            backIcon = ContextCompat.getDrawable(activity, R.drawable.icon_bwv_back_normal);
            closeIcon = ContextCompat.getDrawable(activity, R.drawable.icon_bwv_close_normal);
        }
        titleBar = (LinearLayout) returnView.findViewById(R.id.title_bar);
        // Keeps the bar's own params object, so changing topMargin and then calling requestLayout
        // moves the real bar.
        titleBarParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        divider = returnView.findViewById(R.id.divider_titlebar_bottom);
        titleView = (TextView) titleBar.findViewById(R.id.tv_title);
        rightContainer = (LinearLayout) titleBar
                .findViewById(R.id.right_container);

        ((ScrollWebView) webView).setOnScrollListener(new ScrollToggleListener());

        backButton = returnView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        closeButton = returnView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        // The back and close icons are tinted only in the regular layout, but the title text
        // colour is applied in both layouts.
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
            if (!floating) {
                IconTinter.tint(backIcon, titleColor);
                backButton.setImageDrawable(backIcon);

                IconTinter.tint(closeIcon, titleColor);
                closeButton.setImageDrawable(closeIcon);
            }
        }

        if (titleBarColor != 0 && !floating) {
            titleBar.setBackgroundColor(titleBarColor);
        }

        // The divider shows only when it is requested and the bar is not floating; in every other
        // case it is removed from layout.
        if (showDivider && !floating) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * The title is taken from the loaded document, and the close button appears once there is
     * history to go back through; this method never hides it again.
     */
    @Override
    protected final void onPageLoaded(WebView view, String url,
                                      boolean canGoNextPage) {
        super.onPageLoaded(view, url, canGoNextPage);
        titleView.setText(view.getTitle());
        if (closeButton.getVisibility() == View.GONE) {
            if (view.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called for a right button's click only when that button has a non-empty actionUrl, and only
     * after any clickAction has run.
     */
    protected abstract void onButtonAction(ToolbarButton data);

    /**
     * Receives bridge calls on the main thread.
     */
    final class ToolbarCallback implements BridgeCallback {

        @Override
        public void setRightButtons(List<ToolbarButton> buttons) {
            // A null or empty list clears the page's buttons; otherwise the list replaces them
            // through replaceRightButtons.
            if (buttons == null || buttons.size() == 0) {
                clearRightButtons();
                return;
            }
            replaceRightButtons(buttons);
        }

        /**
         * In the floating layout a non-empty title updates the text but does not make a hidden
         * title view visible again.
         */
        @Override
        public void setPageTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                if (!floating) {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void replaceRightButtons(List<ToolbarButton> buttons) {
            clearRightButtons();
            if (buttons == null || buttons.size() == 0) {
                return;
            }
            for (final ToolbarButton data : buttons) {
                if (data == null) {
                    continue;
                }
                View addView = null;
                if (data.customView != null) {
                    addView = data.customView;
                } else {
                    if (!TextUtils.isEmpty(data.imageUrl)) {
                        ImageView iv = createImageButton();
                        addView = iv;
                        // Without an image loader the empty image view is still added and can
                        // still be clicked.
                        if (imageLoader != null) {
                            imageLoader.loadImage(activity, iv, data.imageUrl);
                        }
                    } else if (data.iconDrawable != null) {
                        ImageView iv = createImageButton();

                        iv.setImageDrawable(data.iconDrawable);
                        addView = iv;
                    } else {
                        TextView tv = new TextView(activity);
                        // After the lines below run, the label is drawn in titleColor when one is
                        // set and in white otherwise.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                        if (titleColor != 0) {
                            titleView.setTextColor(titleColor);
                        } else {
                            tv.setTextColor(Color.WHITE);
                        }
                        tv.setText(data.title);

                        if (titleColor != 0)
                            tv.setTextColor(titleColor);

                        addView = tv;
                    }
                }

                // A tap runs clickAction first and then reports the button only when it has an
                // actionUrl; a button with neither does nothing.
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.clickAction != null) {
                            data.clickAction.run();
                        }
                        if (!TextUtils.isEmpty(data.actionUrl)) {
                            onButtonAction(data);
                        }
                    }
                });
                rightContainer.addView(addView);
            }
        }

        @Override
        public void openNaviAnimation(String action) {
            // Only the exact string "1" turns the animation on; any other value, null included,
            // turns it off.
            openAnim = "1".equals(action);
        }
    }

    /**
     * In the floating layout no params are set, so the container's default sizing applies.
     */
    private ImageView createImageButton() {
        ImageView iv = new ImageView(activity);
        if (!floating) {
            iv.setLayoutParams(new LinearLayout.LayoutParams(rightButtonSize,
                    rightButtonSize));
        }
        return iv;
    }

    /**
     * Records the state the bar is animating towards, not where it is now, so repeated events in
     * the same direction are ignored.
     */
    private boolean titleBarHidden;
    /**
     * Measured lazily on the first toggle; if the bar has not been laid out it is still zero and
     * is read again on the next toggle.
     */
    private int titleBarHeight;
    private ViewGroup.MarginLayoutParams titleBarParams;

    @Override
    protected final void onBeforeLoad() {
        super.onBeforeLoad();
        // A new callback is created for every load and handed to the handler only if one exists.
        callback = new ToolbarCallback();
        if (handler != null) {
            handler.callback = callback;
        }
    }

    final class ScrollToggleListener implements ScrollWebView.OnScrollListener {

        @Override
        public void onScrollDirection(int dir) {
            // Scroll events are dropped unless the animation is enabled.
            if (!openAnim)
                return;
            toggleTitleBar(dir);
        }

    }

    /**
     * The animation starts from the current margin, so reversing halfway through continues
     * smoothly rather than jumping. It lasts 300 ms, and every frame truncates the value to whole
     * pixels and requests a new layout.
     */
    private void animateTopMargin(float... values) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(values);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                titleBarParams.topMargin = (int) animatedValue;
                titleBar.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * -1 hides the bar and 1 shows it; other values do nothing. For example, with a 120 px bar
     * fully shown, -1 animates the margin from 0 to -120, and a 1 that arrives when the margin is
     * at -60 animates it from -60 back to 0.
     */
    public final void toggleTitleBar(int dir) {
        if (titleBarHeight == 0) {
            titleBarHeight = titleBar.getHeight();
        }

        if (!titleBarHidden && dir == -1) {
            titleBarHidden = true;
            animateTopMargin(titleBarParams.topMargin, -titleBarHeight);
        } else if (titleBarHidden && dir == 1) {
            titleBarHidden = false;
            animateTopMargin(titleBarParams.topMargin, 0);
        }
    }

    /**
     * Returns the floating title bar layout when floating, else the regular
     * title bar layout.
     */
    @Override
    protected final int getLayoutRes() {
        if (floating) {
            return R.layout.lib_bwv_with_floating_titlebar_webview;
        }
        return R.layout.lib_bwv_with_titlebar_webview;
    }

    /**
     * Children are gathered before any are removed, because removing inside the index loop would
     * shift later children down and skip them. Views tagged under R.string.localbutton are kept.
     */
    public final void clearRightButtons() {
        List<View> toRemoveViews = new ArrayList<View>();
        for (int i = 0; i < this.rightContainer.getChildCount(); i++) {
            View child = this.rightContainer.getChildAt(i);
            if (child.getTag(R.string.localbutton) == null) {
                toRemoveViews.add(child);
            }
        }
        for (int i = 0; i < toRemoveViews.size(); i++) {
            this.rightContainer.removeView(toRemoveViews.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            goBackOrFinish();
        } else if (v.getId() == R.id.btn_close) {
            // Close finishes the activity at once, whatever the page history holds.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags keep their false defaults.
        if (getArguments() != null) {
            floating = getArguments().getBoolean("floating");
            openAnim = getArguments().getBoolean("openAnim");
        }
    }

    @Override
    public void onDestroyView() {
        callback = null;
        // Stopping the animator keeps later frames from changing the params of a view that has
        // been torn down.
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroyView();
    }
}
