package com.dravorio.sdk.mbi;

import android.content.Context;

import org.json.JSONObject;

/**
 * What an MBI event handler offers: init with a config, app lifecycle, event tracking and the
 * current MBI ids.
 */
public interface IEventHandler {
    void init(PZDataConfig config);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void track(String eventName);

    void track(String eventName, JSONObject details);

    void track(String eventName, JSONObject details, JSONObject sdkProperties);

    Context getContext();

    String getMBISessionId();

    String getMBILaunchId();
}
