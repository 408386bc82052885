package com.belvotia.community.activity;

import android.app.Activity;
import android.view.View;

/**
 * A click on the subsampling view closes the viewer in the same way as back; the player's back
 * button goes through the activity's back handling too, so it exits fullscreen first.
 */
final class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
