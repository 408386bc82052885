/*
 * Covers WebViewActivity, TestWebViewActivity, link taps in TextViewFixTouchConsume, and the
 * WeChat entry activity under Robolectric. Robolectric's WebView loads nothing itself, so loadPage
 * fetches the last loaded URL from the test server and calls the client's callbacks in the order a
 * real load does: started, then history or an error, then finished. Screens started from the
 * application context are picked up with AppTestBase's openStarted. WeChat traffic goes in through
 * the SDK's MMessageActV2.send, which starts this app's WXEntryActivity with a serialized request
 * or response bundle.
 */
package com.belvotia.community.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.TestWebViewActivity;
import com.belvotia.community.activity.WebViewActivity;
import com.belvotia.community.view.TextViewFixTouchConsume;
import com.belvotia.community.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.belvotia.webview.bridge.HybridBridge;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The in-app browser (WebViewActivity with WebViewFragment), the debug web screen and the WeChat callback. */
public class WebAndWeChatTest extends AppTestBase {

    /** Opens the browser the way its callers do, from the application context. */
    private WebViewActivity open(String url) {
        // start takes only the URL; the activity for the intent it starts comes back from
        // openStarted.
        WebViewActivity.Companion.start(url);
        return openStarted(null);
    }

    /**
     * Does the network part of a WebView, which Robolectric's WebView leaves out: fetches the URL it
     * was last told to load and reports the load to its client (an unreachable host is a load error).
     */
    private static void loadPage(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        // Started is reported before the fetch, as a real load reports it.
        client.onPageStarted(webView, url, null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // The body is read and thrown away; only whether the fetch succeeds matters.
                in.readAllBytes();
            }
            // Only a successful load goes into the shadow's history, which is what the back
            // handling reads.
            shadow.pushEntryToHistory(url);
        } catch (IOException e) {
            // Any IOException, a refused connection included, is reported as ERROR_CONNECT, with
            // the exception text as the description.
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        // Finished is reported on both paths, as a WebView also finishes a failed load.
        client.onPageFinished(webView, url);
    }

