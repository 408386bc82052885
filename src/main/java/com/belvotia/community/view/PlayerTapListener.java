/*
 * Passes a tap on the view it is attached to on to the held PostView through performClick, so the
 * card's own click listener handles it.
 */
package com.belvotia.community.view;

import android.view.View;

public final class PlayerTapListener implements View.OnClickListener {
    final PostView postView;

    public PlayerTapListener(PostView postView) {
        super();
        this.postView = postView;
    }

    @Override
    public final void onClick(View v) {
        postView.performClick();
    }
}
