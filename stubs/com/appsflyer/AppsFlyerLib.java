// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the install's AppsFlyer id in the app's
// preferences, answers start with the conversion data of an organic install and records each
// event in memory instead of sending it.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Every logged event: {eventName, values (a copy, or null), customerUserId}. */
    public static final List<Object[]> events = new ArrayList<>();
    /** System.nanoTime() of the last start. */
    public static long startedAt;
    private String devKey;
    private AppsFlyerConversionListener listener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        startedAt = System.nanoTime();
        if (listener == null) {
            return;
        }
        if (devKey == null || devKey.isEmpty()) {
            listener.onConversionDataFail("No dev key");
            return;
        }
        SharedPreferences sp = prefs(context);
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", !sp.getBoolean("launched", false));
        sp.edit().putBoolean("launched", true).apply();
        listener.onConversionDataSuccess(data);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        synchronized (events) {
            events.add(new Object[]{eventName, values == null ? null : new HashMap<>(values), customerUserId});
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getSdkVersion() {
        return "standin-1.0";
    }

    /** Made once per install: install time in ms, '-', a random number. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = prefs(context);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
    }
}
