/*
 * Forwards taps on the player's fullscreen button to the activity's orientation helper via
 * resolveByClick; the helper must exist before any tap arrives.
 */
package com.belvotia.community.activity;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
    final VideoPlayActivity activity;

    FullscreenClickListener(VideoPlayActivity videoPlayActivity) {
        this.activity = videoPlayActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VideoPlayActivity.getOrientationUtils(this.activity).resolveByClick();
    }
}
