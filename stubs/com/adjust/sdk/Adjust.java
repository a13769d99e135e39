// Stand-in for the Adjust SDK's Adjust: starts with a config, gives the install an Adjust device id
// (kept in the app's preferences) and the attribution of an organic install, and records events and
// the push token in memory instead of sending them.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static final List<AdjustEvent> events = new ArrayList<>();
    /** System.nanoTime() of the last onCreate. */
    public static long createdAt;
    public static String pushToken;
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static void onCreate(AdjustConfig adjustConfig) {
        createdAt = System.nanoTime();
        config = adjustConfig;
        SharedPreferences sp = adjustConfig.context.getSharedPreferences("adjust_standin", Context.MODE_PRIVATE);
        String adid = sp.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("adid", adid).apply();
        }
        AdjustAttribution organic = new AdjustAttribution();
        organic.trackerToken = adjustConfig.appToken;
        organic.trackerName = "Organic";
        organic.network = "Organic";
        organic.campaign = "";
        organic.adgroup = "";
        organic.creative = "";
        organic.adid = adid;
        attribution = organic;
    }

    /** Events before onCreate are dropped, as Adjust does when it is not started. */
    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }
}
