package com.dravorio.sdk.survey;

import android.app.Activity;

import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.utils.Logger;
import com.survey.sdk.SurveySDK;

import org.json.JSONObject;

/**
 * Shows a survey through the survey SDK and hands its response on as a JSON string.
 */
public class PZSurveyWrapper {
    private static final PZSurveyWrapper INSTANCE = new PZSurveyWrapper();
    private SurveySDK mSurveySDK;

    public static PZSurveyWrapper getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        if (mSurveySDK == null) {
            mSurveySDK = new SurveySDK();
        }
    }

    public void showSurvey(Activity activity, String collectorHash, JSONObject customVariables, final SurveyListener listener) {
        Logger.i("PZSurveyWrapper showSurvey: collectorHash=" + collectorHash + ", customVariables=" + customVariables);
        if (mSurveySDK == null) {
            if (listener != null) {
                listener.onSurveyFinish(1, "survey is not initialized, call initNativeSDK first", "");
            }
            return;
        }
        mSurveySDK.startSurvey(activity, collectorHash, customVariables, new SurveySDK.SurveyCallback() {
            @Override
            public void onSurveyResult(int code, String message, JSONObject response) {
                if (listener != null) {
                    listener.onSurveyFinish(code, message, response == null ? "" : response.toString());
                }
            }
        });
    }
}
