/*
 * Shows one ImageItem and lets the user zoom it, close it or save it. Images more than three times
 * taller than wide go to a SubsamplingScaleImageView through showImage, which loads the item's url
 * as a file and then calls showOriginal to repeat the load with the original url. Other images
 * load the url into the PhotoView, and then loadPreview loads the original url after a delay,
 * using the current picture as placeholder. Both paths call the host's
 * supportStartPostponedEnterTransition once loading ends. A tap closes the host with its
 * transition. A long press opens an option dialog whose action downloads the original and saves it
 * to the gallery.
 */
package com.belvotia.community.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.belvotia.base.util.Logger;
import com.belvotia.base.util.ScreenUtils;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.base.utils.ImageSaver;
import com.belvotia.base.view.OptionDialog;
import com.belvotia.base.view.OptionPanelView;
import com.belvotia.community.R;
import com.belvotia.community.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ImageShowView
  extends FrameLayout
{
  @BindView(R.id.iv_photo)
  public PhotoView mPhotoView;
  @BindView(R.id.iv_scale_view)
  public SubsamplingScaleImageView mScaleImageView;
  /**
   * Kept for the save action, which needs the original url.
   */
  private ImageItem imageItem;
  
  /**
   * The views are bound by ButterKnife before any listener is attached to them.
   */
  public ImageShowView(Context context, final ImageItem item)
  {
    super(context, null, 0);
    LayoutInflater.from(context).inflate(R.layout.image_show_layout, this);
    ButterKnife.bind(this);
    mPhotoView.setOnPhotoTapListener(new OnPhotoTapListener()
    {
      @Override
      public final void onPhotoTap(ImageView view, float x, float y)
      {
        ImageShowView.onPreviewTapped(ImageShowView.this);
      }
    });
    mPhotoView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public final boolean onLongClick(View view)
      {
        ImageShowView.showSaveOptions(ImageShowView.this);
        return true;
      }
    });
    mScaleImageView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public final boolean onLongClick(View view)
      {
        ImageShowView.showSaveOptions(ImageShowView.this);
        return true;
      }
    });
    // Zoom is capped at 5x. SCALE_TYPE_START sets how small the image can be zoomed out.
    mScaleImageView.setMaxScale(5.0F);
    mScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
    mScaleImageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        ImageShowView.onPreviewTapped(ImageShowView.this);
      }
    });
    imageItem = item;
    // Very tall images are shown in the subsampling view instead of the photo view
    if ((item.getWidth() > 0) && ((float)item.getHeight() / item.getWidth() > 3.0F))
    {
      // Example: 1080x4000 gives a ratio of about 3.7, so it goes to the scale view. A width of 0
      // skips the ratio check and uses the photo view.
      showImage(item, false);
      return;
    }
    mPhotoView.setVisibility(View.VISIBLE);
    Glide.with(this).load(item.getUrl()).listener(new RequestListener()
    {
      @Override
      public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
      {
        // Posted to a Handler so the follow-up runs after Glide's callback returns. Failure and
        // success both go on to load the original.
        new Handler().post(new Runnable()
        {
          @Override
          public final void run()
          {
            FragmentActivity activity = ImageShowView.activityOf(ImageShowView.this);
            if (activity != null) {
              activity.supportStartPostponedEnterTransition();
            }
            ImageShowView.loadPreview(ImageShowView.this, item.getOriginalUrl());
          }
        });
        // Returning false lets Glide also apply its usual handling to the target.
        return false;
      }
      
      @Override
      public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
      {
        new Handler().post(new Runnable()
        {
          @Override
          public final void run()
          {
            FragmentActivity activity = ImageShowView.activityOf(ImageShowView.this);
            if (activity != null) {
              activity.supportStartPostponedEnterTransition();
            }
            ImageShowView.loadPreview(ImageShowView.this, item.getOriginalUrl());
          }
        });
        return false;
      }
    }).into(mPhotoView);
  }
  
  /**
   * Returns screenWidth / imageWidth in the four listed size cases and 1.0 otherwise. An empty
   * path or a failed decode gives 2.0. Example: a 540 px wide, 2000 px tall image on a 1080x1920
   * screen gives 2.0. The whole bitmap is decoded only to read its size and is recycled before
   * returning.
   */
  public static float calculateScale(String path)
  {
    if (TextUtils.isEmpty(path)) {
      return 2.0F;
    }
    Bitmap bitmap = null;
    try
    {
      bitmap = BitmapFactory.decodeFile(path);
    }
    catch (OutOfMemoryError error)
    {
      // Out of memory is caught and treated like a failed decode.
      error.printStackTrace();
    }
    if (bitmap == null) {
      return 2.0F;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    Logger.debug("dw " + width + " dh " + height);
    int screenWidth = ScreenUtils.getScreenWidth();
    int screenHeight = ScreenUtils.getScreenHeight();
    float scale;
    if ((width > screenWidth) && (height > screenHeight)) {
      scale = screenWidth * 1.0F / width;
    } else if ((width < screenWidth) && (height < screenHeight)) {
      scale = screenWidth * 1.0F / width;
    } else if ((width <= screenWidth) && (height > screenHeight)) {
      scale = screenWidth * 1.0F / width;
    } else if ((width > screenWidth) && (height <= screenHeight)) {
      scale = screenWidth * 1.0F / width;
    } else {
      scale = 1.0F;
    }
    bitmap.recycle();
    return scale;
  }
  
  /**
   * Fetches the original url as a file via Glide without a view target and saves it to the
   * gallery.
   */
  public static final void downloadOriginal(final ImageShowView view)
  {
    if (view.imageItem == null) {
      return;
    }
    Glide.with(view).asFile().load(view.imageItem.getOriginalUrl()).listener(new RequestListener()
    {
      @Override
      public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
      {
        ToastUtils.showToast(R.string.save_img_failed);
        // Returning true marks the failure as handled after the toast.
        return true;
      }
      
      @Override
      public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
      {
        File file = (File)resource;
        if (file == null) {
          return false;
        }
        // The file name is the url's last path segment, e.g. ".../a/b.jpg" gives "b.jpg", or the
        // current millis if there is none.
        Uri uri = Uri.parse(ImageShowView.imageItemOf(view).getOriginalUrl());
        String fileName = uri.getLastPathSegment();
        if (fileName == null) {
          fileName = String.valueOf(System.currentTimeMillis());
        }
        ImageSaver.saveToGallery(view.getContext(), file, fileName);
        return true;
      }
    }).submit();
  }
  
  /**
   * Repeats showImage with original set, so the scale view reloads from the original url.
   */
  public static final void showOriginal(ImageShowView view, ImageItem item)
  {
    view.showImage(item, true);
  }
  
  /**
   * Waits 350 ms, then loads path into the photo view with its current drawable as placeholder, so
   * the earlier picture stays up until the new one is ready.
   */
  public static final void loadPreview(final ImageShowView view, final String path)
  {
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        // The host may have been closed in the 350 ms since this was posted.
        FragmentActivity activity = ImageShowView.activityOf(view);
        // Only a destroyed FragmentActivity stops the load; when the context is not a
        // FragmentActivity, the load still runs.
        if (activity != null && activity.isDestroyed()) {
          return;
        }
        ((RequestBuilder)Glide.with(view).load(path).placeholder(view.getMPhotoView().getDrawable())).into(view.getMPhotoView());
      }
    }, 350L);
  }
  
  /**
   * original chooses between getOriginalUrl and getUrl. A first load with original false calls
   * showOriginal on success, which runs this again with true and does not loop further.
   */
  private final void showImage(final ImageItem item, final boolean original)
  {
    if (item == null) {
      return;
    }
    mScaleImageView.setVisibility(View.VISIBLE);
    Glide.with(this).asFile().load(original ? item.getOriginalUrl() : item.getUrl()).listener(new RequestListener()
    {
      @Override
      public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
      {
        FragmentActivity activity = ImageShowView.activityOf(ImageShowView.this);
        if (activity != null) {
          activity.supportStartPostponedEnterTransition();
        }
        // Returning true means Glide does nothing further with the failure.
        return true;
      }
      
      @Override
      public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
      {
        File file = (File)resource;
        FragmentActivity activity = ImageShowView.activityOf(ImageShowView.this);
        if (activity != null) {
          activity.supportStartPostponedEnterTransition();
        }
        if (file == null) {
          return false;
        }
        ImageSource source = ImageSource.uri(Uri.fromFile(file));
        // The starting scale comes from calculateScale, with the image's top-left corner at the
        // view's top-left and no rotation.
        ImageShowView.this.getMScaleImageView().setImage(source, new ImageViewState(ImageShowView.calculateScale(file.getAbsolutePath()), new PointF(0.0F, 0.0F), SubsamplingScaleImageView.ORIENTATION_0));
        if (!original) {
          ImageShowView.showOriginal(ImageShowView.this, item);
        }
        return true;
      }
    }).submit();
  }
  
  public static final ImageItem imageItemOf(ImageShowView view)
  {
    return view.imageItem;
  }
  
  public static final FragmentActivity activityOf(ImageShowView view)
  {
    return view.getActivity();
  }
  
  /**
   * finishAfterTransition lets the host play its exit transition.
   */
  public static final void onPreviewTapped(ImageShowView view)
  {
    FragmentActivity activity = view.getActivity();
    if (activity != null) {
      activity.finishAfterTransition();
    }
  }
  
  /**
   * Builds a dialog with a single "save to gallery" option whose action is a SaveOptionAction for
   * this view.
   */
  public static final void showSaveOptions(ImageShowView view)
  {
    Context context = view.getContext();
    OptionDialog optionDialog = new OptionDialog(context);
    List<OptionPanelView.Option> options = new ArrayList<>();
    String title = view.getContext().getResources().getString(R.string.save_to_gallery);
    Function0<Unit> saveAction = new SaveOptionAction(view);
    options.add(new OptionPanelView.Option(R.drawable.icon_download, title, null, 0, saveAction, 12));
    optionDialog.setOptions(options);
    optionDialog.dialog.show();
  }
  
  /**
   * Null when the context is not a FragmentActivity, which callers check before use.
   */
  private final FragmentActivity getActivity()
  {
    Context context = getContext();
    return context instanceof FragmentActivity ? (FragmentActivity)context : null;
  }
  
  public final PhotoView getMPhotoView()
  {
    return mPhotoView;
  }
  
  public final SubsamplingScaleImageView getMScaleImageView()
  {
    return mScaleImageView;
  }
  
  /**
   * Listeners and settings are applied only in the constructor, so a view set here has none of
   * them.
   */
  public final void setMPhotoView(PhotoView mPhotoView)
  {
    this.mPhotoView = mPhotoView;
  }
  
  public final void setMScaleImageView(SubsamplingScaleImageView mScaleImageView)
  {
    this.mScaleImageView = mScaleImageView;
  }
}
