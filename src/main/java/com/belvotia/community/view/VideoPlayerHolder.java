package com.belvotia.community.view;

import a.d.b.g;

import android.content.Context;

import com.shuyu.gsyvideoplayer.c.a_2;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public final class VideoPlayerHolder {
    public static final VideoPlayerHolder INSTANCE = new VideoPlayerHolder();
    private static VideoPlayerView playerView;
    private static a_2 videoListener;

    private VideoPlayerHolder() {
    }

    public static void release() {
        a_2 videoListener2 = videoListener;
        if (videoListener2 != null) {
            videoListener2.onAutoCompletion();
        }
        playerView = null;
        videoListener = null;
    }

    public static void backup(VideoPlayerView videoPlayerView) {
        g.b(videoPlayerView, "videoView");
        Context context = videoPlayerView.getContext();
        g.a((Object) context, "context");
        VideoPlayerView videoPlayerView2 = new VideoPlayerView(context, null, 2, null);
        videoPlayerView.cloneParams((GSYBaseVideoPlayer) videoPlayerView, (GSYBaseVideoPlayer) videoPlayerView2);
        playerView = videoPlayerView2;
        videoListener = (a_2) videoPlayerView;
    }

    public static boolean restore(VideoPlayerView videoPlayerView) {
        g.b(videoPlayerView, "videoView");
        VideoPlayerView videoPlayerView2 = playerView;
        if (videoPlayerView2 == null) {
            return false;
        }
        videoPlayerView.cloneParams((GSYBaseVideoPlayer) videoPlayerView2, (GSYBaseVideoPlayer) videoPlayerView);
        return true;
    }
}
