/*
 * Each public method builds an app-specific link and a web URL from the given page identifiers and
 * passes both to open. open tries the named app first and falls back to the browser. start adds
 * the new-task flag when the context is not an Activity. Utils.storeReview uses open in the same
 * way for the store page.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's community pages: in the social app when it is installed, else in the browser.
 */
public class FanPage {

    public static void openFBFanPage(Context context, String pageId, String pagePath) {
        open(context, "com.facebook.katana", "fb://page/" + pageId, "https://www.facebook.com/" + pagePath);
    }

    public static void openTwitterFanPage(Context context, String pagePath) {
        open(context, "com.twitter.android", "twitter://user?screen_name=" + pagePath, "https://twitter.com/" + pagePath);
    }

    public static void openYouTubeFanPage(Context context, String channelId) {
        String url = "https://www.youtube.com/channel/" + channelId;
        // Both targets are the same https URL, and setPackage in open is what steers the first try
        // into the app.
        open(context, "com.google.android.youtube", url, url);
    }

    public static void openInsFanPage(Context context, String pagePath) {
        open(context, "com.instagram.android", "https://instagram.com/_u/" + pagePath, "https://www.instagram.com/" + pagePath);
    }

    /** Views appUri in the app appPackage when it is installed and takes it, else webUrl in the browser. */
    static void open(Context context, String appPackage, String appUri, String webUrl) {
        // An installed app that cannot handle the link throws ActivityNotFoundException, which is
        // caught so control falls through to the browser.
        if (Utils.isPackageInstalled(context, appPackage)) {
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)).setPackage(appPackage));
                // Returning here keeps the browser from opening as well.
                return;
            } catch (ActivityNotFoundException e) {
                Logger.w(appPackage + " cannot open " + appUri + ", using the browser");
            }
        }
        try {
            // No package is set, so any handler may take it; when none exists, the failure is only
            // logged.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (ActivityNotFoundException e) {
            Logger.e("No browser to open " + webUrl);
        }
    }

    private static void start(Context context, Intent intent) {
        // The platform requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
        // non-Activity context such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
