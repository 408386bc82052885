/*
 * A CoordinatorLayout whose nested scrolling can be switched off. When allowScroll is false, both
 * start overloads turn down new nested scrolls, and both scroll overloads drop scroll deltas
 * before they reach the superclass.
 */
package com.belvotia.community.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class MyCoordinatorLayout extends CoordinatorLayout {
    /**
     * This is read again on every nested-scroll callback, so a change takes effect at once, even
     * in the middle of a gesture that has already been accepted.
     */
    public boolean allowScroll = true;

    public MyCoordinatorLayout(Context context) {
        super(context);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both onNestedScroll overloads of this CoordinatorLayout release are guarded, because which one is called depends on the
     * child's nested-scroll API level.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (allowScroll) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (allowScroll) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Because of short-circuiting, super is never asked when scrolling is off. The false
        // return means this layout does not take part in that nested scroll.
        return allowScroll && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return allowScroll && super.onStartNestedScroll(child, target, axes, type);
    }

    /**
     * Setting this has the same effect as writing the public allowScroll field directly.
     */
    public void setAllowForScroll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }
}
