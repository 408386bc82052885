/*
 * Binds ImageShowView's two views by id from a source view, using ButterKnife's required lookup.
 * The lookup uses the quoted field names in its error message when a view is missing. unbind
 * clears the link to the target and the target's view fields.
 */
package com.belvotia.community.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.belvotia.community.R;

public final class ImageShowView_ViewBinding
  implements Unbinder
{
  private ImageShowView target;
  
  public ImageShowView_ViewBinding(ImageShowView target, View source)
  {
    this.target = target;
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mPhotoView'", PhotoView.class);
    target.mScaleImageView = Utils.findRequiredViewAsType(source, R.id.iv_scale_view, "field 'mScaleImageView'", SubsamplingScaleImageView.class);
  }

  @Override
  public void unbind()
  {
    ImageShowView target = this.target;
    this.target = null;
    target.mPhotoView = null;
    target.mScaleImageView = null;
  }
}
