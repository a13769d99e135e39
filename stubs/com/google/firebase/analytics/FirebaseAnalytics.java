// Stand-in for Firebase Analytics: records events, user properties, the user id and the session
// timeout in memory instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** Every logged event: {name, params}. */
    public static final List<Object[]> events = new ArrayList<>();
    public static final Map<String, String> userProperties = new HashMap<>();
    public static String userId;
    /** Firebase's default: 30 minutes. */
    public static long sessionTimeout = 30 * 60 * 1000L;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Object[]{name, params});
        }
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            userProperties.put(name, value);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeout = milliseconds;
    }
}
