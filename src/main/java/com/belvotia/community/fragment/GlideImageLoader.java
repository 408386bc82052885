package com.belvotia.community.fragment;

import a.d.b.g;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvotia.webview.image.ImageLoader;

/**
 * Stateless singleton passed to web view fragments as their image loader.
 */
final class GlideImageLoader implements ImageLoader {
    public static final GlideImageLoader INSTANCE = new GlideImageLoader();

    @Override
    public final void loadImage(Context ctx, ImageView imageView, String url) {
        g.b(imageView, "imageView");
        g.b(url, "url");
        Glide.with(ctx).load(url).into(imageView);
    }
}
