/*
 * Runs after the photo view's preview fails to load and does the same as on success. The enter
 * transition still starts, and the original URL is still tried 350 ms later.
 */
package com.belvotia.community.activity;

final class PostponedLoadRunnableOnFailure implements Runnable {
    private final ImageLoadListener imageLoadListener;

    PostponedLoadRunnableOnFailure(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public final void run() {
        this.imageLoadListener.activity.supportStartPostponedEnterTransition();
        ImageShowActivity.loadUrlDelayed(this.imageLoadListener.activity, this.imageLoadListener.item.getOriginalUrl());
    }
}
