package com.dravorio.sdk.utils;

import android.content.Context;

import com.dravorio.sdk.R;

/**
 * Readable messages for the SDK's result codes, from the string resources pz_error_CODE.
 */
public class PZMessage {

    public static String getErrorMsg(Context context, int code) {
        int id = context.getResources().getIdentifier("pz_error_" + code, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : context.getString(R.string.pz_error_unknown, code);
    }
}
