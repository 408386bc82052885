package com.belvotia.webview.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the image at a URL into a view; the web view library uses it for toolbar button icons.
 */
public interface ImageLoader {
    /**
     * This interface sets no thread rule and no handling for a null url; both are up to the
     * implementation.
     */
    void loadImage(Context ctx, ImageView imageView, String url);
}
