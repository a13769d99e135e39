package com.dravorio.sdk.webview;

import android.app.Activity;

import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.utils.Logger;

/**
 * The SDK's entry to the web view: PZPlatform calls this, it opens the page through WebViewHelper.
 */
public class PZWebViewHelper {
    public static void showWebView(Activity activity, String url, boolean hiddenToolbar, String backgroundColor, WebViewListener listener) {
        Logger.i("PZWebViewHelper showWebView: url=" + url + ", hiddenToolbar=" + hiddenToolbar + ", backgroundColor=" + backgroundColor);
        WebViewHelper.showWebView(activity, url, hiddenToolbar, backgroundColor, listener);
    }
}
