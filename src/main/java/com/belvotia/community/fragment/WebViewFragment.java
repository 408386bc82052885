package com.belvotia.community.fragment;

import a.d.b.g;

import java.util.HashMap;

import com.belvotia.webview.TitleBarFragment;
import com.belvotia.webview.image.ImageLoader;
import com.belvotia.webview.b.ToolbarButton;

/**
 * Web page fragment for a fixed URL, with images loaded through Glide.
 */
public final class WebViewFragment extends TitleBarFragment {
    private HashMap viewCache;
    private final String url;

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final void onButtonAction(ToolbarButton button) {
        g.b(button, "p0");
        // Toolbar buttons are not supported here; any action throws.
        throw new RuntimeException("unsupported operation");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public WebViewFragment(String url) {
        super();
        g.b(url, "url");
        this.url = url;
        this.imageLoader = (ImageLoader)(GlideImageLoader.INSTANCE);
    }
}
