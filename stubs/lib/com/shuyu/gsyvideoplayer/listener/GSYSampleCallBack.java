/*
 * Stand-in for GSYVideoPlayer (not served by Maven Central): only the members this app calls,
 * written from its call sites. Nothing is decoded or drawn.
 */
package com.shuyu.gsyvideoplayer.listener;

/** A VideoAllCallBack that ignores every event; override the ones wanted. */
public class GSYSampleCallBack implements VideoAllCallBack {
    @Override
    public void onStartPrepared(String url, Object... objects) {
    }

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }
}
