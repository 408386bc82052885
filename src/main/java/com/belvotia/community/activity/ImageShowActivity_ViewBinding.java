/*
 * Binds the viewer's photo view and subsampling view into the activity's fields by id when
 * constructed, and nulls them again on unbind.
 */
package com.belvotia.community.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.belvotia.community.R;

public final class ImageShowActivity_ViewBinding implements Unbinder {
    private ImageShowActivity target;

    public ImageShowActivity_ViewBinding(ImageShowActivity imageShowActivity, View view) {
        this.target = imageShowActivity;
        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type, naming the field in the message.
        imageShowActivity.mPhotoView = (PhotoView) Utils.findRequiredViewAsType(view, R.id.iv_photo, "field 'mPhotoView'", PhotoView.class);
        imageShowActivity.mScaleImageView = (SubsamplingScaleImageView) Utils.findRequiredViewAsType(view, R.id.iv_scale_view, "field 'mScaleImageView'", SubsamplingScaleImageView.class);
    }

    @Override
    public void unbind() {
        ImageShowActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mPhotoView = null;
        target.mScaleImageView = null;
    }
}
