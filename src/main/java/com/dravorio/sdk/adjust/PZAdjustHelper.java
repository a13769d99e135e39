/*
 * Wraps the Adjust SDK for the platform. It starts Adjust with the app token, sends events with
 * their parameters plus the current user id, and reports the install's attribution as a JSON
 * string.
 */
package com.dravorio.sdk.adjust;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dravorio.sdk.account.PZUserInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjust start-up, events and the install's attribution.
 */
public class PZAdjustHelper {

    public static void onAppCreate(Application application, String appToken, boolean isProduction) {
        // isProduction picks the environment; false sends all tracking to the sandbox, so a
        // release build that passes false reports into sandbox.
        AdjustConfig config = new AdjustConfig(application, appToken,
                isProduction ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX);
        Adjust.onCreate(config);
    }

    /**
     * The params, and the user id when there is a user, go with the event as callback parameters.
     */
    public static void traceEvent(String eventToken, PZUserInfo info, Map<String, Object> params) {
        AdjustEvent event = new AdjustEvent(eventToken);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are stringified with String.valueOf, so a null value is sent as the text
                // "null" and 4.99 as "4.99".
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (info != null) {
            // Added after the caller's params, and skipped when there is no user, for example
            // before login.
            event.addCallbackParameter("fpid", info.getUserId());
        }
        Adjust.trackEvent(event);
    }

    /**
     * The attribution as JSON, or "" while Adjust has none.
     */
    public static String getAdjustAttribution() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            // An empty string, not "{}", signals that there is no attribution yet, so callers can
            // test for emptiness.
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("tracker_token", attribution.trackerToken);
            json.put("tracker_name", attribution.trackerName);
            json.put("network", attribution.network);
            json.put("campaign", attribution.campaign);
            json.put("adgroup", attribution.adgroup);
            json.put("creative", attribution.creative);
            // Null attribution fields are dropped from the JSON by org.json rather than written as
            // null.
            json.put("adid", attribution.adid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
