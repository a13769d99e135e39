// Stand-in for the third-party survey SDK (the first commit names none; this package is neutral).
// It shows no survey page: on the activity's UI thread it answers at once with a completed response
// built from the collector hash and the custom variables it was handed.
package com.survey.sdk;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SurveySDK {
    public interface SurveyCallback {
        void onSurveyResult(int code, String message, JSONObject response);
    }

    public void startSurvey(Activity activity, final String collectorHash, final JSONObject customVariables, final SurveyCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(collectorHash)) {
                    callback.onSurveyResult(1, "collector hash is empty", null);
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("collector_hash", collectorHash);
                    response.put("respondent_id", UUID.randomUUID().toString());
                    response.put("custom_variables", customVariables == null ? new JSONObject() : customVariables);
                    response.put("completed_at", System.currentTimeMillis());
                    callback.onSurveyResult(0, "survey completed", response);
                } catch (JSONException e) {
                    callback.onSurveyResult(2, e.getMessage(), null);
                }
            }
        });
    }
}
