package com.belvotia.community.activity;

import android.os.Handler;

import com.bumptech.glide.f.g;
import com.bumptech.glide.load.b.q;
import com.belvotia.community.model.ImageItem;

/**
 * Preview-load listener. Both outcomes are posted to the main handler, and both return false so
 * the loader still sets the result on the view.
 */
public final class ImageLoadListener implements g {
    final ImageShowActivity activity;
    final ImageItem item;

    ImageLoadListener(ImageShowActivity imageShowActivity, ImageItem imageItem) {
        this.activity = imageShowActivity;
        this.item = imageItem;
    }

    @Override
    public final boolean a(q qVar) {
        new Handler().post(new PostponedLoadRunnableOnFailure(this));
        return false;
    }

    @Override
    public final boolean b(Object obj) {
        new Handler().post(new PostponedLoadRunnable(this));
        return false;
    }
}
