package com.dravorio.sdk.mbi.utils;

import android.content.Context;

import com.dravorio.sdk.utils.PZNetUtils;

import java.util.UUID;

public class Utils {
    /**
     * A new random id for each call, used for launch and session ids.
     */
    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static String md5(String text) {
        return com.dravorio.sdk.utils.Utils.md5(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        return PZNetUtils.isNetworkAvailable(context);
    }
}
