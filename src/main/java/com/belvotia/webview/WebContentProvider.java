/*
 * Declares two getters: a static-data string and a ToolbarButton.
 */
package com.belvotia.webview;

import com.belvotia.webview.bridge.ToolbarButton;

public interface WebContentProvider {
    String getStaticData();

    ToolbarButton getButton();
}
