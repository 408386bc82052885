/*
 * Starts an image picker when created and reports the chosen images as an ImageResultEvent on the
 * default EventBus. Picker results arrive with request code 100. If cropping was asked for, the
 * first picked image goes on to the system crop action with request code 101, and the event is
 * posted when that crop result comes back. The crop options are read from intent extras in
 * onCreate. The output file is kept in croppedFile between the two results. The activity finishes
 * after it posts a result.
 */
package com.belvotia.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.belvotia.base.utils.ImageEvents;
import com.belvotia.base.util.ToastUtils;
import com.zhihu.matisse.Matisse;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImagePickerBridgeActivity
  extends BaseActivity
{
  /**
   * Created through the byte constructor. It declares no members of its own.
   */
  public static final Companion Companion = new Companion((byte)0);
  /**
   * Set just before the crop intent starts and read when request 101 returns; stays null if no
   * crop was launched.
   */
  private File croppedFile;
  /**
   * Aspect ratio for the crop. It is only sent when both width and height are above zero, so a
   * ratio of 1 and 1 gives a square crop, and a 0 on either side leaves the crop free.
   */
  private int aspectWidth;
  private int aspectHeight;
  private boolean needCrop;
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancel, a failure or a null intent falls through to post a null result,
    // so the listener always hears back.
    if ((data != null) && (resultCode == RESULT_OK)) {
      switch (requestCode)
      {
      // An unknown request code returns without posting anything and without finishing.
      default: 
        return;
      case 100: 
        List<Uri> uris = Matisse.obtainResult(data);
        // Only the first picked image is cropped. With cropping off or an empty list, the list is
        // posted as it is.
        if ((needCrop) && (uris != null) && (!uris.isEmpty()))
        {
          Uri uri = uris.get(0);
          if (uri != null)
          {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            // The file is named after the current time in milliseconds, so each crop writes to a
            // new file in the external cache dir.
            this.croppedFile = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()));
            cropIntent.putExtra("output", (Parcelable)Uri.fromFile(this.croppedFile));
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop", "true");
            int width = aspectWidth;
            if ((width > 0) && (aspectHeight > 0))
            {
              cropIntent.putExtra("aspectX", width);
              cropIntent.putExtra("aspectY", aspectHeight);
            }
            cropIntent.putExtra("noFaceDetection", true);
            startActivityForResult(cropIntent, 101);
          }
          // Returns without finishing so the activity is still alive to receive the crop result.
          return;
        }
        EventBus.getDefault().post(new ImageEvents.ImageResultEvent(uris));
        break;
      case 101: 
        File file = croppedFile;
        // A missing file means the crop activity wrote nothing; a toast is shown and a null result
        // is posted.
        if ((file != null) && (file.exists()))
        {
          List<Uri> croppedUris = new ArrayList<>();
          croppedUris.add(Uri.fromFile(croppedFile));
          EventBus.getDefault().post(new ImageEvents.ImageResultEvent(croppedUris));
          break;
        }
        ToastUtils.showToast("裁剪图片失败");
        EventBus.getDefault().post(new ImageEvents.ImageResultEvent(null));
        break;
      }
      finish();
      return;
    }
    EventBus.getDefault().post(new ImageEvents.ImageResultEvent(null));
    finish();
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    aspectWidth = getIntent().getIntExtra("extra_aspect_width", 0);
    aspectHeight = getIntent().getIntExtra("extra_aspect_height", 0);
    needCrop = getIntent().getBooleanExtra("extra_need_crop", false);
    // Images only, with camera capture through the given FileProvider authority and numbered
    // selection; the result comes back to onActivityResult as request 100.
    Matisse.from(this).choose(com.zhihu.matisse.MimeType.ofImage()).capture(true)
        .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.belvotia.community.fileProvider")).countable(true).showSingleMediaType(true)
        .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine()).forResult(100);
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public Companion(byte marker)
    {
      this();
    }
  }
}
