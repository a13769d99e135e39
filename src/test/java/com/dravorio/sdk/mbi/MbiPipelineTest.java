/*
 * Tests the analytics pipeline from start-up to upload. It covers the start order of Bugly, Adjust
 * and AppsFlyer, the session and focus events, and event validation. It also checks that events
 * are stored in the local SQLite database while MbiLogServer refuses uploads. Server events are
 * matched by name and by the current session id, and waitFor polls so that background sending can
 * catch up. The @After step makes the server available again, because one test switches it off.
 */
package com.dravorio.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.mbi.utils.PropertyUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.webview.WebViewActivity;
import com.dravorio.standin.MbiLogServer;
import com.tencent.bugly.Bugly;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class MbiPipelineTest extends SdkTestBase {

    @After
    public void serverBack() {
        MbiLogServer.unavailable = false;
    }

    /** The first event of this session with that name that reached the log server, or null. */
    private static JSONObject received(String event) {
        // Matching on the session id skips events from earlier sessions that are still in the
        // shared list.
        synchronized (MbiLogServer.events) {
            for (JSONObject e : MbiLogServer.events) {
                if (e.optString("event").equals(event)
                        && e.optString("session_id").equals(PZAnalyticsSDK.getMBISessionId())) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Polls until the event arrives, then looks it up once more to return it.
     */
    private static JSONObject awaitMbi(String event) {
        waitFor(() -> received(event) != null);
        return received(event);
    }

    @Test
    public void startUpOrderThenSessionAndFocusEvents() throws Exception {
        // config first (Bugly got its id), then Bugly, Adjust, AppsFlyer, and MBI with the AppsFlyer id
        assertEquals(PZChannelConfig.getInstance().getAppId_BLY(), Bugly.appId);
        // The recorded start times must rise strictly in that order.
        assertTrue(Bugly.initAt < Adjust.createdAt && Adjust.createdAt < AppsFlyerLib.startedAt);
        String session = PZAnalyticsSDK.getMBISessionId();
        assertFalse(session.isEmpty());
        JSONObject focusIn = awaitMbi("focus_in");
        awaitMbi("session_start");
        JSONObject props = focusIn.getJSONObject("properties");
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), props.getString("appsflyer_id"));
        assertEquals(PZAnalyticsSDK.getMBIAttrs().get("sdk_version"), props.getString("sdk_version"));
        assertEquals("dravorio", focusIn.getString("app_id"));
        assertEquals("core", focusIn.getString("event_tag"));

        // Pausing and stopping the game activity ends the session, and session_length must be at
        // least 0.
        controller.pause().stop();
        awaitMbi("focus_out");
        JSONObject end = awaitMbi("session_end");
        assertTrue(Long.parseLong(end.getJSONObject("properties").getString("session_length")) >= 0);

        // Starting again opens a session with a new id, and focus_in is then sought under that id.
        controller.start();
        assertNotEquals(session, PZAnalyticsSDK.getMBISessionId());
        awaitMbi("focus_in");
    }

    @Test
    public void anActivityOverTheGameContinuesTheSession() throws Exception {
        awaitMbi("session_start");
        String session = PZAnalyticsSDK.getMBISessionId();
        bridge.showWebView("https://example.com", false, "#ffffff");
        // The web view is built from the intent the game started. The two activities then follow
        // the covering order: game paused, web view up, game stopped, and the reverse on return.
        // The game is stopped for a while, yet the session id must stay the same.
        Intent started = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        controller.stop();
        web.pause();
        controller.restart().resume();
        web.stop().destroy();
        assertEquals(session, PZAnalyticsSDK.getMBISessionId());
    }

    @Test
    public void launchEndCarriesLaunchLength() throws Exception {
        bridge.initNativeSDK();
        JSONObject launch = awaitMbi("launch_end");
        assertTrue(Long.parseLong(launch.getJSONObject("properties").getString("launch_length")) >= 0);
    }

    @Test
    public void eventsAreStoredAndUploadedInBatchesAfterAFailedUpload() throws Exception {
        awaitMbi("focus_in");
        // While the server refuses, all 55 events must pile up in pz_events and none may reach the
        // server.
        MbiLogServer.unavailable = true;
        int refused = MbiLogServer.refused;
        for (int i = 0; i < 55; i++) {
            bridge.traceEvent(6, "kept_event", "{\"n\":" + i + "}");
        }
        // A rise in refused shows that at least one upload was tried and turned away.
        waitFor(() -> MbiLogServer.refused > refused);
        waitFor(() -> storedRows("kept_event") == 55);
        assertNull(received("kept_event"));
        // the server comes back once no upload that began before all 55 were stored is under way:
        // uploads run on the send worker's looper, so idling it waits for the one that runs
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(DataHandle.THREAD_NAME_SEND_WORKER) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }

        MbiLogServer.unavailable = false;
        bridge.traceEvent(6, "next_event", "{\"n\":55}");
        awaitMbi("next_event");
        // storedRows("%") matches every event name, so a count of 0 means every stored row went
        // out.
        waitFor(() -> storedRows("%") == 0);
        int kept = 0;
        synchronized (MbiLogServer.events) {
            for (JSONObject e : MbiLogServer.events) {
                if (e.optString("event").equals("kept_event")
                        && e.optString("session_id").equals(PZAnalyticsSDK.getMBISessionId())) {
                    kept++;
                    assertEquals("custom", e.getString("event_tag"));
                }
            }
            // At least one upload carried 50 events, so the 55 kept events could not all have gone
            // in a single upload.
            assertTrue(MbiLogServer.batches.contains(50));
        }
        assertEquals(55, kept);
    }

    private int storedRows(String event) {
        // Counts the rows whose clickdata text contains "event":"name", with % as a LIKE wildcard.
        // It returns -1 when the database cannot be opened or read, which the waitFor checks treat
        // as not yet done.
        String path = activity.getDatabasePath("mypzdata").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM pz_events WHERE clickdata LIKE ?",
                     new String[]{"%\"event\":\"" + event + "\"%"})) {
            c.moveToFirst();
            return c.getInt(0);
        } catch (SQLiteException busy) {
            return -1;
        }
    }

    @Test
    public void traceEventMbiDropsBadParamsAndInvalidNames() throws Exception {
        // The calls send params that are not JSON, a name starting with a digit, a key with a
        // hyphen and a valid event. Only the last may reach the server.
        bridge.traceEvent(6, "not_json_event", "{oops");
        bridge.traceEvent(6, "9_bad_name", "{}");
        bridge.traceEvent(6, "bad_key_event", "{\"bad-key\":1}");
        bridge.traceEvent(6, "good_event", "{\"level\":3}");
        JSONObject good = awaitMbi("good_event");
        assertEquals(3, good.getJSONObject("details").getInt("level"));
        assertNull(received("not_json_event"));
        assertNull(received("9_bad_name"));
        assertNull(received("bad_key_event"));
        // The first two rejections are also checked through their log messages.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("invalid params:{oops")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Invalid event name: 9_bad_name")));
    }

    @Test
    public void nameRule() {
        // A name is valid only if it starts with a letter, has no space and is at most 50
        // characters long. "a" plus 49 b's is 50 characters and passes, while "a" plus 50 b's is
        // 51 and fails.
        assertFalse(PropertyUtils.isInvalidName("a"));
        assertFalse(PropertyUtils.isInvalidName("Level_2_up"));
        assertTrue(PropertyUtils.isInvalidName(""));
        assertTrue(PropertyUtils.isInvalidName("_x"));
        assertTrue(PropertyUtils.isInvalidName("a b"));
        assertFalse(PropertyUtils.isInvalidName("a" + "b".repeat(49)));
        assertTrue(PropertyUtils.isInvalidName("a" + "b".repeat(50)));
    }
}
