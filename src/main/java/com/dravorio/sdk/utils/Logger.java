/*
 * Thin wrappers over android.util.Log at four levels, where each one-argument form delegates to
 * its two-argument form with TAG.
 */
package com.dravorio.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log; the one-argument forms log under the SDK's tag.
 */
public class Logger {

    public static final String TAG = "PZSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null" rather than passing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
