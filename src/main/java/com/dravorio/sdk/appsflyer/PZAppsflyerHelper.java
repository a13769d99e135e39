/*
 * Sends attribution and analytics events to the AppsFlyer SDK, using static state set once at app
 * start. onAppCreate must run first: it stores the Application that every later call passes to
 * AppsFlyer, and it loads the persisted first-login flag. Every trace method goes through
 * traceEvent, which merges the base attributes from PZAppData into the event's map before logging
 * it. traceLogin sends a one-time first-launch event, then clears the flag both in memory and in
 * SharedPreferences, so the event is not sent again in later runs.
 */
package com.dravorio.sdk.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZDevice;

import java.util.HashMap;
import java.util.Map;

public class PZAppsflyerHelper {
    private static Application mApplication;
    private static final String SP_APPS_IS_FIRST_LOGIN = "isFirstLogin";
    private static final String SP_NAME = "com.dravorio.sdk";
    /**
     * Defaults to true and is replaced from SharedPreferences in onAppCreate. A missing key also
     * reads as true, so a fresh install counts as not yet logged in.
     */
    private static boolean isFirstLogin = true;

    public static void onAppCreate(@NonNull Application application, @NonNull final String devKey) {
        PZAppsflyerHelper.mApplication = application;
        SharedPreferences sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        isFirstLogin = sp.getBoolean(SP_APPS_IS_FIRST_LOGIN, true);

        // The listener only writes the conversion and attribution callbacks to the debug log; none
        // of their data is kept.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logger.d("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.d("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Logger.d("attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.d("error onAttributionFailure: " + errorMessage);
            }
        };
        // The dev key and listener are registered through init before start begins tracking, in
        // the order the AppsFlyer SDK expects.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, mApplication);
        AppsFlyerLib.getInstance().start(mApplication);
    }

    /**
     * AF埋点
     *
     * @param eventName   事件名
     * @param eventParams 扩展字段
     */
    public static void traceEvent(@NonNull String eventName, @Nullable Map<String, Object> eventParams) {
        // A null map skips the merge and reaches logEvent as null, so the event goes out with no
        // base attributes.
        mergeEventParams(eventParams);
        AppsFlyerLib.getInstance().logEvent(mApplication, eventName, eventParams);
    }

    /**
     * The base attributes are added to the event's own parameters, which win on a shared key; the
     * shared base map is left as it is.
     */
    private static void mergeEventParams(Map<String, Object> eventParams) {
        if (eventParams != null) {
            Map<String, Object> baseAttrs = new HashMap<>(getAPFBaseAttrs());
            baseAttrs.putAll(eventParams);
            eventParams.putAll(baseAttrs);
        }
    }

    /**
     * session
     */
    public static void traceSession(PZUserInfo info) {
        AppsFlyerLib.getInstance().setCustomerUserId(info.getUserId());
        traceEvent("session", getAPFBaseAttrs());
    }

    /**
     * install
     * 首次安装APP
     */
    public static void traceInstall() {
        traceEvent("install", getAPFBaseAttrs());
    }

    /**
     * payment.start
     * 支付流程的入口
     */
    public static void tracePaymentStart() {
        traceEvent("payment start", getAPFBaseAttrs());
    }

    /**
     * app_first_launch
     * 游戏第一次成功登录
     */
    private static void traceFirstLogin() {
        traceEvent("app first launch", getAPFBaseAttrs());
    }

    /**
     * login
     * 成功登录
     */
    public static void traceLogin(PZUserInfo info) {
        if (isFirstLogin) {
            traceFirstLogin();
            SharedPreferences sp = mApplication.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // apply writes the flag asynchronously. The in-memory flag set below is what stops a
            // second first-launch event within this run.
            sp.edit().putBoolean(SP_APPS_IS_FIRST_LOGIN, false).apply();
            isFirstLogin = false;
        }
        AppsFlyerLib.getInstance().setCustomerUserId(info.getUserId());
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("device_id", PZDevice.getDeviceInstallId(mApplication));
        eventParams.put("fpid", info.getUserId());
        eventParams.put("client_uuid", info.getClientId());
        // The first traceEvent merges the base attributes into eventParams, so Login is sent with
        // the map already merged. The second merge only puts the same values again.
        traceEvent("af_login", eventParams);
        traceEvent("Login", eventParams);
    }

    /**
     * purchase
     * 支付日志上报
     */
    public static void tracePayment(@NonNull PZOrder order) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("af_revenue", order.getAmount());
        eventParams.put("af_currency", order.getCurrency());
        // Each purchase is reported as a single unit, with the amount and currency taken as given
        // by the order.
        eventParams.put("af_quantity", 1);
        eventParams.put("af_content_id", order.getProductId());
        eventParams.put("af_order_id", order.getOrderId());
        eventParams.put("af_receipt_id", order.getTransactionId());
        traceEvent("af_purchase", eventParams);
    }

    /**
     * af_tutorial_completion
     * 教学流程完成
     */
    public static void traceCompleteTutorial() {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("af_success", true);
        traceEvent("af_tutorial_completion", eventParams);
    }

    /**
     * appsflyer_id and sdk_version are put into the map PZAppData returns, which is its shared map
     * once built, so these keys stay in it for later callers. A null result is first replaced by a
     * new empty map.
     */
    public static Map<String, Object> getAPFBaseAttrs() {
        Map<String, Object> apfBaseAttrs = PZAppData.getAPFBaseAttrs();
        if (apfBaseAttrs == null) {
            apfBaseAttrs = new HashMap<>();
        }
        apfBaseAttrs.put("appsflyer_id", getAppsFlyerId());
        apfBaseAttrs.put("sdk_version", AppsFlyerLib.getInstance().getSdkVersion());
        return apfBaseAttrs;
    }

    public static String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mApplication);
    }
}
