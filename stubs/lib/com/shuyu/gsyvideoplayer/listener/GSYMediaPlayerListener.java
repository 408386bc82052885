/*
 * Stand-in for GSYVideoPlayer (not served by Maven Central): only the members this app calls,
 * written from its call sites. Nothing is decoded or drawn.
 */
package com.shuyu.gsyvideoplayer.listener;

/** What the shared player (GSYVideoManager) reports to the view that currently owns it. */
public interface GSYMediaPlayerListener {
    /** The url given to prepare() is ready and playback can start. */
    void onPrepared();

    /** Playback reached the end. */
    void onAutoCompletion();

    /** The view lost the player (another view took it, or all videos were released). */
    void onCompletion();
}
