package com.dravorio.sdk.mbi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event on its way to the database: the caller's details and the SDK's own
 * properties.
 */
public class DataDescription {
    final String mToken;
    final JSONObject mDetails;
    final JSONObject sdkProperties;
    String eventName;
    int loop_id;

    DataDescription(String token, JSONObject details, JSONObject sdkProperties) {
        mToken = token;
        mDetails = details;
        this.sdkProperties = sdkProperties;
    }

    /**
     * The event as one JSON object.
     */
    JSONObject get() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventName);
            json.put("details", mDetails);
            json.put("properties", sdkProperties);
            json.put("loop_id", loop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
