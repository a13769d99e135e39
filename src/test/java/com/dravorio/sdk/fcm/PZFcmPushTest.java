/*
 * Tests how the push token is fetched, registered with PushServer, reported to Unity and returned
 * by getPushDeviceTokenMessage. The first test empties the cached token, so init has to fetch and
 * register a fresh one. The second test finds the messaging service through the package manager
 * and gives it a new token directly. It then checks that the token is registered but that Unity is
 * never told of it.
 */
package com.dravorio.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.standin.PushServer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PZFcmPushTest extends SdkTestBase {

    @Test
    public void initFetchesTokenRegistersItAndTellsUnity() throws Exception {
        // Emptying the static token and the server's tokens forces init to fetch and register
        // anew.
        PZFirebaseMessagingService.deviceToken = "";
        PushServer.tokens.clear();
        bridge.initNativeSDK();
        String token = new JSONObject(awaitUnity("onPushDeviceToken")).getString("token");
        assertFalse(token.isEmpty());
        // Registration can finish after Unity hears the token, so the test polls until the server
        // holds it.
        waitFor(() -> PushServer.tokens.containsValue(token));

        JSONObject message = new JSONObject(bridge.getPushDeviceTokenMessage());
        assertEquals(token, message.getString("device_token"));
        assertEquals("gcm", message.getString("platform_type"));
    }

    @Test
    public void newTokenFromTheServiceIsRegisteredWithoutTellingUnity() throws Exception {
        PushServer.tokens.clear();
        // Firebase delivers to the service of the package that answers its action.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        // Exactly one service must answer the action. It is built from its class name and given
        // the token through onNewToken.
        Class<? extends Service> service = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        ((FirebaseMessagingService) Robolectric.buildService(service, event).create().get()).onNewToken("rotated-token");
        waitFor(() -> PushServer.tokens.containsValue("rotated-token"));
        assertEquals("rotated-token", new JSONObject(bridge.getPushDeviceTokenMessage()).getString("device_token"));
        // Scans every sent message's method name under the list's lock.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                assertFalse(m[1].equals("onPushDeviceToken"));
            }
        }
    }
}
