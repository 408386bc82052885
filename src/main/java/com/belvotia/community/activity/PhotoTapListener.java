/*
 * A tap anywhere on the photo view closes the image viewer through its back handling. The tap
 * position is ignored.
 */
package com.belvotia.community.activity;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

final class PhotoTapListener implements OnPhotoTapListener {
    private final ImageShowActivity activity;

    PhotoTapListener(ImageShowActivity imageShowActivity) {
        this.activity = imageShowActivity;
    }

    @Override
    public final void onPhotoTap(ImageView view, float x, float y) {
        this.activity.onBackPressed();
    }
}
