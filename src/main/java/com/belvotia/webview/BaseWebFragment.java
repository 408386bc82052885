/*
 * Registers a new HybridBridge on the WebView in the hook that runs after setup and before the
 * first load.
 */
package com.belvotia.webview;

import com.belvotia.webview.bridge.HybridBridge;

public abstract class BaseWebFragment extends WebFragment {
    protected HybridBridge handler;

    @Override
    protected void onBeforeLoad() {
        // The page reaches the bridge as window.HybridBridge.
        handler = new HybridBridge();
        webView.addJavascriptInterface(handler, "HybridBridge");
    }
}
