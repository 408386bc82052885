/*
 * Exposes methods that page JavaScript can call, and sends every UI change to the main thread
 * before it touches views. Each change is then forwarded to the public callback, which the title
 * bar fragment installs; while the callback is null the change is dropped. Button lists are parsed
 * from JSON or built from staticDataSource, and share settings parsed from JSON are kept in
 * shareConfig.
 */
package com.belvotia.webview.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.belvotia.webview.BridgeCallback;
import com.belvotia.webview.WebContentProvider;
import com.belvotia.webview.utils.JsonParser;
import com.belvotia.webview.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge for the pages shown in the WebView.
 */
public final class HybridBridge {


    /**
     * Assigned from outside and read on the main thread; it may be null at any time.
     */
    public BridgeCallback callback;
    /**
     * Holds the share settings parsed most recently; it is set to null when setRightButton
     * produces no buttons.
     */
    private ShareEntity shareConfig;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Must be set before the page calls setRightButton or _getStaticData, which use it without a
     * null check.
     */
    WebContentProvider staticDataSource;


    /**
     * On the main thread the work runs at once, inside the caller; from any other thread it is
     * queued and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Set right button item to display
     *
     * @param action JSON array of the urls for the right buttons.
     */
    @Deprecated
    @JavascriptInterface
    public void setRightButton(String action) {
        Logger.d("HybridBridgeLJ", "setRightButton: " + action);
        // Each non-empty URL adds whatever getButton returns; the URL string itself is not passed
        // on.
        List<String> actionUrls = JsonParser.parseList(action,
                String[].class);
        List<ToolbarButton> items = null;
        if (actionUrls != null) {
            for (String url : actionUrls) {
                if (!TextUtils.isEmpty(url)) {
                    ToolbarButton data = staticDataSource
                            .getButton();
                    if (data != null) {
                        if (items == null) {
                            items = new ArrayList<ToolbarButton>();
                        }
                        items.add(data);
                    }
                }
            }
        }
        // When no button results, the stored share settings are cleared too.
        if (items == null || items.size() == 0) {
            shareConfig = null;
        }
        final List<ToolbarButton> finalItems = items;
        // A null list is still passed on, and setRightButtons treats it as a request to clear the buttons.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.setRightButtons(finalItems);
                }
            }
        });

    }


    /**
     * The input can be a JSON array of buttons or a single button object. The array form is tried
     * first and the single-object form is the fallback. Empty input, or input that parses as
     * neither, leaves the bar as it is. A list that parses but is empty still reaches
     * replaceRightButtons, which then only clears the page's buttons.
     */
    @JavascriptInterface
    public void setRightButton2(String json) {
        Logger.d("HybridBridgeLJ", "setRightButton2: " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<ToolbarButton> items = JsonParser.parseList(json,
                ToolbarButton[].class);
        if (items == null) {
            ToolbarButton item = JsonParser.parse(json,
                    ToolbarButton.class);
            if (item != null) {
                items = new ArrayList<ToolbarButton>();
                items.add(item);
            }
        }
        final List<ToolbarButton> finalItems = items;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is forwarded while staticDataSource is unset, even when buttons parsed.
                if (staticDataSource != null) {
                    if (callback != null) {
                        if (finalItems != null) {
                            callback.replaceRightButtons(finalItems);
                        }
                    }
                }
            }
        });

    }

    @JavascriptInterface
    public void openNaviAnimation(final String action) {
        // The callback is checked on the calling thread and again on the main thread, where it
        // may have been set to null since.
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.openNaviAnimation(action);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void log(String msg) {
        // Writes to the Android log directly instead of going through Logger.
        Log.d("HybridBridgeLJ", "log: " + msg);
    }


    @JavascriptInterface
    public void setPageTitle(final String title) {
        Logger.d("HybridBridgeLJ", "setPageTitle: " + title);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.setPageTitle(title);
                }
            }
        });
    }

    /**
     * Returns its value to JavaScript on the calling thread instead of moving to the main thread.
     */
    @JavascriptInterface
    public String _getStaticData() {
        String json = staticDataSource.getStaticData();
        return json;
    }


    @JavascriptInterface
    public void callAndBack(final String json) {
        Logger.d("HybridBridgeLJ", "callAndBack: " + json);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the main thread, and badly formed JSON is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String actionUrl = jsonObject.optString("actionUrl");
                    String functionName = jsonObject.optString("functionName");

                } catch (JSONException e) {
                    Logger.e("HybridBridgeLJ", e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void closeWeb(String s) {
        Logger.e("HybridBridgeLJ", "closeWeb: " + s);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void actionWithUrl(final String data) {
        Logger.d("HybridBridgeLJ", "actionWithUrl: " + data);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void setShareConfig(final String config) {
        Logger.d("HybridBridgeLJ", "setShareConfig: " + config);
        // Parsing happens on the calling thread, so shareConfig is updated before the queued
        // runnable runs.
        shareConfig = JsonParser.parse(config, ShareEntity.class);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void setShareConfigWithString(final String config) {
        Logger.d("HybridBridgeLJ", "setShareConfigWithString: " + config);
        shareConfig = JsonParser.parse(config, ShareEntity.class);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void actionShareWithString(final String params) {
        Logger.d("HybridBridgeLJ", "actionShareWithString: " + params);
        final ShareEntity config = JsonParser.parse(params, ShareEntity.class);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void actionShare() {
        Logger.d("HybridBridgeLJ", "actionShare");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
