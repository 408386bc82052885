/*
 * A TextView whose touch handling sends taps on clickable spans through one shared movement
 * method, and reports a touch as handled only when it hit a link. The constructors install
 * LinkTouchMovement. onTouchEvent clears linkClicked and lets TextView dispatch to that movement
 * method, which sets the flag on a link hit. With consumeTouch true, the view returns that flag
 * instead of TextView's result, so touches outside links are reported as not handled.
 * setTextViewHTML parses HTML into a mutable spannable buffer.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belvotia.community.activity.WebViewActivity;

/**
 * TextView fix LinkMovementMethod not scroll inner TextView
 */
public class TextViewFixTouchConsume extends TextView {
    /**
     * Set by LinkTouchMovement when a down or up landed on a clickable span.
     */
    boolean linkClicked;
    /**
     * When true, onTouchEvent reports only link hits as handled; when false it returns TextView's
     * own result.
     */
    boolean consumeTouch = true;

    public TextViewFixTouchConsume(Context context) {
        this(context, null);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every instance shares the same LinkTouchMovement object.
        setMovementMethod(LinkTouchMovement.sharedInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before dispatch because super.onTouchEvent reaches the movement method, which
        // sets it again on a link hit.
        linkClicked = false;
        boolean res = super.onTouchEvent(event);
        return consumeTouch ? linkClicked : res;
    }

    public void setTextViewHTML(String html) {
        Spanned originSpanned = Html.fromHtml(html);
        setText(new SpannableStringBuilder(originSpanned));
    }

    public static final class LinkTouchMovement extends LinkMovementMethod {
        private static LinkTouchMovement instance;

        public static LinkTouchMovement sharedInstance() {
            // Creates the instance on the first call and returns that same object afterwards.
            if(instance == null)
                instance = new LinkTouchMovement();
            return instance;
        }
        @Override
        public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            final int action = event.getAction();
            // Moves and other actions go straight to Touch for scrolling; only down and up are
            // hit-tested for links.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }

            // Converts view coordinates to layout coordinates, e.g. a touch at x=50 with 10px
            // total left padding and scrollX 30 gives 50-10+30=70.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // off is the character offset nearest x on that line, and getSpans(off, off) returns
            // the spans covering it.
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When several spans overlap, only the first one found is acted on.
                    final ClickableSpan clickableSpan = link[0];
                    // A URL span's own click handling is bypassed; its URL is passed to
                    // WebViewActivity.Companion.start instead.
                    if (clickableSpan instanceof URLSpan) {
                        WebViewActivity.Companion.start(((URLSpan) clickableSpan).getURL());
                    } else {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // On down, the link's range becomes the buffer's selection.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Only this view type carries the flag; for other TextViews the true return alone
                // signals the hit.
                if (widget instanceof TextViewFixTouchConsume) {
                    ((TextViewFixTouchConsume) widget).linkClicked = true;
                }
                return true;
            } else {
                // A touch outside any link clears the selection left by an earlier down and still
                // goes to Touch so scrolling works, but is reported as not handled.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
        }
    }
}
