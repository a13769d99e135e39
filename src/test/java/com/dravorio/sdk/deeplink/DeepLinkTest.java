/*
 * Checks when deep links reach Unity as onDeepLinkData messages. A launch-intent link or a
 * deferred Facebook app link is held until SDK init, while later links go out at once. delivered
 * runs the main looper and counts messages whose data equals the link without removing them, so
 * counts accumulate over a test. Each link ends in System.nanoTime, so it cannot match a message
 * left by another test.
 */
package com.dravorio.sdk.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.unity.UnityGameActivity;
import com.facebook.applinks.AppLinkData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends SdkTestBase {

    /** How many onDeepLinkData messages Unity got with this link, after the looper has run. */
    private static int delivered(String link) throws Exception {
        // Pending posts run first, so a link handed over through the main looper is counted.
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals("onDeepLinkData")
                        && link.equals(new JSONObject(message[2]).optString("data"))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void launchLinkWaitsForTheListenerAndNewIntentLinkGoesAtOnce() throws Exception {
        String launchLink = "dravorio://open/launch?id=" + System.nanoTime();
        String newLink = "dravorio://open/new?id=" + System.nanoTime();
        // With no listener set, the launch link is held instead of sent.
        PZDeepLinkWrapper.setDeepLinkListener(null);
        Robolectric.buildActivity(UnityGameActivity.class, view(launchLink)).setup();
        assertEquals(0, delivered(launchLink));

        // Init releases the held launch link, and it arrives exactly once.
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        assertEquals(1, delivered(launchLink));

        controller.newIntent(view(newLink));
        assertEquals(1, delivered(newLink));
        // An intent without data delivers nothing, and nothing is handed over twice.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        assertEquals(1, delivered(launchLink));
        assertEquals(1, delivered(newLink));
    }

    @Test
    public void launchLinkArrivesAfterAnotherActivityIsDestroyed() throws Exception {
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        // After init, one activity is built and destroyed before another launches with a link, and
        // that link is still delivered once.
        Robolectric.buildActivity(UnityGameActivity.class).setup().destroy();
        String link = "dravorio://open/again?id=" + System.nanoTime();
        Robolectric.buildActivity(UnityGameActivity.class, view(link)).setup();
        assertEquals(1, delivered(link));
    }

    @Test
    public void deferredFacebookLinkWaitsForTheListenerOrGoesAtOnce() throws Exception {
        String early = "dravorio://open/deferred?ref=ad&id=" + System.nanoTime();
        String late = "dravorio://open/deferred?ref=mail&id=" + System.nanoTime();
        PZDeepLinkWrapper.setDeepLinkListener(null);
        // AppLinkData.deferred is static, so finally clears it to keep later activities from
        // picking it up.
        AppLinkData.deferred = new AppLinkData(Uri.parse(early));
        try {
            Robolectric.buildActivity(UnityGameActivity.class).setup();
            assertEquals(0, delivered(early));
            bridge.initNativeSDK();
            awaitUnity("onSDKInitFinish");
            assertEquals(1, delivered(early));

            // With init already done, the next activity's deferred link goes out at once, and the
            // early link is not sent again.
            AppLinkData.deferred = new AppLinkData(Uri.parse(late));
            Robolectric.buildActivity(UnityGameActivity.class).setup();
            assertEquals(1, delivered(late));
            assertEquals(1, delivered(early));
        } finally {
            AppLinkData.deferred = null;
        }
    }
}
