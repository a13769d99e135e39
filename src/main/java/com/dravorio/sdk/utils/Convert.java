/*
 * Both converters send the text through parse, which gives an empty JSONObject for null, empty or
 * non-object text, and then copy each top-level key. The converters share no state.
 */
package com.dravorio.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the JSON strings Unity passes into maps and bundles; empty or invalid JSON gives an empty one.
 */
public class Convert {

    public static Map<String, Object> json2Map(String json) {
        Map<String, Object> map = new HashMap<>();
        JSONObject object = parse(json);
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            // opt keeps values as parsed, so nested objects and arrays stay JSONObject or
            // JSONArray and a JSON null stays JSONObject.NULL.
            map.put(key, object.opt(key));
        }
        return map;
    }

    /** Numbers, booleans and strings keep their type; nested JSON is put as its text. */
    public static Bundle json2Bundle(String json) {
        Bundle bundle = new Bundle();
        JSONObject object = parse(json);
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = object.opt(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // A JSON null arrives here and is stored as the string "null".
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    private static JSONObject parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // Text such as "[1,2]" parses as an array, not an object, so it is logged here and
                // falls through to the empty object.
                Logger.w("Not a JSON object: " + json);
            }
        }
        return new JSONObject();
    }
}
