/*
 * Keeps one process-wide snapshot of a video player so its state can be copied into another view
 * later. backup stores a new VideoPlayerView filled from the live one and keeps the live one as
 * listener. restore copies the snapshot into a target and reports whether one existed, and release
 * notifies the listener of completion and drops both.
 */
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
        GSYMediaPlayerListener listener = videoListener;
        if (listener != null) {
            listener.onAutoCompletion();
        }
        playerView = null;
        videoListener = null;
    }

    public static void backup(VideoPlayerView videoPlayerView) {
        Intrinsics.checkParameterIsNotNull(videoPlayerView, "videoView");
        Context context = videoPlayerView.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
        VideoPlayerView copy = new VideoPlayerView(context);
        videoPlayerView.cloneParams(videoPlayerView, copy);
        playerView = copy;
        videoListener = videoPlayerView;
    }

    public static boolean restore(VideoPlayerView videoPlayerView) {
        Intrinsics.checkParameterIsNotNull(videoPlayerView, "videoView");
        VideoPlayerView saved = playerView;
        // Nothing is backed up, or release already ran, so the target is left untouched; the
        // snapshot is kept, so restore can repeat until release.
        if (saved == null) {
            return false;
        }
        videoPlayerView.cloneParams(saved, videoPlayerView);
        return true;
    }
}
