/*
 * Compares each bridge getter with where its value should come from. Extended device attributes
 * are checked against the events MbiLogServer receives, config attrs against the shipped asset,
 * the app version against PackageManager, and the device id against a second UnityBridge.
 * OkHttpUtils leaves the url, status and cost of its last request in static fields, so the failure
 * test reads them right after each call.
 */
package com.dravorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.standin.MbiLogServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The values the bridge hands Unity, the config's rules and the HTTP failure path. */
public class CoreValuesTest extends SdkTestBase {

    @Test
    public void bridgeReturnsRealValues() throws Exception {
        bridge.setExtendDeviceAttrs("{\"gpu\":\"Adreno 640\",\"ram_mb\":6144}");
        JSONObject mbi = new JSONObject(bridge.getMBIProperties());
        assertEquals("Adreno 640", mbi.getString("gpu"));
        assertEquals("6144", mbi.getString("ram_mb"));
        bridge.traceEvent(6, "device_check", "{}");
        // traceEvent gives no result to wait on, so the received events are polled until
        // device_check carries the extended ram_mb among its properties.
        waitFor(() -> {
            synchronized (MbiLogServer.events) {
                return MbiLogServer.events.stream().anyMatch(e -> e.optString("event").equals("device_check")
                        && e.optJSONObject("properties").optString("ram_mb").equals("6144"));
            }
        });

        try (InputStream in = activity.getAssets().open("pz_channel_config.json")) {
            // The config is the asset's text, unchanged.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), bridge.getConfigAttrs());
        }
        assertEquals("10021", new JSONObject(bridge.getConfigAttrs()).getString("game_id"));

        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        assertEquals(version, bridge.getAppVersion());

        String deviceId = bridge.getDeviceId();
        // The UUID round trip holds only for a canonical lowercase UUID. A new bridge returning
        // the same id shows the id is not made per instance.
        assertEquals(deviceId, UUID.fromString(deviceId).toString());
        assertEquals(deviceId, new UnityBridge().getDeviceId());

        assertEquals("googleplay", bridge.getChannelName());
        assertTrue(bridge.getSDKVersion().matches("\\d+(\\.\\d+)+"));
        assertEquals("2.0.10", bridge.getUnityBridgeVersion());
    }

    @Test
    public void mbiTagEndsInClientBiAndNamesTheAppId() throws Exception {
        PZChannelConfig config = PZChannelConfig.getInstance();
        assertTrue(config.getTag_MBI().endsWith(".client.bi"));
        assertTrue(config.getServerUrl().startsWith("http://127.0.0.1:"));
        assertEquals(config.getServerUrl() + "/mbi/log", config.getUrl_MBI());
        // PZPlatform cuts the app id off the tag at ".client.bi".
        JSONObject basics = new JSONObject(bridge.getMBIBasics());
        assertEquals("dravorio", basics.getString("app_id"));
        assertEquals("googleplay", basics.getString("pkg_channel"));
    }

    @Test
    public void syncPostRequestGivesEmptyResultOnFailure() throws Exception {
        int freePort;
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + freePort + "/account/login";
        assertEquals("", OkHttpUtils.syncPostRequest(refused, new JSONObject().put("a", 1), 3000L));
        assertEquals(refused, OkHttpUtils.url);
        // A failed connection still records the url, status -1 and a non-negative cost.
        assertEquals("-1", OkHttpUtils.http_status);
        assertTrue(Long.parseLong(OkHttpUtils.cost) >= 0);

        // A path no stand-in server holds answers 404: the body is dropped.
        String missing = PZChannelConfig.getInstance().getServerUrl() + "/nothing/here";
        assertEquals("", OkHttpUtils.syncPostRequest(missing, new JSONObject()));
        assertEquals("404", OkHttpUtils.http_status);
    }
}
