/*
 * A WebView that tracks the vertical direction of the latest scroll and reports it to a listener
 * when the finger lifts. onScrollChanged records the sign of each offset change, and onTouchEvent
 * resets it on press and delivers it on release. setOverScrollMode tolerates certain WebView
 * loading failures.
 */
package com.belvotia.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.belvotia.webview.utils.Logger;

public class ScrollWebView extends WebView {
    private OnScrollListener scrollListener;
    /**
     * 0 means no scroll since the last press, -1 means the scroll offset grew, and 1 means it
     * shrank or the content is too short to scroll.
     */
    private int scrollDirection;

    public interface OnScrollListener {
        void onScrollDirection(int direction);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Direction is recorded only while a listener is set.
        if (scrollListener == null) {
            return;
        }

        // For example, t=300 and oldt=250 give 50 and direction -1; a zero change keeps the
        // previous value.
        int dtY = t - oldt;
        if (dtY > 0) {
            scrollDirection = -1;
        } else if (dtY < 0) {
            scrollDirection = 1;
        }

        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
            // scrolled to the bottom
        } else if (getScrollY() == 0) {
            // scrolled to the top
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollDirection = 0;
        }
        if (scrollListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scrollDirection == 0) {
                    // Scaled content height minus view height: 800 at scale 1.5 against a 1000 px
                    // view leaves 200, so a tap on that page reports 0, while a page within 10 px
                    // of the view height reports 1.
                    if ((getContentHeight() * getScale() - getHeight()) > 10) {
                        // 内容高度大于可视高度
                    } else {
                        scrollDirection = 1;
                    }
                }
                scrollListener.onScrollDirection(scrollDirection);
            }
        }

        return super.onTouchEvent(event);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            String errMsg = e.getMessage();
            // Only throwables whose message contains one of these WebView loading failures are
            // logged and swallowed; a null, empty or other message is rethrown.
            if (!TextUtils.isEmpty(errMsg)
                    && (errMsg.contains("Failed to load WebView provider: No WebView installed")
                    || errMsg.contains("android.content.res.Resources$NotFoundException:failed to redirect ResourcesImpl")
                    || errMsg.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || errMsg.contains("java.lang.RuntimeException: Cannot load WebView"))) {
                Logger.e("ScrollWebView", errMsg);
            } else {
                throw e;
            }
        }
    }
}
