package com.belvotia.base.view;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * Drawing state of a rounded view: the mask paint draws the rounded rectangle, and the content
 * paint keeps only the content that falls inside it.
 */
public final class RoundHelper {
    public final View view;
    public final RectF bounds = new RectF();
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint contentPaint = new Paint();
    public float radius;

    public RoundHelper(View view) {
        this.view = view;
        // SRC_IN keeps content pixels only where the destination already has pixels, so the mask
        // must be drawn before the content.
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }
}
