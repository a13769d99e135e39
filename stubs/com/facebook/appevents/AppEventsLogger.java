// Stand-in for the Facebook SDK's AppEventsLogger: keeps the logged app events in memory.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> loggedEvents = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        String event = eventName + " " + parameters;
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
        Log.d("AppEventsLogger", event);
    }
}
