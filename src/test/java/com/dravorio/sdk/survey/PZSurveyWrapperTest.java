/*
 * Checks that showSurvey hands its collector hash and custom variables to the survey and relays
 * the outcome to Unity as onSurveyFinish, once initNativeSDK has reported onSDKInitFinish.
 */
package com.dravorio.sdk.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravorio.sdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class PZSurveyWrapperTest extends SdkTestBase {

    @Test
    public void surveyResultReachesUnity() throws Exception {
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");

        bridge.showSurvey("HASH1", "{\"level\":\"7\",\"server\":\"s2\"}");
        JSONObject answer = new JSONObject(awaitUnity("onSurveyFinish"));
        assertEquals(0, answer.getInt("code"));
        // The result arrives as a JSON string inside the answer, so it is parsed a second time.
        JSONObject result = new JSONObject(answer.getString("result"));
        assertEquals("HASH1", result.getString("collector_hash"));
        assertEquals("s2", result.getJSONObject("custom_variables").getString("server"));
        assertFalse(result.getString("respondent_id").isEmpty());

        // no custom variables, or unparsable ones: the survey still runs with none
        bridge.showSurvey("HASH2", "not json");
        result = new JSONObject(new JSONObject(awaitUnity("onSurveyFinish")).getString("result"));
        assertEquals("HASH2", result.getString("collector_hash"));
        assertEquals(0, result.getJSONObject("custom_variables").length());

        bridge.showSurvey("", null);
        // An empty hash with null variables answers code 1 instead of running a survey.
        assertEquals(1, new JSONObject(awaitUnity("onSurveyFinish")).getInt("code"));
    }
}
