/*
 * A nested-scrolling web view that shares horizontal gestures with the nearest horizontally
 * scrollable ancestor. On touch down it stops that ancestor from intercepting. When a horizontal
 * over-scroll is clamped at an edge, it lets the ancestor intercept again, so the swipe carries on
 * in the parent. The ancestor is searched for lazily and cached in touchParent. It also keeps a
 * vertical scroll baseline that starts again with each gesture.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class LediWebView extends NestedScrollWebView {

    private ViewGroup touchParent;
    private int lastScrollY; //上次位置记录
    /**
     * True means the next scroll change sets a new baseline. It starts true, and ACTION_UP and
     * ACTION_CANCEL set it back to true.
     */
    private boolean directionR = true;

    private ScrollCallback scrollCallback;

    public LediWebView(Context context) {
        super(context);
    }

    public LediWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LediWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Climbs at most level ancestors. It stops with null at the root, at a parent that is not a
     * ViewGroup, or when the limit is used up.
     */
    private static ViewGroup findHorizontalScrollParent(View view, int level) {
        while (level != 0) {
            ViewParent parent = view.getParent();
            if (parent == null) {
                return null;
            }
            if (!(parent instanceof ViewGroup)) {
                return null;
            }
            ViewGroup viewGroup = (ViewGroup) parent;
            if (canScrollEitherHorizontally(viewGroup)) {
                return viewGroup;
            }
            view = viewGroup;
            level--;
        }
        return null;
    }

    private static boolean canScrollEitherHorizontally(View view) {
        // Checks both directions with a step of 100, so it is true when the view can still scroll
        // either left or right.
        return view.canScrollHorizontally(100) || view.canScrollHorizontally(-100);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // clampedX means the page hit its left or right edge. Letting the ancestor intercept again
        // passes the rest of the swipe to it.
        if (clampedX) {
            if (touchParent == null) {
                // Searches up to 10 levels. A null result is not cached, so the search runs again
                // on the next over-scroll or touch down.
                touchParent = findHorizontalScrollParent(this, 10);
            }
            if (touchParent != null) {
                touchParent.requestDisallowInterceptTouchEvent(false);
            }
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * 切记在onScrollChanged中调用super.onScrollChanged(l, t, oldl, oldt);
     * *
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The first scroll change after a gesture ends sets the baseline to the current offset.
        if (directionR) {
            lastScrollY = t;
            directionR = false;
        }
        // The baseline only moves once the offset has gone more than 132 pixels from it. For
        // example, with a baseline of 0, t = 140 moves it to 140, while t = 100 leaves it at 0.
        if (t - lastScrollY > 132) {
            lastScrollY = t;
        }
        if (lastScrollY - t > 132) {
            lastScrollY = t;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchParent == null) {
                    touchParent = findHorizontalScrollParent(this, 10);
                }

                if (touchParent != null) {
                    // Asking on every down keeps the ancestor from stealing the gesture until an
                    // over-scroll hands it back.
                    touchParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                directionR = true;
                break;

        }

        // The superclass still handles every event, so this switch only adds the parent and
        // baseline bookkeeping.
        return super.onTouchEvent(event);
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public interface ScrollCallback {

    }
}