    @Test
    public void startOpensThePageAndShowsIt() {
        String url = server.baseUrl() + "share/post/201";
        WebViewActivity activity = open(url);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A secure page gets none of its scripts or images over plain HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        loadPage(webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.state_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The title bar shows the WebView's title once the load is done.
        assertEquals(webView.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // The screen survives being re-created by the system (the fragment has a no-argument constructor).
        activity.recreate();
        // The re-created screen has a new WebView that loads the same URL again.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aTappedLinkInTextOpensTheBrowser() {
        String url = server.baseUrl() + "share/team/101";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewFixTouchConsume text = new TextViewFixTouchConsume(activity);
        text.setTextViewHTML("<a href=\"" + url + "\">Red Devils fan club</a>");
        activity.setContentView(text);
        // Runs pending main-thread work so the text is laid out before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // Down and up at (2, 2), on the first characters of the link; both events must be consumed
        // for the link's click to run.
        assertTrue(text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0)));
        assertTrue(text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0)));

        WebViewActivity browser = openStarted(null);
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anInvalidUrlIsRefused() {
        WebViewActivity.Companion.start("not a link");
        // Text that is not a URL starts nothing at all.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pageBridgeSetsTheTitle() throws InterruptedException {
        WebViewActivity activity = open(server.baseUrl() + "share/team/101");
        WebView webView = activity.findViewById(R.id.webView);
        HybridBridge bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("HybridBridge");
        assertNotNull(bridge);
        // Pages call the bridge on a thread of their own.
        Thread page = new Thread(() -> bridge.setPageTitle("Match day"));
        page.start();
        page.join();
        TextView title = activity.findViewById(R.id.tv_title);
        // The title is set on the main thread later, so it is polled for instead of checked right
        // away.
        waitFor(() -> "Match day".contentEquals(title.getText()));
    }

    @Test
    public void backGoesBackThroughTheHistoryThenCloses() {
        WebViewActivity activity = open(server.baseUrl() + "share/post/201");
        WebView webView = activity.findViewById(R.id.webView);
        View close = activity.findViewById(R.id.btn_close);
        loadPage(webView);
        // With one page in history, the close button stays hidden.
        assertEquals(View.GONE, close.getVisibility());

        webView.loadUrl(server.baseUrl() + "share/article/401");
        loadPage(webView);
        // After a second page has loaded, the close button appears.
        assertEquals(View.VISIBLE, close.getVisibility());

        activity.findViewById(R.id.btn_back).performClick();
        // The first back goes back in the WebView; the second, with no earlier page left, closes
        // the screen.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());

        WebViewActivity other = open(server.baseUrl() + "share/post/201");
        // Close finishes the screen even when there is history to go back through.
        other.findViewById(R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void linksThatAreNotHttpGoToOtherApps() {
        WebViewActivity activity = open(server.baseUrl() + "share/post/201");
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning false keeps http links in the WebView, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "share/team/101"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link with another scheme is taken over and handed to the system as ACTION_VIEW with
        // that URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void aLoadErrorBlanksThePage() throws IOException {
        int closedPort;
        // Binds a free port and closes it at once, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        WebViewActivity activity = open("http://127.0.0.1:" + closedPort + "/page.html");
        WebView webView = activity.findViewById(R.id.webView);
        loadPage(webView);
        // On a load error the page body is cleared through a javascript: URL, the WebView is
        // hidden and the state layout is shown.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:document.body.innerHTML"));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.state_layout).getVisibility());
    }

    @Test
    public void fileChooserAsksForStorageThenOpensThePicker() {
        WebViewActivity activity = open(server.baseUrl() + "share/post/201");
        WebView webView = activity.findViewById(R.id.webView);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        // Returning true means the page now waits for the callback to be called.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));

        // AndPermission asks through its bridge screen.
        AtomicReference<Intent> ask = new AtomicReference<>();
        // The permission request is started asynchronously, so the test polls until the bridge
        // screen has been started.
        waitFor(() -> { ask.set(shadowOf(activity).getNextStartedActivity()); return ask.get() != null; });
        assertEquals(BridgeActivity.class.getName(), ask.get().getComponent().getClassName());
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, ask.get()).setup().get();
        // The bridge activity must be set up before its shadow holds the permissions it requested.
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // Storage read access must be among the permissions asked for.
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(app()).grantPermissions(asked);
        // An int array starts at zero, which is PERMISSION_GRANTED, so every permission reports as
        // granted.
        int[] results = new int[asked.length];
        // The result goes back with the request code the bridge used, as the system would send it.
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, results);

        AtomicReference<Intent> picker = new AtomicReference<>();
        // The picker is also started asynchronously, once the grant has been handled.
        waitFor(() -> { picker.set(shadowOf(activity).getNextStartedActivity()); return picker.get() != null; });
        assertEquals(MatisseActivity.class.getName(), picker.get().getComponent().getClassName());

        Uri image = Uri.parse("content://media/external/images/media/7");
        Intent data = new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Arrays.asList(image)));
        shadowOf(activity).receiveResult(picker.get(), Activity.RESULT_OK, data);
        // The chooser callback gets exactly the picked URI, as the same instance.
        assertEquals(1, chosen.get().length);
        assertSame(image, chosen.get()[0]);
    }

    @Test
    public void testWebViewKeepsLinksInPlace() {
        String url = server.baseUrl() + "share/post/201";
        Intent intent = new Intent(app(), TestWebViewActivity.class).putExtra("url", url);
        TestWebViewActivity activity = Robolectric.buildActivity(TestWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // This screen loads every URL, tel: included, in its own WebView and starts no other app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestWebViewActivity empty = Robolectric.buildActivity(TestWebViewActivity.class).setup().get();
        // Without a url extra the screen finishes as soon as it is created.
        assertTrue(empty.isFinishing());
    }

    /** What the WeChat app does: sends a request or response to this app's wxapi.WXEntryActivity through the SDK. */
    private WXEntryActivity sendFromWeChat(Bundle message) {
        // The bundle carries the token entry next to the serialized request or response.
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Aimed at this app's package, so send starts this app's entry activity; send must report
        // success.
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendreq?appid=YOUR_WEIXIN_APP_ID";
        args.bundle = message;
        assertTrue(MMessageActV2.send(app(), args));
        return openStarted(null);
    }

    @Test
    public void weChatMessageOpensTheGroup() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        // messageExt holds the path the entry activity turns into the group screen for id 101.
        req.message.messageExt = "group/101";
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        WXEntryActivity activity = sendFromWeChat(bundle);
        // The entry activity finishes at once after handling the message.
        assertTrue(activity.isFinishing());

        // The group screen is started from the application context, as ContainerActivity with the
        // fragment class and the id as extras.
        Intent group = shadowOf(app()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("com.belvotia.community.fragment.GroupDetailFragment", group.getStringExtra("fragment_class"));
        assertEquals("101", group.getStringExtra("id"));
    }

    @Test
    public void weChatResponseFinishes() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A successful send response needs no screen: the entry activity finishes and starts
        // nothing.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        WXEntryActivity activity = sendFromWeChat(bundle);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
