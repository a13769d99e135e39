package com.dravorio.sdk.mbi.utils;

import com.dravorio.sdk.utils.Logger;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks of MBI event names and property keys.
 */
public class PropertyUtils {
    /**
     * Starts with an English letter, then letters, digits and '_', 50 characters at most.
     */
    private static final Pattern NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{0,49}$");

    public static boolean isInvalidName(String name) {
        return name == null || !NAME.matcher(name).matches();
    }

    /**
     * No properties pass. Otherwise every key must follow the event name rule and no value may be
     * JSON null.
     */
    public static boolean checkProperty(JSONObject properties) {
        if (properties == null) {
            return true;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isInvalidName(key)) {
                Logger.d("Property key [" + key + "] is invalid.");
                return false;
            }
            if (properties.isNull(key)) {
                Logger.d("Property [" + key + "] has no value.");
                return false;
            }
        }
        return true;
    }
}
