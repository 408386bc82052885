/*
 * Opens the URL from the "url" extra in a WebView, and finishes at once when the extra is absent.
 * UrlOverrideWebViewClient keeps every followed link loading in the same WebView.
 */
package com.belvotia.community.activity;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvotia.community.R;

public final class TestWebViewActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.test_webview_layout);
        String stringExtra = getIntent().getStringExtra("url");
        if (stringExtra == null) {
            finish();
            return;
        }
        WebView webView = findViewById(R.id.webview);
        Intrinsics.checkExpressionValueIsNotNull(webView, "webview");
        webView.setWebViewClient(new UrlOverrideWebViewClient());
        webView.loadUrl(stringExtra);
    }
}
