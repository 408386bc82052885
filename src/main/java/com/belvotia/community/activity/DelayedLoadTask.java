package com.belvotia.community.activity;

import android.widget.ImageView;

import androidx.fragment.app.e;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i;

/**
 * Loads the URL into the photo view. The drawable currently shown is used as the placeholder, so
 * the preview stays visible while the original loads.
 */
final class DelayedLoadTask implements Runnable {
    private final ImageShowActivity activity;
    private final String url;

    DelayedLoadTask(ImageShowActivity imageShowActivity, String str) {
        this.activity = imageShowActivity;
        this.url = str;
    }

    @Override
    public final void run() {
        ((i) b_2.a((e) this.activity).a(this.url).a(this.activity.getPhotoView().getDrawable())).a((ImageView) this.activity.getPhotoView());
    }
}
