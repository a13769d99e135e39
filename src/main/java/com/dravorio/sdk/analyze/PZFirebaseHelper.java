package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

/**
 * Firebase Analytics events and user data, and Crashlytics keys and exceptions.
 */
public class PZFirebaseHelper {
    private static volatile PZFirebaseHelper _instance;
    private final FirebaseAnalytics mAnalytics;

    private PZFirebaseHelper(Context context) {
        mAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * The context is used only by the first call.
     */
    public static PZFirebaseHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (PZFirebaseHelper.class) {
                if (_instance == null) {
                    _instance = new PZFirebaseHelper(context);
                }
            }
        }
        return _instance;
    }

    public void traceEvent(String eventName, Bundle params) {
        mAnalytics.logEvent(eventName, params);
    }

    public void setUserProperties(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            mAnalytics.setUserProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        mAnalytics.setSessionTimeoutDuration(milliseconds);
    }

    public void setUserId(String userId) {
        mAnalytics.setUserId(userId);
    }

    public void setCrashUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public void setCrashCustomKey(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Records an exception the game caught, with the file and line it was thrown at as its top
     * stack frame. A line that is not a number is recorded as -1.
     */
    public void recordException(String message, String throwFileName, String throwLineNumber) {
        int line;
        try {
            line = Integer.parseInt(throwLineNumber);
        } catch (NumberFormatException e) {
            line = -1;
        }
        Exception exception = new Exception(message);
        exception.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("Game", "exception", throwFileName, line)});
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
