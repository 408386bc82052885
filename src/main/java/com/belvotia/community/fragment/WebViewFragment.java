/*
 * Shows a web page in a TitleBarFragment, taking its URL from the fragment arguments and loading
 * images through GlideImageLoader.
 */
package com.belvotia.community.fragment;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import java.util.HashMap;

import com.belvotia.webview.TitleBarFragment;
import com.belvotia.webview.bridge.ToolbarButton;

public final class WebViewFragment extends TitleBarFragment {
    private HashMap viewCache;

    /**
     * Reads the value that the String constructor stores under "url".
     */
    @Override
    public final String getUrl() {
        return getArguments().getString("url");
    }

    @Override
    public final void onButtonAction(ToolbarButton button) {
        Intrinsics.checkParameterIsNotNull(button, "p0");
        throw new RuntimeException("unsupported operation");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public WebViewFragment() {
        super();
        // Set in the no-arg constructor, which the URL constructor also calls, so every instance
        // gets the loader.
        this.imageLoader = GlideImageLoader.INSTANCE;
    }

    public WebViewFragment(String url) {
        this();
        Intrinsics.checkParameterIsNotNull(url, "url");
        Bundle args = new Bundle();
        // Kept in arguments so the URL survives when the system recreates the fragment through the
        // no-arg constructor.
        args.putString("url", url);
        setArguments(args);
    }
}
