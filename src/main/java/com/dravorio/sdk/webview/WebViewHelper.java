package com.dravorio.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dravorio.sdk.Listener.WebViewListener;

/**
 * Opens WebViewActivity and keeps the listener it reports its closing to.
 */
public class WebViewHelper {
    /** Handles the page's "more"/share link instead of the default browser opening. */
    public interface MoreCallback {
        void onClickMore(String link, WebView webView);
    }

    private static WebViewListener sWebViewListener;
    private static MoreCallback sMoreCallback;

    public static void showWebView(Activity activity, String url, boolean hiddenToolbar, String backgroundColor, WebViewListener listener) {
        sWebViewListener = listener;
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hiddenToolbar", hiddenToolbar);
        intent.putExtra("backgroundColor", backgroundColor);
        activity.startActivity(intent);
    }

    public static WebViewListener getWebViewListener() {
        return sWebViewListener;
    }

    public static MoreCallback getMoreCallback() {
        return sMoreCallback;
    }
}
