package com.dravorio.sdk.mbi;

import com.dravorio.sdk.BasePlatform;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry to the MBI pipeline: one EventHandler, made by onCreate, takes every call.
 */
public class PZAnalyticsSDK {
    private static EventHandler sHandler;

    public static void onCreate(PZDataConfig config) {
        sHandler = EventHandler.getInstance(config);
    }

    public static void track(String eventName, JSONObject properties) {
        if (sHandler == null) {
            Logger.w("PZAnalytics SDK is not init, event dropped: " + eventName);
            return;
        }
        sHandler.track(eventName, properties);
    }

    /**
     * Starts a new MBI session: tracking session_start makes a new session id.
     */
    public static void trackSessionStart() {
        track("session_start", null);
    }

    public static void onStart() {
        if (sHandler != null) {
            sHandler.onStart();
        }
    }

    public static void onResume() {
        if (sHandler != null) {
            sHandler.onResume();
        }
    }

    public static void onPause() {
        if (sHandler != null) {
            sHandler.onPause();
        }
    }

    public static void onStop() {
        if (sHandler != null) {
            sHandler.onStop();
        }
    }

    /**
     * PZAppData's MBI attributes with the game's extended device attributes over them.
     */
    public static Map<String, Object> getMBIAttrs() {
        Map<String, Object> attrs = new HashMap<>(PZAppData.getMBIAttrs());
        attrs.putAll(BasePlatform.getExtendDeviceInfo());
        return attrs;
    }

    public static String getMBISessionId() {
        return EventHandler.session_id;
    }

    public static String getMBILaunchId() {
        return EventHandler.launch_id;
    }

    /**
     * Must come before onCreate's first event, as every event carries it.
     */
    public static void setAppsFlyerUserID(String appsFlyerId) {
        EventHandler.setAppsFlyerId(appsFlyerId);
    }
}
