/*
 * WebView client that loads each requested URL into the same view itself and reports it as
 * handled, so navigation stays inside that view.
 */
package com.belvotia.community.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideWebViewClient extends WebViewClient {
    UrlOverrideWebViewClient() {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (webView != null) {
            webView.loadUrl(str);
        }
        return true;
    }
}
