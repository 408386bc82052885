/*
 * Recolours a drawable in place: SRC_IN keeps its alpha shape and fills it with the colour, and
 * null is ignored.
 */
package com.belvotia.webview.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Tints title bar icons in place.
 */
public final class IconTinter {
    private IconTinter() {
    }

    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
