package com.belvotia.community.activity;

import android.view.View;

/**
 * A click on the subsampling view closes the viewer in the same way as back.
 */
final class BackClickListener implements View.OnClickListener {
    private final ImageShowActivity activity;

    BackClickListener(ImageShowActivity imageShowActivity) {
        this.activity = imageShowActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
