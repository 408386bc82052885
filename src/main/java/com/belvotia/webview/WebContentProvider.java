package com.belvotia.webview;

import com.belvotia.webview.b.ToolbarButton;

public interface WebContentProvider {
    String getUrl();

    ToolbarButton getItems();
}
