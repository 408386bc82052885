/*
 * Click listener that passes its fixed url to WebViewActivity.Companion.start on every click.
 */
package com.belvotia.community.view;

import android.view.View;

import com.belvotia.community.activity.WebViewActivity;

final class UrlClickListener implements View.OnClickListener {

    final String url;

    UrlClickListener(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        WebViewActivity.Companion.start(url);
    }
}
