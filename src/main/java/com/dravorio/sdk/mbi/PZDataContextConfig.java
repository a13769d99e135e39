/*
 * Keeps one settings object per application, giving the main process name and how long stored
 * events stay valid.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-application settings of the MBI pipeline.
 */
public class PZDataContextConfig {
    /**
     * Stored events older than this are dropped when the pipeline starts: one day.
     */
    private static final long DATA_EXPIRATION = 24 * 60 * 60 * 1000L;
    /**
     * Keyed by application context, so an Activity and a Service of one app share one instance;
     * entries are never removed.
     */
    private static final Map<Context, PZDataContextConfig> sInstances = new HashMap<>();
    private final Context mContext;

    private PZDataContextConfig(Context context) {
        mContext = context;
    }

    static PZDataContextConfig getInstance(Context context) {
        // Lookup and insert share the map's lock, so two threads cannot create two instances for
        // one app.
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();
            PZDataContextConfig ret = sInstances.get(appContext);
            if (ret == null) {
                ret = new PZDataContextConfig(appContext);
                sInstances.put(appContext, ret);
            }
            return ret;
        }
    }

    String getMainProcessName() {
        // The process name from the application's manifest info.
        return mContext.getApplicationInfo().processName;
    }

    long getDataExpiration() {
        return DATA_EXPIRATION;
    }
}
