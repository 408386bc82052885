/*
 * Full-screen image viewer that reads an ImageItem from the "image" JSON extra and picks one of
 * two views by aspect ratio. Images more than three times taller than wide go to the subsampling
 * view through loadImage, which downloads the preview URL to a file, shows it, then repeats for
 * the original URL. Other images load into the photo view via Glide with an ImageLoadListener,
 * whose callbacks start the postponed enter transition and schedule the original URL through
 * loadUrlDelayed and DelayedLoadTask. A tap on either view closes the viewer as back does.
 */
package com.belvotia.community.activity;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.belvotia.base.BaseActivity;
import com.belvotia.base.util.GsonUtils;
import com.belvotia.base.util.Logger;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.community.R;
import com.belvotia.community.model.ImageItem;

import java.io.File;

public final class ImageShowActivity extends BaseActivity {
    @BindView(R.id.iv_photo)
    public PhotoView mPhotoView;
    @BindView(R.id.iv_scale_view)
    public SubsamplingScaleImageView mScaleImageView;

    private ImageItem currentItem;

    // Scale at which the decoded image fills the screen width.
    public static float computeFitScale(String str) {
        // An empty path, or a bitmap that cannot be decoded (including one that runs out of memory
        // while decoding), falls back to a scale of 2.
        if (TextUtils.isEmpty(str)) {
            return 2.0f;
        }
        Bitmap decodeFile = null;
        try {
            decodeFile = BitmapFactory.decodeFile(str);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (decodeFile == null) {
            return 2.0f;
        }
        // The whole file is decoded only to read its pixel size, and the bitmap is recycled before
        // returning.
        int width = decodeFile.getWidth();
        int height = decodeFile.getHeight();
        Logger.debug("dw " + width + " dh " + height);
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        float screenWidthF = (float) screenWidth;
        float fitWidth = screenWidthF * 1.0f;
        float scale = 1.0f;
        // Every branch gives the screen width divided by the image width: a 540 px wide image on a
        // 1080 px screen gives 2.0, and a 2160 px one gives 0.5. When the width is below the
        // screen width and the height exactly equals the screen height, no branch matches and the
        // scale stays 1.0.
        if (width > screenWidth && height > screenHeight) {
            scale = fitWidth / ((float) width);
        } else if (width < screenWidth && height < screenHeight) {
            scale = fitWidth / ((float) width);
        } else if (width <= screenWidth && height > screenHeight) {
            scale = fitWidth / ((float) width);
        } else if (width > screenWidth && height <= screenHeight) {
            scale = fitWidth / ((float) width);
        }
        decodeFile.recycle();
        return scale;
    }

    /**
     * Called from the preview download's success callback to start the second pass of loadImage
     * with the original URL.
     */
    public static final void loadOriginalImage(ImageShowActivity activity, ImageItem imageItem) {
        activity.loadImage(imageItem, true);
    }

    /**
     * Waits 350 ms before DelayedLoadTask swaps the photo view to the given URL. The current
     * drawable is kept as the placeholder, so the preview stays visible meanwhile.
     */
    public static final void loadUrlDelayed(ImageShowActivity activity, String url) {
        new Handler().postDelayed(new DelayedLoadTask(activity, url), 350L);
    }

    // Shows the image in the subsampling view; after the preview has loaded, the original follows.
    private final void loadImage(final ImageItem imageItem, final boolean original) {
        if (imageItem == null) {
            return;
        }
        SubsamplingScaleImageView subsamplingScaleImageView = this.mScaleImageView;
        if (subsamplingScaleImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mScaleImageView");
        }
        subsamplingScaleImageView.setVisibility(View.VISIBLE);
        // downloadOnly with preload fetches the URL into Glide's cache as a file without binding
        // any view. The first pass uses the preview URL and the second pass uses the original URL.
        Glide.with(this).downloadOnly().load(original ? imageItem.getOriginalUrl() : imageItem.getUrl()).listener(new RequestListener<File>() {
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Both callbacks start the transition, so a failed download does not hold the
                // screen back. Returning true marks the failure as handled, so Glide does not pass
                // it on to the target.
                ImageShowActivity.this.supportStartPostponedEnterTransition();
                return true;
            }

            @Override
            public final boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                ImageShowActivity.this.supportStartPostponedEnterTransition();
                if (file == null) {
                    return false;
                }
                ImageSource source = ImageSource.uri(Uri.fromFile(file));
                Intrinsics.checkExpressionValueIsNotNull(source, "ImageSource.uri(Uri.fromFile(file))");
                SubsamplingScaleImageView scaleImageView = ImageShowActivity.this.mScaleImageView;
                if (scaleImageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mScaleImageView");
                }
                // The image opens at the computed fit scale with its top-left corner at the view's
                // origin and no rotation, so a tall image starts at its top and fills the width.
                scaleImageView.setImage(source, new ImageViewState(ImageShowActivity.computeFitScale(file.getAbsolutePath()), new PointF(0.0f, 0.0f), SubsamplingScaleImageView.ORIENTATION_0));
                // Only the preview pass chains to the original. The original pass passes true, so
                // it stops here and cannot loop.
                if (!original) {
                    ImageShowActivity.loadOriginalImage(ImageShowActivity.this, imageItem);
                }
                return true;
            }
        }).preload();
    }

    /**
     * Used by DelayedLoadTask. Like the other field reads here, it throws if the binding has not
     * set the view or has cleared it.
     */
    public final PhotoView getPhotoView() {
        PhotoView photoView = this.mPhotoView;
        if (photoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPhotoView");
        }
        return photoView;
    }

    @Override
    public final void finish() {
        super.finish();
        // Passing 0 for both animations closes the viewer without a window transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Postponed before the layout is set, so the enter transition waits for an image. Each
        // load path below calls supportStartPostponedEnterTransition when it completes.
        supportPostponeEnterTransition();
        setContentView(R.layout.image_show_layout);
        String stringExtra = getIntent().getStringExtra("image");
        if (stringExtra == null) {
            return;
        }
        ImageItem imageItem = (ImageItem) GsonUtils.Companion.fromJson(stringExtra, ImageItem.class);
        // JSON that parses to null still starts the transition before going back, so the postponed
        // activity can close.
        if (imageItem == null) {
            supportStartPostponedEnterTransition();
            onBackPressed();
            return;
        }
        PhotoView photoView = this.mPhotoView;
        if (photoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPhotoView");
        }
        // Taps on either view act as back: PhotoTapListener handles the photo view here, and
        // BackClickListener handles the subsampling view below.
        photoView.setOnPhotoTapListener(new PhotoTapListener(this));
        SubsamplingScaleImageView subsamplingScaleImageView = this.mScaleImageView;
        if (subsamplingScaleImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mScaleImageView");
        }
        subsamplingScaleImageView.setMaxScale(5.0f);
        SubsamplingScaleImageView subsamplingScaleImageView2 = this.mScaleImageView;
        if (subsamplingScaleImageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mScaleImageView");
        }
        subsamplingScaleImageView2.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
        SubsamplingScaleImageView subsamplingScaleImageView3 = this.mScaleImageView;
        if (subsamplingScaleImageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mScaleImageView");
        }
        subsamplingScaleImageView3.setOnClickListener(new BackClickListener(this));
        this.currentItem = imageItem;
        // Very tall images are shown in the subsampling view instead of the photo view.
        boolean tall = true;
        // A width of zero or less counts as not tall, which also avoids dividing by zero. For
        // example, 1000x4000 gives a ratio of 4 and uses the subsampling view, while 1000x3000
        // gives exactly 3 and uses the photo view.
        if (imageItem.getWidth() <= 0 || ((float) imageItem.getHeight()) / ((float) imageItem.getWidth()) <= 3.0f) {
            tall = false;
        }
        if (tall) {
            // Only the path below makes the photo view visible.
            loadImage(imageItem, false);
            return;
        }
        PhotoView photoView2 = this.mPhotoView;
        if (photoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPhotoView");
        }
        photoView2.setVisibility(View.VISIBLE);
        // The first request loads the preview URL. ImageLoadListener then schedules the original
        // URL into the same view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageItem.getUrl()).addListener(new ImageLoadListener(this, imageItem));
        PhotoView photoView3 = this.mPhotoView;
        if (photoView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPhotoView");
        }
        requestBuilder.into(photoView3);
    }
}
