/*
 * Calls a host screen receives to change its navigation animation, page title and toolbar right
 * buttons.
 */
package com.belvotia.webview;

import com.belvotia.webview.bridge.ToolbarButton;

import java.util.List;

public interface BridgeCallback {
    void openNaviAnimation(String action);

    @Deprecated
    void setRightButtons(List<ToolbarButton> buttons);

    void setPageTitle(String title);

    void replaceRightButtons(List<ToolbarButton> buttons);
}
