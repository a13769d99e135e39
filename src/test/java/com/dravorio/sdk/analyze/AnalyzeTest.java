/*
 * Checks that analytics calls made through the bridge reach each tracking library and the MBI log
 * server, and that the attribute getters follow game info and login. The library classes keep what
 * they receive in static lists and maps that the tests read. last and lastAdjust scan these for
 * the newest match, awaitMbi polls until an event from the current MBI session shows up, and
 * awaitRum drops handleEvent messages until one matches. login initialises the SDK, logs in and
 * returns the timing of the login request.
 */
package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.standin.MbiLogServer;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class AnalyzeTest extends SdkTestBase {

    /**
     * Scans under the list's lock from the end, so the newest entry with that name is returned.
     * Finding none fails the test instead of returning null.
     */
    private static Object[] last(List<Object[]> events, String name) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (name.equals(events.get(i)[0])) {
                    return events.get(i);
                }
            }
        }
        throw new AssertionError("no event " + name);
    }

    private static AdjustEvent lastAdjust(String token) {
        synchronized (Adjust.events) {
            for (int i = Adjust.events.size() - 1; i >= 0; i--) {
                if (Adjust.events.get(i).eventToken.equals(token)) {
                    return Adjust.events.get(i);
                }
            }
        }
        throw new AssertionError("no Adjust event " + token);
    }

    /**
     * Only events carrying the current MBI session id count, so an event logged in an earlier
     * test's session cannot satisfy the wait.
     */
    private static void awaitMbi(String event) {
        waitFor(() -> {
            synchronized (MbiLogServer.events) {
                return MbiLogServer.events.stream().anyMatch(e -> e.optString("event").equals(event)
                        && e.optString("session_id").equals(PZAnalyticsSDK.getMBISessionId()));
            }
        });
    }

    /** The next RUM event to Unity of that kind whose text holds the given part. */
    private static JSONObject awaitRum(String ev, String part) throws Exception {
        // Each handleEvent message that does not match is removed and dropped; if none ever
        // matches, awaitUnity fails after its ten-second wait.
        while (true) {
            String message = awaitUnity("handleEvent");
            JSONObject event = new JSONObject(message);
            if (event.getString("ev").equals(ev) && message.contains(part)) {
                return event.getJSONObject("attrs");
            }
        }
    }

    /** Logs in; returns the RUM timing of the login request, traced after the login is handled. */
    private JSONObject login() throws Exception {
        bridge.initNativeSDK();
        assertEquals(0, new JSONObject(awaitUnity("onSDKInitFinish")).getInt("code"));
        bridge.login(0);
        assertEquals(0, new JSONObject(awaitUnity("onLoginFinish")).getInt("code"));
        // The apicost event wanted is the one whose text holds ret_code, which the checks in the
        // RUM test then read.
        return awaitRum("apicost", "ret_code");
    }

    @Test
    public void traceEventReachesEachPlatform() throws Exception {
        // Type 7 goes to AppsFlyer, 3 to Adjust, 2 to Firebase and 1 to the Facebook logger, as
        // the checks below show. The parameter JSON arrives as a map, as callback parameters, as a
        // Bundle or as a logged string.
        bridge.traceEvent(7, "af_level_up", "{\"level\":3}");
        Map<?, ?> levelUp = (Map<?, ?>) last(AppsFlyerLib.events, "af_level_up")[1];
        assertEquals("3", String.valueOf(levelUp.get("level")));
        // The event carries the base attributes; its own parameters stay out of them.
        assertEquals("android", levelUp.get("platform"));
        assertFalse(new JSONObject(bridge.getAPFBaseAttrs()).has("level"));

        bridge.traceEvent(3, "adj_level", "{\"level\":4}");
        assertEquals("4", lastAdjust("adj_level").callbackParameters.get("level"));

        bridge.traceEvent(2, "fb_level", "{\"level\":5}");
        assertEquals("5", String.valueOf(((Bundle) last(FirebaseAnalytics.events, "fb_level")[1]).get("level")));

        bridge.traceEvent(1, "fbk_level", "{\"level\":6}");
        synchronized (AppEventsLogger.loggedEvents) {
            assertTrue(AppEventsLogger.loggedEvents.stream().anyMatch(e -> e.startsWith("fbk_level ") && e.contains("level=6")));
        }
    }

    @Test
    public void attributeGettersFollowGameInfoAndLogin() throws Exception {
        // A property set before the MBI attributes are first built still finds the device block.
        ReflectionHelpers.setStaticField(PZAppData.class, "mbiAttrs", null);
        bridge.setMBIProperty("hero", "knight");
        JSONObject properties = new JSONObject(bridge.getMBIProperties());
        assertEquals("knight", properties.getString("hero"));
        assertFalse(properties.getString("device_id").isEmpty());

        // The gameVersion, resVersion and language keys appear as game_version, res_version and
        // lang in the KPI attributes, and lang also appears in the BI attributes after login.
        bridge.setGameInfo("{\"gameVersion\":\"1.2.0\",\"resVersion\":\"r7\",\"language\":\"fr\"}");
        JSONObject kpi = new JSONObject(bridge.getKPIAttrs());
        assertEquals("1.2.0", kpi.getString("game_version"));
        assertEquals("r7", kpi.getString("res_version"));
        assertEquals("fr", kpi.getString("lang"));

        login();
        String userId = bridge.getCurrentUserId();
        JSONObject bi = new JSONObject(bridge.getBIAttrs());
        assertEquals(userId, bi.getString("fpid"));
        assertEquals("fr", bi.getString("lang"));
        assertTrue(bi.getLong("fpid_create_ts") > 0);
        // Login also sends af_login to AppsFlyer and login to Adjust and MBI, each carrying the
        // user id as fpid.
        assertEquals(userId, ((Map<?, ?>) last(AppsFlyerLib.events, "af_login")[1]).get("fpid"));
        assertEquals(userId, lastAdjust("login").callbackParameters.get("fpid"));
        awaitMbi("login");

        JSONObject basics = new JSONObject(bridge.getMBIBasics());
        assertEquals(userId, basics.getString("user_id"));
        assertEquals(PZAnalyticsSDK.getMBISessionId(), basics.getString("session_id"));
        assertFalse(basics.getString("launch_id").isEmpty());
        assertEquals("dravorio", basics.getString("app_id"));
        // A tag without the ".client.bi" suffix gives no app id.
        JSONObject config = ReflectionHelpers.getField(PZChannelConfig.getInstance(), "mConfig");
        String tag = config.getString("tag_MBI");
        config.put("tag_MBI", "dravorio");
        try {
            assertEquals("", new JSONObject(bridge.getMBIBasics()).getString("app_id"));
        } finally {
            config.put("tag_MBI", tag);
        }

        JSONObject apf = new JSONObject(bridge.getAPFBaseAttrs());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), apf.getString("appsflyer_id"));
        assertEquals("android", apf.getString("platform"));

        JSONObject adj = new JSONObject(bridge.getADJAttribution());
        assertEquals("Organic", adj.getString("network"));
        assertFalse(adj.getString("adid").isEmpty());
    }

    @Test
    public void nullValuesLeaveTheAttributeMapsWhole() throws Exception {
        PZGameInfo info = new PZGameInfo();
        info.setGameVersion("2.0");
        info.setResVersion("r9");
        // A null language reads back as an empty lang string rather than a missing key, and the
        // MBI block keeps its other fields such as screen_size.
        info.setGameLanguage(null);
        PZPlatform.getInstance().setGameInfo(info);
        JSONObject kpi = new JSONObject(bridge.getKPIAttrs());
        assertEquals("", kpi.getString("lang"));
        assertEquals("2.0", kpi.getString("game_version"));
        assertEquals("r9", kpi.getString("res_version"));
        JSONObject mbi = new JSONObject(bridge.getMBIProperties());
        assertEquals("r9", mbi.getString("res_version"));
        assertFalse(mbi.getString("screen_size").isEmpty());
        // A null property value likewise reads back as an empty string.
        bridge.setMBIProperty("clan", null);
        assertEquals("", new JSONObject(bridge.getMBIProperties()).getString("clan"));
    }

    @Test
    public void tutorialAndUserDataReachThePlatforms() {
        bridge.traceCompleteTutorial();
        // traceCompleteTutorial sends af_tutorial_completion with af_success true to AppsFlyer,
        // complete_tutorial to Adjust and Firebase, and the same event to MBI.
        assertEquals(true, ((Map<?, ?>) last(AppsFlyerLib.events, "af_tutorial_completion")[1]).get("af_success"));
        lastAdjust("complete_tutorial");
        last(FirebaseAnalytics.events, "complete_tutorial");
        awaitMbi("complete_tutorial");

        // Both calls land in the Firebase user properties, keyed by their JSON keys.
        bridge.setUserProperties("{\"vip\":\"gold\"}");
        bridge.doReportUserGameInfoData("{\"guild\":\"owls\"}");
        assertEquals("gold", FirebaseAnalytics.userProperties.get("vip"));
        assertEquals("owls", FirebaseAnalytics.userProperties.get("guild"));
        bridge.setSessionTimeoutDuration(120000);
        assertEquals(120000, FirebaseAnalytics.sessionTimeout);
    }

    @Test
    public void crashDataReachesCrashlytics() {
        bridge.setCrashlyticsUserId("crash-user-1");
        bridge.setCrashlyticsCustomKey("{\"stage\":\"boss\"}");
        // The three strings become the exception message and the file and line of its top stack
        // frame; the line text 42 is parsed to the int 42.
        bridge.recordException("NullReferenceException", "Battle.cs", "42");
        assertEquals("crash-user-1", FirebaseCrashlytics.userId);
        assertEquals("boss", FirebaseCrashlytics.customKeys.get("stage"));
        Throwable t = FirebaseCrashlytics.exceptions.get(FirebaseCrashlytics.exceptions.size() - 1);
        assertEquals("NullReferenceException", t.getMessage());
        assertEquals("Battle.cs", t.getStackTrace()[0].getFileName());
        assertEquals(42, t.getStackTrace()[0].getLineNumber());
    }

    @Test
    public void aPlayerThatIsNotJsonLeavesMbiWorking() throws Exception {
        bridge.enterGame("{\"playerId\":\"p-1\"}");
        assertEquals("p-1", new JSONObject(bridge.getMBIProperties()).getString("game_uid"));
        // A player string that is not JSON clears game_uid to empty, and a later MBI event still
        // reaches the log server.
        bridge.enterGame("not-json");
        assertEquals("", new JSONObject(bridge.getMBIProperties()).getString("game_uid"));
        bridge.traceEvent(6, "after_bad_player", "{}");
        awaitMbi("after_bad_player");
    }

    @Test
    public void rumTimingsAndPurchaseDetailsReachUnity() throws Exception {
        JSONObject cost = login();
        // The RUM attrs hold strings, so status and code are compared as text and cost is parsed
        // before checking that it is not negative.
        assertEquals("200", cost.getString("http_status"));
        assertEquals("0", cost.getString("ret_code"));
        assertTrue(Long.parseLong(cost.getString("cost")) >= 0);

        bridge.enterGame("{\"playerId\":\"\"}");
        bridge.pay("{\"productId\":\"gem_pack_1\"}");
        // The purchasing event is found by its action text; with an empty playerId it reports the
        // action login and no order id.
        JSONObject purchase = awaitRum("purchasing", "login");
        assertEquals("login", purchase.getString("action"));
        assertEquals("", purchase.getString("order_id"));
    }
}
