package com.belvotia.community.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public final class VideoPlayerHolder {
    public static final VideoPlayerHolder INSTANCE = new VideoPlayerHolder();
    private static VideoPlayerView playerView;
    private static GSYMediaPlayerListener videoListener;

    private VideoPlayerHolder() {
    }

    public static void release() {
        GSYMediaPlayerListener videoListener2 = videoListener;
        if (videoListener2 != null) {
            videoListener2.onAutoCompletion();
        }
        playerView = null;
        videoListener = null;
    }

    public static void backup(VideoPlayerView videoPlayerView) {
        Intrinsics.checkParameterIsNotNull(videoPlayerView, "videoView");
        Context context = videoPlayerView.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        VideoPlayerView videoPlayerView2 = new VideoPlayerView(context);
        videoPlayerView.cloneParams(videoPlayerView, videoPlayerView2);
        playerView = videoPlayerView2;
        videoListener = videoPlayerView;
    }

    public static boolean restore(VideoPlayerView videoPlayerView) {
        Intrinsics.checkParameterIsNotNull(videoPlayerView, "videoView");
        VideoPlayerView videoPlayerView2 = playerView;
        if (videoPlayerView2 == null) {
            return false;
        }
        videoPlayerView.cloneParams(videoPlayerView2, videoPlayerView);
        return true;
    }
}
