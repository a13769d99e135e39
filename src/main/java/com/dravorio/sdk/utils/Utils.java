package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers over the platform: hashes, installed packages, app version, store page.
 */
public class Utils {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's versionName, "" when it has none. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        return PZNetUtils.getNetworkType(context);
    }

    /** Opens the app's page in Google Play, in the browser when the store app is missing. */
    public static void storeReview(Activity activity) {
        String pkg = activity.getPackageName();
        FanPage.open(activity, "com.android.vending", "market://details?id=" + pkg,
                "https://play.google.com/store/apps/details?id=" + pkg);
    }
}
