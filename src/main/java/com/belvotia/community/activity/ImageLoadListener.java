/*
 * Glide listener for the photo view's preview request in ImageShowActivity. On success and on
 * failure alike, it posts a runnable that starts the postponed enter transition and schedules the
 * original URL. Returning false lets Glide deliver the result or error to the view as usual.
 */
package com.belvotia.community.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvotia.community.model.ImageItem;

public final class ImageLoadListener implements RequestListener<Drawable> {
    final ImageShowActivity activity;
    final ImageItem item;

    ImageLoadListener(ImageShowActivity imageShowActivity, ImageItem imageItem) {
        this.activity = imageShowActivity;
        this.item = imageItem;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Posted rather than run inline, so the work runs after Glide's callback has returned.
        new Handler().post(new PostponedLoadRunnableOnFailure(this));
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        new Handler().post(new PostponedLoadRunnable(this));
        return false;
    }
}
