/*
 * Stand-in for GSYVideoPlayer (not served by Maven Central): only the members this app calls,
 * written from its call sites. Nothing is decoded or drawn.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Playback events of one player view. {@code objects} holds the title and the view, in that
 * order.
 */
public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onClickStartIcon(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);
}
