package com.dravorio.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.standin.PushServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PZFcmPushTest extends SdkTestBase {

    @Test
    public void initFetchesTokenRegistersItAndTellsUnity() throws Exception {
        PZFirebaseMessagingService.deviceToken = "";
        PushServer.tokens.clear();
        bridge.initNativeSDK();
        String token = new JSONObject(awaitUnity("onPushDeviceToken")).getString("token");
        assertFalse(token.isEmpty());
        waitFor(() -> PushServer.tokens.containsValue(token));

        JSONObject message = new JSONObject(bridge.getPushDeviceTokenMessage());
        assertEquals(token, message.getString("device_token"));
        assertEquals("gcm", message.getString("platform_type"));
    }

    @Test
    public void newTokenFromTheServiceIsRegisteredWithoutTellingUnity() throws Exception {
        PushServer.tokens.clear();
        Robolectric.setupService(PZFirebaseMessagingService.class).onNewToken("rotated-token");
        waitFor(() -> PushServer.tokens.containsValue("rotated-token"));
        assertEquals("rotated-token", new JSONObject(bridge.getPushDeviceTokenMessage()).getString("device_token"));
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                assertFalse(m[1].equals("onPushDeviceToken"));
            }
        }
    }
}
