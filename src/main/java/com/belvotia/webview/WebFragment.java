/*
 * Hosts a configured WebView in a fragment that subclasses point at a URL through getUrl.
 * onCreateView inflates the layout and wires a WebViewClient that switches between the page and a
 * state layout on failure. It also wires a WebChromeClient that drives the progress bar and file
 * picking, applies settings, runs the onBeforeLoad hook, and then loads the URL. File picking runs
 * from onShowFileChooser through a storage permission request and the media picker to
 * onActivityResult, with the pending callback held in a shared field. onDestroyView tears the
 * WebView down, and pause and resume are forwarded to it.
 */
package com.belvotia.webview;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belvotia.base.util.ForwardingListener;
import com.belvotia.base.util.PermissionRequest;
import com.belvotia.webview.utils.Logger;

import java.util.List;

public abstract class WebFragment extends Fragment {
    protected Activity activity;
    protected Context context;
    /**
     * Pending chooser callback, set by onShowFileChooser and answered either by the denied action
     * or by onActivityResult; package access lets the nested actions reach it.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * When true, the bar is not shown as a page starts, though it is still hidden on finish and
     * updated with progress.
     */
    protected boolean progressDisabled;
    protected ProgressBar progressBar;
    protected FrameLayout stateLayout;
    protected WebView webView;

