/*
 * Exposes Glide through the ImageLoader interface as one shared instance, INSTANCE; each call
 * starts a Glide request, bound to ctx, that loads the URL into the given ImageView.
 */
package com.belvotia.community.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvotia.webview.image.ImageLoader;

final class GlideImageLoader implements ImageLoader {
    public static final GlideImageLoader INSTANCE = new GlideImageLoader();

    @Override
    public final void loadImage(Context ctx, ImageView imageView, String url) {
        Intrinsics.checkParameterIsNotNull(imageView, "imageView");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Glide.with(ctx).load(url).into(imageView);
    }
}
