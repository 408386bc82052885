/*
 * Stand-in for PhotoView 2.x (not served by Maven Central): only the members this app calls,
 * written from its call sites.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * A single tap landed on the shown image. {@code x} and {@code y} are the tap's place inside
     * the drawable as fractions of its shown width and height (0 at the left/top, 1 at the
     * right/bottom).
     */
    void onPhotoTap(ImageView view, float x, float y);
}