    /**
     * Routes navigation to openExternalUrl and toggles the page against the state layout from one
     * success flag.
     */
    protected final class WebClient extends WebViewClient {
        /**
         * Set true as each page starts and false by an error, so its value at finish tells whether
         * that load failed; for example, start, error, finish shows the state layout.
         */
        private boolean loadSucceeded;

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.d("WebView", new StringBuilder("shouldOverrideUrlLoading url:").append(url).toString());
            // Returning false lets the WebView load http and https itself; any other scheme is
            // handed off and consumed.
            return WebFragment.this.openExternalUrl(url);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            this.loadSucceeded = true;
            WebFragment.this.webView.setVisibility(View.VISIBLE);
            if (!WebFragment.this.progressDisabled) {
                WebFragment.this.progressBar.setVisibility(View.VISIBLE);
            }
            WebFragment.this.stateLayout.setVisibility(View.GONE);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            WebFragment.this.progressBar.setVisibility(View.GONE);
            Logger.e("WebView", "onPageFinished:" + url);
            if (!this.loadSucceeded) {
                WebFragment.this.webView.setVisibility(View.GONE);
                WebFragment.this.stateLayout.setVisibility(View.VISIBLE);
            }
            // Subclasses get the result after the visibility switch, so they see the final state
            // of both views.
            WebFragment.this.onPageLoaded(view, url, this.loadSucceeded);
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            this.loadSucceeded = false;
            // Blanks the document body so nothing of the failed page remains; the state layout
            // appears at onPageFinished.
            WebFragment.this.clearContent();
            Logger.e("WebView", "onReceivedError:" + failingUrl + ", errorCode: " + errorCode + ", description: " + description);
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            if (Logger.DEBUG) {
                this.loadSucceeded = true;
                handler.proceed();
            } else {
                this.loadSucceeded = false;
                super.onReceivedSslError(webView, handler, error);
                WebFragment.this.clearContent();
            }
            Logger.d("WebView", "onReceivedSslError:" + error.getUrl());
        }
    }

    /**
     * Granted path of the chooser flow: images only, counted selection and camera capture, with
     * photos stored through the named FileProvider authority.
     */
    final class FileChooserGrantedAction implements com.yanzhenjie.permission.Action {
        final WebFragment fragment;

        FileChooserGrantedAction(WebFragment webFragment) {
            this.fragment = webFragment;
        }

        @Override
        public final void onAction(Object obj) {
            // Open the media picker; the result arrives in onActivityResult with request code 10
            com.zhihu.matisse.Matisse.from(this.fragment)
                    .choose(com.zhihu.matisse.MimeType.ofImage())
                    .capture(true)
                    .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.belvotia.community.fileProvider"))
                    .countable(true)
                    .showSingleMediaType(true)
                    .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                    .forResult(10);
        }
    }

    /**
     * Denied path: answers the WebView with null, meaning no file was chosen, then clears the
     * pending callback.
     */
    final class FileChooserDeniedAction implements com.yanzhenjie.permission.Action {
        final WebFragment fragment;

        FileChooserDeniedAction(WebFragment webFragment) {
            this.fragment = webFragment;
        }

        @Override
        public final void onAction(Object obj) {
            this.fragment.filePathCallback.onReceiveValue(null);
            this.fragment.filePathCallback = null;
        }
    }

    final class ChromeClient extends WebChromeClient {
        final WebFragment fragment;

        ChromeClient(WebFragment webFragment) {
            this.fragment = webFragment;
        }

        @Override
        public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }

        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            // Progress arrives as 0 to 100, matching the bar maximum set in onCreateView.
            this.fragment.setProgress(newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        /**
         * Returns true, so the WebView waits for filePathCallback to be answered by the denied
         * action or by onActivityResult. The granted action, and a ForwardingListener around the
         * denied action, are registered before start runs the request.
         */
        @RequiresApi(api = 21)
        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            this.fragment.filePathCallback = filePathCallback;
            PermissionRequest localPermissionRequest = new PermissionRequest(this.fragment, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE);
            FileChooserGrantedAction grantedAction = new FileChooserGrantedAction(this.fragment);
            Intrinsics.checkParameterIsNotNull(grantedAction, "granted");
            localPermissionRequest.request.onGranted(grantedAction);
            FileChooserDeniedAction permissionFail = new FileChooserDeniedAction(this.fragment);
            Intrinsics.checkParameterIsNotNull(permissionFail, "deniedAction");
            localPermissionRequest.request.onDenied(new ForwardingListener<>(localPermissionRequest, permissionFail));
            localPermissionRequest.start();
            return true;
        }
    }

    /**
     * Subclasses supply the address that onCreateView loads once.
     */
    protected abstract String getUrl();

    /**
     * Any replacement layout must still hold the webView, state_layout and progressBar ids looked
     * up in onCreateView.
     */
    @LayoutRes
    @SuppressWarnings("WeakerAccess")
    protected int getLayoutRes() {
        return R.layout.lib_bwv_webview;
    }

    /**
     * Called after the three views are found but before any WebView setup, so a subclass can
     * adjust the inflated layout.
     */
    protected void onContentViewReady(@NonNull View contentView) {
    }

    /**
     * Runs after all settings and clients are applied and just before loadUrl, so anything added
     * here exists before the first page loads.
     */
    protected void onBeforeLoad() {
    }

    protected void onPageLoaded(WebView webView, String url, boolean loadSucceeded) {
    }

    protected final void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    protected final boolean openExternalUrl(String url) {
        // For example, tel:123 or an app scheme goes to an ACTION_VIEW intent, while https
        // addresses stay in the WebView.
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }
        try {
            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(localIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("WebView", new StringBuilder("failed handle url: ").append(url).toString());
            // Returns true even when no activity takes the intent, so the WebView never tries to
            // load the unsupported scheme itself.
            return true;
        }
    }

    /**
     * Steps back through page history first; with none left it finishes the host activity, or
     * failing that the WebView's own context when that is an Activity.
     */
    public final void goBackOrFinish() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        } else if (this.webView.getContext() != null && (this.webView.getContext() instanceof Activity)) {
            Activity activity = (Activity) this.webView.getContext();
            activity.finish();
        }
    }

    protected final void clearContent() {
        // Runs script that sets the body to a single space, wiping the rendered page without a new
        // navigation.
        this.webView.loadUrl("javascript:document.body.innerHTML=\"" + ' ' + '\"');
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the picker's request code are handled, and only while a chooser
        // callback is pending.
        if (requestCode == 10 && this.filePathCallback != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> paths = com.zhihu.matisse.Matisse.obtainResult(data);
                if (paths != null && (!paths.isEmpty())) {
                    // Copies the list into the array the callback expects; for example, two picks
                    // give a two-element array in list order.
                    Uri[] realPaths = new Uri[paths.size()];
                    int i = 0;

                    for (int count = realPaths.length; i < count; ++i) {
                        realPaths[i] = paths.get(i);
                    }

                    this.filePathCallback.onReceiveValue(realPaths);
                } else {
                    // A null or empty pick list is reported as null, the same as no selection.
                    this.filePathCallback.onReceiveValue(null);
                }

                this.filePathCallback = null;
            } else {
                this.filePathCallback.onReceiveValue(null);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; any other context makes this cast throw.
        this.activity = (Activity) context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "addJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the context field holds a context, inflation uses it in place of the supplied
        // inflater.
        if (this.context != null) {
            inflater = LayoutInflater.from(this.context);
        }

        View containerView = inflater.inflate(getLayoutRes(), container, false);
        webView = containerView.findViewById(R.id.webView);
        stateLayout = containerView.findViewById(R.id.state_layout);
        // The state layout starts hidden, and only a failed load reveals it.
        stateLayout.setVisibility(View.GONE);
        progressBar = containerView.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        onContentViewReady(containerView);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Clients are set before the load so every callback of the first page reaches them.
        webView.setWebViewClient(new WebClient());

        webView.setWebChromeClient(new ChromeClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, https pages may not load http resources, and third-party cookies are
            // accepted.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Only on API 11 to 16, these three named interfaces are removed from the WebView; a
        // failure is logged and setup continues.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable e) {
                Logger.e("WebView", e.getMessage());
            }
        }
        if (Logger.DEBUG && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        onBeforeLoad();

        String url = getUrl();
        // A throw from loadUrl is logged and the view is still returned to the fragment.
        try {
            webView.loadUrl(url);
            Logger.d("WebView", new StringBuilder("url:").append(url).toString());
        } catch (Throwable e) {
            Logger.d("WebView", "WebView load errorMsg: " + e.getMessage());
        }
        return containerView;
    }

    @Override
    public void onDestroyView() {
        if (this.webView != null) {
            // Detaches the WebView from its parent before stopping, clearing and destroying it; a
            // throw from destroy is only logged, so the fragment's own teardown still runs.
            ViewParent vp = this.webView.getParent();

            if (vp != null) {
                ((ViewGroup) vp).removeView(this.webView);
            }

            this.webView.stopLoading();
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearHistory();
            this.webView.clearView();
            this.webView.removeAllViews();

            try {
                this.webView.destroy();
            } catch (Throwable e) {
                Logger.e("WebView", e.getMessage());
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the WebView, relying on onCreateView having set webView.
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }
}
