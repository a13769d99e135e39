package com.dravorio.sdk.utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON POSTs; call them off the main thread. Each request leaves its url, HTTP status and
 * cost (ms) in the static fields for the RUM trace that follows it.
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final long DEFAULT_TIMEOUT_MS = 15000L;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static String url;
    public static String http_status;
    public static String cost;

    public static String syncPostRequest(String requestUrl, JSONObject json) {
        return syncPostRequest(requestUrl, json, DEFAULT_TIMEOUT_MS);
    }

    /** Returns the response body, or "" when the request fails or the status is not 2xx. */
    public static String syncPostRequest(String requestUrl, JSONObject json, long timeoutMs) {
        url = requestUrl;
        long start = System.currentTimeMillis();
        OkHttpClient client = CLIENT.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(requestUrl)
                .post(RequestBody.create(String.valueOf(json), JSON)).build()).execute()) {
            http_status = String.valueOf(response.code());
            String body = response.body() == null ? "" : response.body().string();
            return response.isSuccessful() ? body : "";
        } catch (IOException | IllegalArgumentException e) {
            http_status = "-1";
            Logger.w("POST " + requestUrl + " failed: " + e);
            return "";
        } finally {
            cost = String.valueOf(System.currentTimeMillis() - start);
        }
    }

    public static JSONObject getPostJsonData(Map<String, Object> data) {
        return new JSONObject(data);
    }
}
