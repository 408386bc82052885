package com.belvotia.webview;

import com.belvotia.webview.bridge.ToolbarButton;

import java.util.List;

public interface UrlFilter {
    void addUrl(String url);

    @Deprecated
    void addUrls(List<ToolbarButton> list);

    void removeUrl(String url);

    void removeUrls(List<ToolbarButton> list);
}
