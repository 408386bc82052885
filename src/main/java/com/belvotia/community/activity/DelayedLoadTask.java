package com.belvotia.community.activity;

import com.bumptech.glide.Glide;

/**
 * Loads the URL into the photo view. The drawable currently shown is used as the placeholder, so
 * the preview stays visible while the original loads.
 */
final class DelayedLoadTask implements Runnable {
    private final ImageShowActivity activity;
    private final String url;

    DelayedLoadTask(ImageShowActivity imageShowActivity, String url) {
        this.activity = imageShowActivity;
        this.url = url;
    }

    @Override
    public final void run() {
        // The viewer may have been closed in the 350 ms since this was posted.
        if (this.activity.isDestroyed()) {
            return;
        }
        Glide.with(this.activity).load(this.url).placeholder(this.activity.getPhotoView().getDrawable()).into(this.activity.getPhotoView());
    }
}
