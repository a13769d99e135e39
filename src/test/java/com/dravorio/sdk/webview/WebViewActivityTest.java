/*
 * Opens WebViewActivity the way the game does. The bridge's showWebView only starts an intent,
 * which Robolectric then builds into a live activity whose views are found by tag. Navigation
 * state is set by hand, by pushing ShadowWebView history and calling the WebViewClient's page
 * callbacks, since no real page loads. Each close path must finish the activity and send
 * onWebViewClose to Unity.
 */
package com.dravorio.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravorio.sdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends SdkTestBase {
    /**
     * The activity built by the last open. view() searches it, so open must run first.
     */
    private WebViewActivity web;

    /** The game asks for the page through UnityBridge; the started WebViewActivity is built and returned. */
    private WebView open(String url, boolean hiddenToolbar, String color) {
        bridge.showWebView(url, hiddenToolbar, color);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent must target WebViewActivity before the activity is built from that same
        // intent, extras included.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Runs work posted to the main thread during setup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return view("webView");
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String tag) {
        // Gives null when no view has the tag. The cast is unchecked, so a wrong type fails where
        // the result is used.
        return (T) web.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void showWebViewLoadsUrlWithToolbarAndColour() {
        WebView webView = open("https://example.com/a", false, "#FF0000");
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view("toolbar").getVisibility());
        assertEquals(View.VISIBLE, view("titleBar").getVisibility());
        // #FF0000 parses to Color.RED and becomes the page background.
        assertEquals(Color.RED, shadowOf(webView).getBackgroundColor());
        // The landMore button's parent row stays hidden.
        assertEquals(View.GONE, ((View) view("landMore").getParent()).getVisibility());
    }

    @Test
    public void hiddenToolbarAndBadColourIsIgnored() {
        WebView webView = open("https://example.com/a", true, "not-a-colour");
        assertEquals(View.GONE, view("toolbar").getVisibility());
        assertEquals(View.GONE, view("titleBar").getVisibility());
        // A bad colour sets no background and is logged with its value, yet the page still opens
        // and loads.
        assertEquals(0, shadowOf(webView).getBackgroundColor());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("backgroundColor=not-a-colour")));
        assertFalse(web.isFinishing());
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backForwardAndRefreshFollowThePage() {
        WebView webView = open("https://example.com/a", false, null);
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();
        shadow.pushEntryToHistory("https://example.com/a");
        client.onPageFinished(webView, "https://example.com/a");
        // With one history entry there is nothing to go back to. The buttons update in
        // onPageFinished.
        assertFalse(view("backward").isEnabled());
        shadow.pushEntryToHistory("https://example.com/b");
        client.onPageFinished(webView, "https://example.com/b");
        assertTrue(view("backward").isEnabled());
        assertFalse(view("forward").isEnabled());

        view("backward").performClick();
        client.onPageFinished(webView, "https://example.com/a");
        assertEquals(1, shadow.getGoBackInvocations());
        // After going back to a, b is ahead, so forward is enabled.
        assertTrue(view("forward").isEnabled());
        view("forward").performClick();
        assertEquals(1, shadow.getGoForwardInvocations());

        // while a page loads the refresh button stops it; once stopped it reloads
        client.onPageStarted(webView, "https://example.com/b", null);
        view("refresh").performClick();
        assertEquals(0, shadow.getReloadInvocations());
        view("refresh").performClick();
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void returnAndBackCloseAndTellUnity() throws Exception {
        open("https://example.com/a", false, null);
        view("return_app").performClick();
        assertTrue(web.isFinishing());
        assertEquals(0, new JSONObject(awaitUnity("onWebViewClose")).getInt("code"));

        open("https://example.com/a", false, null);
        // The back key closes the same way as return_app, with code 0.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertEquals(0, new JSONObject(awaitUnity("onWebViewClose")).getInt("code"));
    }

    @Test
    public void javascriptCloseAndShareLink() throws Exception {
        WebView webView = open("https://example.com/a", false, null);
        // The object registered for page scripts under AndroidWebView is the activity itself.
        WebViewActivity page = (WebViewActivity) shadowOf(webView).getJavascriptInterface("AndroidWebView");

        // Page scripts call in on a background thread; the browser opens from the UI thread.
        Thread script = new Thread(() -> page.shareLink("{\"link\":\"https://example.com/a\"}"));
        script.start();
        script.join();
        // Nothing is started yet after join, so the browser start is posted to the main looper,
        // which idle then runs.
        assertNull(shadowOf(web).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());

        // The code and message a page script passes reach Unity unchanged.
        page.close("{\"code\":7,\"message\":\"done\"}");
        assertTrue(web.isFinishing());
        JSONObject closed = new JSONObject(awaitUnity("onWebViewClose"));
        assertEquals(7, closed.getInt("code"));
        assertEquals("done", closed.getString("message"));
    }
}
