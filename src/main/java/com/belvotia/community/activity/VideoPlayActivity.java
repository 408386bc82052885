/*
 * Plays the video attached to a post, which arrives as JSON in the intent extra "post". onCreate
 * sets up the player, its orientation helper and the fullscreen and back handlers. It then plays
 * the post's converted video info when present, or else the quote's plain URL. Pause and resume
 * are forwarded to the player. Destroy releases the shared video manager and the orientation
 * listener. FullscreenClickListener reaches the orientation helper through the static getter.
 */
package com.belvotia.community.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.base.util.GsonUtils;
import com.belvotia.community.R;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.QuoteConvertBean;
import com.belvotia.community.model.QuoteInfo;
import com.belvotia.community.view.VideoPlayerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public final class VideoPlayActivity extends com.belvotia.base.BaseActivity {
    private OrientationUtils orientationUtils;
    private PostBean post;
    private VideoPlayerView videoPlayer;

    /**
     * The package-level fullscreen listener reaches the private helper through this getter; it
     * returns null until onCreate creates it.
     */
    public static final OrientationUtils getOrientationUtils(VideoPlayActivity videoPlayActivity) {
        OrientationUtils orientationUtils2 = videoPlayActivity.orientationUtils;
        return orientationUtils2;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        OrientationUtils orientationUtils2 = this.orientationUtils;
        // Landscape is treated as fullscreen: back first leaves fullscreen via the fullscreen
        // button instead of closing; a null helper here throws rather than falling through.
        if ((orientationUtils2 != null ? Integer.valueOf(orientationUtils2.getScreenType()) : null).intValue() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            VideoPlayerView videoPlayerView = this.videoPlayer;
            videoPlayerView.getFullscreenButton().performClick();
            return;
        }
        VideoPlayerView videoPlayerView2 = this.videoPlayer;
        // The player's callbacks are cleared before the normal back handling closes the screen.
        videoPlayerView2.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity);
        View findViewById = findViewById(R.id.video_player);
        this.videoPlayer = (VideoPlayerView) findViewById;
        // The post is parsed from the JSON extra, and the next lines read it without a null check,
        // so the extra must be present and must parse to a post.
        this.post = (PostBean) GsonUtils.Companion.fromJson(getIntent().getStringExtra("post"), PostBean.class);
        VideoPlayerView videoPlayerView = this.videoPlayer;
        PostBean postBean = this.post;
        QuoteInfo quoteInfo = postBean.getQuoteInfo();
        // A post without a quote leaves the preview image null.
        videoPlayerView.setPreviewImage(quoteInfo != null ? quoteInfo.getImage() : null);
        VideoPlayerView videoPlayerView2 = this.videoPlayer;
        TextView titleTextView = videoPlayerView2.getTitleTextView();
        titleTextView.setVisibility(View.VISIBLE);
        VideoPlayerView videoPlayerView3 = this.videoPlayer;
        ImageView backButton = videoPlayerView3.getBackButton();
        backButton.setVisibility(View.VISIBLE);
        Activity activity = this;
        VideoPlayerView videoPlayerView4 = this.videoPlayer;
        // The helper is created before the fullscreen listener is attached, because a click on
        // that button goes straight to this helper.
        this.orientationUtils = new OrientationUtils(activity, videoPlayerView4);
        VideoPlayerView videoPlayerView5 = this.videoPlayer;
        videoPlayerView5.getFullscreenButton().setOnClickListener(new FullscreenClickListener(this));
        VideoPlayerView videoPlayerView6 = this.videoPlayer;
        videoPlayerView6.setIsTouchWiget(true);
        VideoPlayerView videoPlayerView7 = this.videoPlayer;
        videoPlayerView7.getBackButton().setOnClickListener(new BackClickListener(this));
        PostBean postBean2 = this.post;
        // Converted info takes priority; without it the quote URL is loaded, and a missing quote
        // or URL passes null to loadVideoUrl.
        if ((postBean2 != null ? postBean2.getConvertInfo() : null) == null) {
            VideoPlayerView videoPlayerView8 = this.videoPlayer;
            PostBean postBean3 = this.post;
            QuoteInfo quoteInfo2 = postBean3 != null ? postBean3.getQuoteInfo() : null;
            String url = quoteInfo2 != null ? quoteInfo2.getUrl() : null;
            videoPlayerView8.loadVideoUrl(url);
            return;
        }
        VideoPlayerView videoPlayerView9 = this.videoPlayer;
        PostBean postBean4 = this.post;
        QuoteConvertBean convertInfo = postBean4.getConvertInfo();
        videoPlayerView9.playVideo(convertInfo);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Releases playback held by the library's shared video manager, then the orientation
        // listener if onCreate got far enough to create it.
        GSYVideoManager.releaseAllVideos();
        OrientationUtils orientationUtils2 = this.orientationUtils;
        if (orientationUtils2 != null) {
            orientationUtils2.releaseListener();
        }
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
        VideoPlayerView videoPlayerView = this.videoPlayer;
        // Playback follows the activity's lifecycle, pausing here and resuming in onResume while
        // the screen is in the background.
        videoPlayerView.onVideoPause();
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        VideoPlayerView videoPlayerView = this.videoPlayer;
        videoPlayerView.onVideoResume();
    }
}
