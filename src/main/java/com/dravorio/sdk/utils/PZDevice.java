package com.dravorio.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device values for the data reports and the account requests. The install id and the advertising
 * id are made once on this device and kept in the "pz_device" preferences.
 */
public class PZDevice {

    private static final String PREFS = "pz_device";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_AD_ID = "google_ad_id";

    public interface OnGooglePlayAdIdListener {
        void onGooglePlayAdId(String gpId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The advertising id fetched by initializeGooglePlayAdId, "" before that. */
    public static String getGooglePlayAdId(Context context) {
        return prefs(context).getString(KEY_AD_ID, "");
    }

    /**
     * Fetches the advertising id off the main thread, as the ad-id service demands, stores it and
     * hands it to the listener on that thread.
     */
    public static void initializeGooglePlayAdId(final Context context, final OnGooglePlayAdIdListener listener) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String adId = getGooglePlayAdId(context);
                if (TextUtils.isEmpty(adId)) {
                    adId = UUID.randomUUID().toString();
                    prefs(context).edit().putString(KEY_AD_ID, adId).commit();
                }
                if (listener != null) {
                    listener.onGooglePlayAdId(adId);
                }
            }
        });
    }

    /** A random id made at the first call after install. */
    public static synchronized String getDeviceInstallId(Context context) {
        String id = prefs(context).getString(KEY_INSTALL_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_INSTALL_ID, id).commit();
        }
        return id;
    }

    /** IMEI where the app may read it (READ_PHONE_STATE, before Android 10), else "". */
    public static String getAndroidIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Same hardware, same id: a name-based UUID over the build's hardware fields. */
    public static String getUniquePseudoID() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(hardware.getBytes()).toString();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /** True when an su binary lies on one of the usual paths. */
    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** "width*height" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Available memory in MB. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    /** The first non-loopback IPv4 address of the device, "" when there is none. */
    public static String getLocalIpV4Address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("No local address: " + e);
        }
        return "";
    }
}
