/*
 * Checks that store and community links open the native app when its package is installed, and the
 * web page otherwise. ShadowPackageManager installs and removes packages, and the shadow
 * activity's queue of started intents shows what was opened. Each assertOpened takes one intent
 * from that queue, so a later null means no further intent was started.
 */
package com.dravorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dravorio.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** storeReview, showCommunity and isPackageInstalled: the app when installed, else the browser. */
public class FanPageTest extends SdkTestBase {

    /**
     * isPackageInstalled looks up the same package per type, so one table serves both kinds of
     * test.
     */
    private static final String[][] COMMUNITIES = {
            // type, app package, app page, browser page (from the shipped config's ids and paths)
            {"10", "com.facebook.katana", "fb://page/104729385612347", "https://www.facebook.com/dravoriogames"},
            {"15", "com.twitter.android", "twitter://user?screen_name=dravoriogames", "https://twitter.com/dravoriogames"},
            {"17", "com.instagram.android", "https://instagram.com/_u/dravoriogames", "https://www.instagram.com/dravoriogames"},
            {"18", "com.google.android.youtube", "https://www.youtube.com/channel/UCq8Zr2Xk4Lm7Pn1Vt5Wy9Ab",
                    "https://www.youtube.com/channel/UCq8Zr2Xk4Lm7Pn1Vt5Wy9Ab"},
    };

    private ShadowPackageManager packages() {
        return shadowOf(activity.getPackageManager());
    }

    /**
     * Registers a minimal package that the package manager then reports as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        packages().installPackage(info);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null package means the intent is not bound to an app, so whatever handles the link may
     * open it.
     */
    private void assertOpened(String uri, String pkg) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        assertEquals(pkg, intent.getPackage());
    }

    @Test
    public void storeReviewOpensPlayStoreAppElseBrowser() {
        // Clears intents started before the test, so the first one read comes from storeReview.
        shadowOf(activity).clearNextStartedActivities();
        bridge.storeReview();
        assertOpened("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), null);

        // Once the store app is present, the market URI goes to that package directly.
        install("com.android.vending");
        bridge.storeReview();
        assertOpened("market://details?id=" + activity.getPackageName(), "com.android.vending");
        assertNull(nextStarted());
    }

    @Test
    public void showCommunityOpensEachFanPageInItsAppElseBrowser() {
        shadowOf(activity).clearNextStartedActivities();
        for (String[] c : COMMUNITIES) {
            // Order matters: the first call runs before the app is installed and expects the
            // browser page, and the second runs after it.
            bridge.showCommunity(Integer.parseInt(c[0]));
            assertOpened(c[3], null);
            install(c[1]);
            bridge.showCommunity(Integer.parseInt(c[0]));
            assertOpened(c[2], c[1]);
        }
        // Type 13 has no table row and starts nothing.
        bridge.showCommunity(13);
        assertNull(nextStarted());
    }

    @Test
    public void isPackageInstalledFollowsInstallAndRemoval() {
        for (String[] c : COMMUNITIES) {
            int type = Integer.parseInt(c[0]);
            assertFalse(bridge.isPackageInstalled(type));
            install(c[1]);
            assertTrue(bridge.isPackageInstalled(type));
            packages().removePackage(c[1]);
            assertFalse(bridge.isPackageInstalled(type));
        }
        // Types without an app (Google 13) look up no package.
        assertFalse(bridge.isPackageInstalled(13));
    }
}
