package com.belvotia.community.activity;

import android.view.View;

/**
 * Routes the player's back button through the activity's back handling, so it exits fullscreen
 * first.
 */
final class VideoBackClickListener implements View.OnClickListener {
    final VideoPlayActivity activity;

    VideoBackClickListener(VideoPlayActivity backClickListener) {
        this.activity = backClickListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
