package com.belvotia.community.activity;

import com.github.chrisbanes.photoview.f;

/**
 * A single tap on the photo closes the viewer.
 */
final class PhotoTapListener implements f {
    private final ImageShowActivity activity;

    PhotoTapListener(ImageShowActivity imageShowActivity) {
        this.activity = imageShowActivity;
    }

    @Override
    public final void a() {
        this.activity.onBackPressed();
    }
}
