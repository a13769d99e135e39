/*
 * Turns activity lifecycle callbacks and explicit track calls into event records that are passed
 * to DataHandle for saving. getInstance checks the config and builds a new handler on every call,
 * but launch_id, session_id, their start times, loop_count and appsflyer_id are static and shared
 * by every instance in the process. track filters each event, gives session_start and launch_end
 * their extra handling, adds appsflyer_id and a loop_id, then hands a DataDescription to
 * dataHandle. onStart and onStop keep a count of started activities, and that count drives the
 * focus_in, focus_out and session_end events.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.utils.NtpTime;
import com.dravorio.sdk.mbi.utils.PropertyUtils;
import com.dravorio.sdk.mbi.utils.Utils;
import com.dravorio.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHandler implements IEventHandler {
    /**
     * Count of activities started and not yet stopped, kept per instance; onStop calls leaveApp
     * when it drops back to zero.
     */
    private int startedActivityCount = 0;
    /**
     * Flags kept per handler: isLaunchEnd lets launch_end be recorded once, isSessionStart is set
     * by the first session_start and lets leaveApp send session_end, and isInit is set by the
     * constructor and checked by track.
     */
    public class InternalState {
        boolean isLaunchEnd = false;
        boolean isSessionStart = false;
        boolean isInit = false;
        private boolean isRunInBackground = true;
    }

    /**
     * A launch id is made only while launch_id is empty, so a second handler in the same process
     * keeps the first launch's id and launch_start_time.
     */
    public static long launch_start_time = 0;
    public static long session_start_time = 0;
    public static AtomicInteger loop_count = new AtomicInteger(1);
    public static String session_id = "";
    public static String launch_id = "";
    protected static String appsflyer_id = "";
    private InternalState internalState;
    private PZDataConfig pzDataConfig;
    DataHandle dataHandle;


    /**
     * init stores the config before internalState exists. The new launch id is also published
     * through PZAppData.
     */
    private EventHandler(PZDataConfig config) {
        init(config);
        internalState = new InternalState();
        internalState.isInit = true;
        if (TextUtils.isEmpty(launch_id)) {
            launch_id = Utils.generateUniqueId();
            PZAppData.setMBILaunchId(launch_id);
            launch_start_time = System.currentTimeMillis();
        }
        dataHandle = DataHandle.getInstance(config);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }


    /**
     * Returns null for a missing or invalid config, and otherwise a fresh handler, so callers must
     * keep the instance they get.
     */
    public static EventHandler getInstance(PZDataConfig config) {
        if (config == null) {
            Logger.e("PZDataConfig missing");
            return null;
        }

        if (!config.isValid()) {
            Logger.e("PZDataConfig not initialized correctly");
            return null;
        }
        return new EventHandler(config);
    }

    @Override
    public void init(PZDataConfig config) {
        pzDataConfig = config;
    }

    @Override
    public void onStart() {
        // startedActivityCount tracks onStart/onStop pairs. A new session and focus_in start only on
        // the first start after a return to background. isRunInBackground starts true, so the first
        // start also sends them.
        startedActivityCount++;
        if (internalState.isRunInBackground) {
            internalState.isRunInBackground = false;
            PZAnalyticsSDK.trackSessionStart();
            track("focus_in");
        }
    }

    @Override
    public void onStop() {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            leaveApp(getContext());
        }
    }

    @Override
    public void track(String eventName) {
        track(eventName, null);
    }

    @Override
    public void track(String eventName, JSONObject details) {
        track(eventName, details, null);
    }

    /**
     * Events are dropped in this order: handler not initialised, no config, name in the disabled
     * set, invalid name, invalid details.
     */
    @Override
    public void track(String eventName, JSONObject details, JSONObject sdkProperties) {
        if (!internalState.isInit) {
            Logger.w("PZAnalytics SDK is not init,please check if module is integrated!");
            return;
        }
        if (pzDataConfig == null) {
            Logger.w("Cannot track without init PZDataCollector.");
            return;
        }
        if (pzDataConfig.isDisabledEvent(eventName)) {
            Logger.d("Ignoring disabled event [" + eventName + "]");
            return;
        }

        if (PropertyUtils.isInvalidName(eventName)) {
            String message = "Event name[" + eventName + "] is invalid. Event name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.";
            Log.w("ContentValues", message);
            Log.e("ContentValues", "Invalid event name: " + eventName);

            return;
        }
        if (!PropertyUtils.checkProperty(details)) {
            Log.w("ContentValues", "The data contains invalid key or value: " + details.toString());
            Log.e("ContentValues", "Invalid properties. Please refer to SDK debug log for detail reasons.");
            return;
        }
        // session_start takes its time from NtpTime, the same clock leaveApp uses for
        // session_length.
        if (eventName.equals("session_start")) {
            session_id = Utils.generateUniqueId();
            PZAppData.setMBISessionId(session_id);
            session_start_time = NtpTime.getCalibratedDate().getTime();
            internalState.isSessionStart = true;
        }
        // launch_length uses the wall clock: a launch_start_time of 1000 and a launch_end at 3500
        // give 2500. A repeat launch_end returns before anything is saved.
        if (eventName.equals("launch_end")) {
            if (internalState.isLaunchEnd) {
                return;
            }
            if (sdkProperties == null) {
                sdkProperties = new JSONObject();
            }
            try {
                sdkProperties.put("launch_length", System.currentTimeMillis() - launch_start_time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            internalState.isLaunchEnd = true;
        }

        if (sdkProperties == null) {
            sdkProperties = new JSONObject();
        }
        try {
            // This writes into the caller's sdkProperties object.
            sdkProperties.put("appsflyer_id", appsflyer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The record carries the config's token, which the storage layer uses to group rows.
        DataDescription dataDescription = new DataDescription(pzDataConfig.mToken, details, sdkProperties);
        dataDescription.eventName = eventName;
        // An explicit loop_id in details is used as is and does not advance the shared counter.
        if (details != null && details.has("loop_id")) {
            dataDescription.loop_id = details.optInt("loop_id");
        } else {
            // The counter cycles through 1..30. After 30 is assigned it reaches 31 and is reset to
            // 1 on the next event. The lock keeps threads that track at once from sharing an id.
            synchronized (EventHandler.class) {
                if (loop_count.intValue() > 30) {
                    loop_count.set(1);
                }
                dataDescription.loop_id = loop_count.intValue();
                loop_count.incrementAndGet();
            }
        }
        trackInternal(dataDescription);

    }

    private void trackInternal(DataDescription description) {
        dataHandle.saveClickData(description);
    }

    @Override
    public Context getContext() {
        return pzDataConfig.mContext;
    }

    @Override
    public String getMBISessionId() {
        return session_id;
    }

    @Override
    public String getMBILaunchId() {
        return launch_id;
    }

    /**
     * Static, so it changes appsflyer_id for events tracked afterwards by every handler.
     */
    public static void setAppsFlyerId(String appsFlyerId) {
        appsflyer_id = appsFlyerId;
    }
    /**
     * isRunInBackground is set first, so the next onStart opens a new session. focus_out is
     * tracked before session_end, and session_end is sent only if this handler tracked a
     * session_start.
     */
    private void leaveApp(Context context) {
        internalState.isRunInBackground = true;
        track("focus_out");
        if (internalState.isSessionStart) {
            JSONObject properties = new JSONObject();
            long time = NtpTime.getCalibratedDate().getTime();
            try {
                properties.put("event_ts", time);
                properties.put("launch_id", launch_id);
                properties.put("session_id", session_id);
                // This records the counter's current value. The session_end event itself still
                // takes a new loop_id, because details is null.
                properties.put("loop_id", loop_count.intValue());
                // For example, a session_start at 10000 and a leave at 70000 give a session_length
                // of 60000.
                properties.put("session_length", time - session_start_time);
            } catch (Exception e) {

            }
            track("session_end", null, properties);
        }

    }
}
