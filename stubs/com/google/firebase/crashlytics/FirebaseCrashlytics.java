// Stand-in for Firebase Crashlytics: keeps the user id, custom keys and recorded exceptions in
// memory instead of sending crash reports.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    public static String userId;
    public static final Map<String, String> customKeys = new HashMap<>();
    public static final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        synchronized (customKeys) {
            customKeys.put(key, value);
        }
    }

    public void recordException(Throwable throwable) {
        synchronized (exceptions) {
            exceptions.add(throwable);
        }
    }
}
