/*
 * A FrameLayout card that inflates video_card_layout into itself and keeps its root, a
 * VideoPlayerView and a summary text. Callers bind a summary whose tap sends the given url through
 * UrlClickListener, can switch to a dark color scheme, and reach the player through getVideoView.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvotia.community.R;

public final class VideoCard extends FrameLayout {

    private final ViewGroup rootLayout;

    private final VideoPlayerView videoView;

    private final TextView summaryView;

    public VideoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as parent attaches the layout's views, so the findViewById calls
        // right after can find them.
        LayoutInflater.from(context)
            .inflate(R.layout.video_card_layout, this);
        rootLayout = findViewById(R.id.root);
        videoView = findViewById(R.id.video_view);
        summaryView = findViewById(R.id.tv_video_summary);
    }

    public VideoCard(Context context) {
        this(context, null, 0);
    }

    public VideoCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void applyDarkStyle() {
        rootLayout.setBackgroundColor(Color.BLACK);
        summaryView.setTextColor(Color.WHITE);
    }

    public final void bindSummary(String summary, String url) {
        summaryView.setText(summary);
        // A null or empty summary hides the view with GONE so it takes no space, but the click
        // listener is still set.
        summaryView.setVisibility(summary == null || summary.isEmpty() ? GONE : VISIBLE);
        summaryView.setOnClickListener(new UrlClickListener(url));
    }

    public final VideoPlayerView getVideoView() {
        return videoView;
    }
}
