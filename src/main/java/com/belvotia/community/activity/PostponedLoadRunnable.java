/*
 * Runs after the photo view's preview loads. It starts the postponed enter transition, then
 * schedules the original URL into the photo view 350 ms later.
 */
package com.belvotia.community.activity;

final class PostponedLoadRunnable implements Runnable {
    private final ImageLoadListener imageLoadListener;

    PostponedLoadRunnable(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public final void run() {
        this.imageLoadListener.activity.supportStartPostponedEnterTransition();
        ImageShowActivity.loadUrlDelayed(this.imageLoadListener.activity, this.imageLoadListener.item.getOriginalUrl());
    }
}
