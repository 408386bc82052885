/*
 * Stand-in for Matisse (not served by Maven Central): only the members this app calls, written
 * from its call sites.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/** Loads images for the picker. */
public interface ImageEngine {
    /** Loads a square thumbnail of {@code resize} pixels into the view. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
