/*
 * Keeps device, app, user and player details in static fields and turns them into attribute sets
 * for several reporting targets: a device JSON body, plus RUM, KPI, MBI and AppsFlyer base maps.
 * onApplicationCreate must run first, because it stores the Application that the builders pass to
 * device lookups and to getInstallTime. Each map is built lazily on its first request with values
 * that then stay fixed. Later requests overwrite only the keys tied to user, game or player state,
 * which setUserInfo, setGameInfo and setPlayer update. The maps are shared objects returned
 * directly, so a caller that adds keys changes them for every other caller.
 */
package com.dravorio.sdk.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PZAppData {
    /**
     * Set by onApplicationCreate. The builders pass it to PZDevice and to getInstallTime, which
     * reads SharedPreferences through it.
     */
    private static Application application;
    private static String gaid;
    private static String imei;
    private static String androidId;
    private static String deviceType;
    public static String os;
    public static String osVersion;
    private static String timeZone;
    private static String deviceId;
    public static String appVersion;
    public static String sdkVersion = "";
    private static String channel = "";
    private static String deviceLang;
    public static String playerId = "";
    public static String serverId = "";
    public static long playerCreateTime;
    private static String lang = "";
    private static String launchId = "";
    private static String sessionId = "";
    private static String gameId = "";
    private static String clientId = "";
    private static long fpid_create_ts;
    private static String fpid = "";
    private static String game_version = "";
    private static String res_version = "";
    /**
     * Each map is built on its first request and afterwards returned as the same object.
     * ConcurrentHashMap keeps the refresh puts from corrupting the map under concurrent calls.
     */
    private static Map<String, Object> rumAttrs;
    private static Map<String, Object> kpiAttrs;
    private static Map<String, Object> mbiAttrs;
    private static Map<String, Object> aPFBaseAttrs;
    private static String oaId = "";
    private static String firInstanceId = "";

    /**
     * Gathers values that do not change while the process runs. gaid and imei may be empty here;
     * the builders look them up again while gaid stays empty.
     */
    public static void onApplicationCreate(@NonNull Application application) {
        PZAppData.application = application;
        gaid = PZDevice.getGooglePlayAdId(application);
        imei = PZDevice.getAndroidIMEI(application);
        androidId = PZDevice.getAndroidId(application);
        deviceType = PZDevice.getDeviceName();
        os = PZDevice.getOsName();
        osVersion = PZDevice.getOsVersion();
        timeZone = PZDevice.getCurrentTimeZone();
        deviceLang = PZDevice.getLanguage(Locale.getDefault());
        deviceId = PZDevice.getDeviceInstallId(application);
        appVersion = Utils.getAppVersionName(application);
    }

    /**
     * toJSON and the RUM map's app_id read these values on every call. Keys set at map creation,
     * such as sdk_version and pkg_channel, keep whatever value was current when the map was built.
     */
    public static void initData(String gameId, String sdkVersion, String channel) {
        PZAppData.gameId = gameId;
        PZAppData.sdkVersion = sdkVersion;
        PZAppData.channel = channel;
    }

    /**
     * fpid feeds the RUM map on every call, but the AppsFlyer map only at creation, as
     * customer_user_id. fpid_create_ts is refreshed in the KPI and MBI maps.
     */
    public static void setUserInfo(PZUserInfo info) {
        fpid = info.getUserId();
        clientId = info.getClientId();
        fpid_create_ts = info.getUserIdCreateTs();
    }

    public static void setMBILaunchId(String launchId) {
        PZAppData.launchId = launchId;
    }

    public static void setMBISessionId(String sessionId) {
        PZAppData.sessionId = sessionId;
    }

    public static void setPlayer(PZPlayer player) {
        // A null player leaves the previous player fields as they were; it does not clear them.
        if (player != null) {
            playerId = player.getPlayerId();
            playerCreateTime = player.getCreateTime();
            serverId = player.getServerId();
        }
    }

    public static String getUserId() {
        return fpid;
    }

    public static void setGameInfo(PZGameInfo info) {
        if (info != null) {
            lang = info.getGameLanguage();
            game_version = info.getGameVersion();
            res_version = info.getResVersion();
        }
    }

    public static void setOaId(String id) {
        PZAppData.oaId = id;
    }

    public static void setFirInstanceId(String firInstanceId) {
        PZAppData.firInstanceId = firInstanceId;
    }

    public static String getFirInstanceId() {
        return firInstanceId;
    }

    /**
     * 生成数据埋点所用的设备信息 Json
     */
    public static JSONObject toJSON() {
        JSONObject body = null;
        try {
            body = new JSONObject();
            // An empty or null gaid is looked up again on each call, with imei refreshed alongside
            // it, so a value that was not ready at startup is picked up later.
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
            }
            body.put("gaid", gaid == null ? "" : gaid);
            body.put("imei", imei == null ? "" : imei);
            body.put("android_id", androidId == null ? "" : androidId);
            //iOS 参数，安卓端为空
            body.put("idfa", "");
            body.put("idfv", "");

            body.put("device_type", deviceType == null ? "" : deviceType);
            body.put("os", os);
            body.put("launch_id", launchId);
            body.put("session_id", sessionId);

            body.put("pkg_channel", channel);
            body.put("os_version", osVersion == null ? "" : osVersion);
            body.put("api_level", Build.VERSION.SDK_INT);
            body.put("time_zone", timeZone == null ? "" : timeZone);
            body.put("device_lang", deviceLang == null ? "" : deviceLang);
            body.put("device_id", deviceId == null ? "" : deviceId);
            body.put("app_version", appVersion == null ? "" : appVersion);
            body.put("sdk_version", sdkVersion == null ? "" : sdkVersion);
            // cts is the time this body is built, in epoch milliseconds.
            body.put("cts", System.currentTimeMillis());

            body.put("oaid", oaId);
            body.put("board", PZDevice.getBuildBoard(application));
            body.put("brand", PZDevice.getBuildBrand(application));
            body.put("cpu_abi", Build.CPU_ABI);
            body.put("device", PZDevice.getBuildDevice(application));
            body.put("manufacturer", PZDevice.getBuildManufacturer(application));
            body.put("hardware", Build.HARDWARE);
            body.put("model", PZDevice.getBuildModel(application));
            body.put("product", PZDevice.getBuildProduct(application));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the partly filled body is still returned.
        return body;
    }

    public static Map<String, Object> getRUMAttrs() {
        try {
            if (rumAttrs == null) {
                // ConcurrentHashMap rejects null values, so a value that may be null is put as
                // "" here and in the other maps below.
                rumAttrs = new ConcurrentHashMap<>();
                // sdk_version and device_id are taken on the first call only.
                rumAttrs.put("sdk_version", sdkVersion);
                rumAttrs.put("device_id", PZDevice.getDeviceInstallId(application));
            }
            // These three keys are refreshed on every call, so the map follows the current game
            // and user. For example, after setUserInfo the next call carries the new fpid.
            rumAttrs.put("app_id", gameId);
            rumAttrs.put("client_uuid", clientId == null ? "" : clientId);
            rumAttrs.put("fpid", fpid == null ? "" : fpid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception is only printed, and the map is returned with whatever keys were put before
        // it.
        return rumAttrs;
    }

    public static Map<String, Object> getKPIAttrs() {
        try {
            // The block below is built once with device and app keys. The retry and game keys
            // after it run on every call.
            if (kpiAttrs == null) {
                kpiAttrs = new ConcurrentHashMap<>();
                kpiAttrs.put("os", os);
                kpiAttrs.put("os_version", osVersion == null ? "" : osVersion);
                kpiAttrs.put("api_level", Build.VERSION.SDK_INT);
                kpiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                kpiAttrs.put("device_lang", deviceLang == null ? "" : deviceLang);
                kpiAttrs.put("device_type", deviceType == null ? "" : deviceType);

                kpiAttrs.put("pkg_channel", channel);
                kpiAttrs.put("idfa", "");
                kpiAttrs.put("idfv", "");
                kpiAttrs.put("android_id", androidId == null ? "" : androidId);
                kpiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());

                kpiAttrs.put("time_zone", timeZone == null ? "" : timeZone);
                kpiAttrs.put("app_install_ts", getInstallTime(application));
                kpiAttrs.put("gaid", gaid == null ? "" : gaid);
                kpiAttrs.put("imei", imei == null ? "" : imei);
                kpiAttrs.put("oaid", oaId);
            }
            // The retry depends on the shared gaid field, which toJSON and the other builders also
            // fill. It runs only while no lookup has yet returned a value.
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
                kpiAttrs.put("gaid", gaid == null ? "" : gaid);
                kpiAttrs.put("imei", imei == null ? "" : imei);
            }
            // The game and user keys below are refreshed on every call; the block above stays as
            // it was first built.
            kpiAttrs.put("lang", lang == null ? "" : lang);
            kpiAttrs.put("fpid_create_ts", fpid_create_ts);
            kpiAttrs.put("game_version", game_version == null ? "" : game_version);
            kpiAttrs.put("res_version", res_version == null ? "" : res_version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kpiAttrs;
    }

    public static void addMBIProperty(String key, String value) {
        // A property set first still finds the device and app block built.
        if (mbiAttrs == null) {
            getMBIAttrs();
        }
        // Later getMBIAttrs calls overwrite the keys they manage, so an added property persists
        // only under a key of its own.
        mbiAttrs.put(key, value == null ? "" : value);
    }

    public static Map<String, Object> getMBIAttrs() {
        try {
            if (mbiAttrs == null) {
                mbiAttrs = new ConcurrentHashMap<>();
                mbiAttrs.put("device_id", PZDevice.getDeviceInstallId(application));
                mbiAttrs.put("app_version", appVersion == null ? "" : appVersion);
                mbiAttrs.put("sdk_version", sdkVersion == null ? "" : sdkVersion);
                mbiAttrs.put("device_type", deviceType == null ? "" : deviceType);
                mbiAttrs.put("os", os);
                mbiAttrs.put("os_version", osVersion == null ? "" : osVersion);
                mbiAttrs.put("api_level", Build.VERSION.SDK_INT);
                mbiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                mbiAttrs.put("device_lang", deviceLang == null ? "" : deviceLang);
                mbiAttrs.put("device", deviceType == null ? "" : deviceType);
                //iOS 参数，安卓端为空
                mbiAttrs.put("idfa", "");
                mbiAttrs.put("idfv", "");
                mbiAttrs.put("android_id", androidId == null ? "" : androidId);
                mbiAttrs.put("time_zone", timeZone == null ? "" : timeZone);
                mbiAttrs.put("app_install_ts", getInstallTime(application));
                mbiAttrs.put("gaid", gaid == null ? "" : gaid);
                mbiAttrs.put("imei", imei == null ? "" : imei);
                // The emulator and root checks are stored as 1 or 0, not as booleans, and are
                // evaluated only once.
                mbiAttrs.put("is_emulator", PZDevice.isSimulator(application) ? 1 : 0);
                mbiAttrs.put("network", Utils.getNetworkType(application));
                mbiAttrs.put("is_root", PZDevice.isRoot() ? 1 : 0);
                mbiAttrs.put("oaid", oaId);
            }
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
                mbiAttrs.put("gaid", gaid == null ? "" : gaid);
                mbiAttrs.put("imei", imei == null ? "" : imei);
            }
            mbiAttrs.put("lang", lang == null ? "" : lang);
            mbiAttrs.put("fpid_create_ts", fpid_create_ts);
            mbiAttrs.put("game_version", game_version == null ? "" : game_version);
            mbiAttrs.put("res_version", res_version == null ? "" : res_version);

            // Screen, memory, local IP and player keys are read afresh on every call, so each
            // request reflects the current state. cpu_rate is always sent empty.
            mbiAttrs.put("screen_size", PZDevice.getScreenResolution(application));
            mbiAttrs.put("density", PZDevice.getScreenDensity(application));
            mbiAttrs.put("available_memory", PZDevice.getAvailableMemory(application));
            mbiAttrs.put("ip", PZDevice.getLocalIpV4Address());
            mbiAttrs.put("game_uid", playerId == null ? "" : playerId);
            // playerCreateTime stays 0 until setPlayer receives a non-null player.
            mbiAttrs.put("game_uid_create_ts", playerCreateTime);
            mbiAttrs.put("game_server_id", serverId == null ? "" : serverId);
            mbiAttrs.put("cpu_rate", "");
            mbiAttrs.put("app_instance_id", firInstanceId == null ? "" : firInstanceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mbiAttrs;
    }

    public static Map<String, Object> getAPFBaseAttrs() {
        try {
            if (aPFBaseAttrs == null) {
                aPFBaseAttrs = new ConcurrentHashMap<>();
                // app_id here is the package name, unlike in the RUM map, where it is the game id.
                aPFBaseAttrs.put("app_id", application != null ? application.getPackageName() : "");
                aPFBaseAttrs.put("app_store", "official");
                // event_time is stamped when the map is first built and is not refreshed on later
                // calls.
                aPFBaseAttrs.put("event_time", getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                aPFBaseAttrs.put("install_time", getFormatDate(getInstallTime(application), "yyyy-MM-dd HH:mm:ss"));
                aPFBaseAttrs.put("platform", "android");
                aPFBaseAttrs.put("os", osVersion);
                aPFBaseAttrs.put("customer_user_id", fpid == null ? "" : fpid);

                aPFBaseAttrs.put("device_type", deviceType == null ? "" : deviceType);
                aPFBaseAttrs.put("device_model", PZDevice.getBuildModel(application));
                aPFBaseAttrs.put("idfa", "");
                aPFBaseAttrs.put("idfv", "");
                aPFBaseAttrs.put("android_id", androidId == null ? "" : androidId);

                aPFBaseAttrs.put("imei", imei == null ? "" : imei);
                aPFBaseAttrs.put("oaid", oaId);
                aPFBaseAttrs.put("app_version_name", Utils.getAppVersionName(application));
                aPFBaseAttrs.put("app_instance_id", firInstanceId == null ? "" : firInstanceId);
            }

            // advertising_id is put only inside this branch, so the map carries it only from a
            // call where gaid was still empty on entry.
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
                aPFBaseAttrs.put("advertising_id", gaid == null ? "" : gaid);
                aPFBaseAttrs.put("imei", imei == null ? "" : imei);
            }

            aPFBaseAttrs.put("lang", lang == null ? "" : lang);
            // Outside the retry branch, lang and ip are the only keys refreshed on each call.
            aPFBaseAttrs.put("ip", PZDevice.getLocalIpV4Address());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aPFBaseAttrs;
    }

    /**
     * Returns the time of the first call to this method, stored in the pz_rum preferences, where 0
     * marks it as unset. For example, the first call at time T stores and returns T, and every
     * later call, in later runs too, returns T until the app's data is cleared.
     */
    private static long getInstallTime(Context context) {
        long installTime = context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).getLong("install_time", 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).edit().putLong("install_time", installTime).apply();
        }
        return installTime;
    }

    private static String getFormatDate(long timeMillis, String format) {
        // A new SimpleDateFormat is made per call and uses the device's default locale and time
        // zone. With the builders' pattern it gives a 24-hour local year-month-day
        // hour:minute:second string.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date(timeMillis);
        return formatter.format(date);
    }
}
