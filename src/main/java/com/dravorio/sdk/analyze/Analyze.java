/*
 * Fans each SDK milestone out to the analytics back ends. Each public trace method first feeds
 * AppsFlyer through its own helper call, then the private trace sends one event to MBI, Adjust and
 * Firebase with the same parameter map. Support checks run on every call, reading the channel
 * config and, for Adjust and AppsFlyer, probing for the SDK class. Firebase is called with no
 * check at all. An install flag in SharedPreferences keeps the AppsFlyer install event to one send
 * per install.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends each SDK milestone to every integrated data platform: MBI, AppsFlyer, Adjust and
 * Firebase. A platform counts as integrated when its key is in the channel config and, for the
 * outside SDKs, its classes are present.
 */
public class Analyze {
    private static final String SP_NAME = "pz_analyze";
    private static final String SP_LAUNCHED = "launched";

    /**
     * MBI needs only its config key; no class is probed for it.
     */
    public static boolean isMBISupport() {
        return !TextUtils.isEmpty(PZChannelConfig.getInstance().getKey_MBI());
    }

    public static boolean isSupportAdjust() {
        return !TextUtils.isEmpty(PZChannelConfig.getInstance().getAppToken_ADJ())
                && hasClass("com.adjust.sdk.Adjust");
    }

    public static boolean isSupportAppsflyer() {
        return !TextUtils.isEmpty(PZChannelConfig.getInstance().getAfDevKey())
                && hasClass("com.appsflyer.AppsFlyerLib");
    }

    /**
     * Runs Class.forName on every support check, so each trace call repeats the lookup and, when
     * the class is missing, logs the warning again.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            Logger.d(name + " is not found, Please integrate first!");
            return false;
        }
    }

    /**
     * The SDK is ready: MBI gets launch_end (with the launch length). AppsFlyer gets its install
     * event on the first launch of an install only.
     */
    public static void traceLaunch(Context context) {
        if (isSupportAppsflyer()) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // The flag is written only when AppsFlyer is supported, so an install that adds
            // AppsFlyer later sends the install event on its first launch with it. apply writes
            // asynchronously.
            if (!sp.getBoolean(SP_LAUNCHED, false)) {
                PZAppsflyerHelper.traceInstall();
                sp.edit().putBoolean(SP_LAUNCHED, true).apply();
            }
        }
        // MBI gets launch_end, while Adjust and Firebase get launch, through trace's two event
        // names.
        trace(context, "launch_end", "launch", new HashMap<String, Object>());
    }

    public static void traceLogin(Context context) {
        if (isSupportAppsflyer()) {
            PZAppsflyerHelper.traceLogin(PZAccount.getInstance().getCurrentUserInfo());
        }
        trace(context, "login", "login", new HashMap<String, Object>());
    }

    public static void traceNewUser(Context context) {
        if (isSupportAppsflyer()) {
            PZAppsflyerHelper.traceEvent("new_user", null);
        }
        trace(context, "new_user", "new_user", new HashMap<String, Object>());
    }

    public static void tracePaymentStart() {
        if (isSupportAppsflyer()) {
            PZAppsflyerHelper.tracePaymentStart();
        }
        // Uses the platform's current activity as the context, since none is passed in.
        trace(PZPlatform.getInstance().getActivity(), "payment_start", "payment_start",
                new HashMap<String, Object>());
    }

    public static void tracePayment(Context context, PZOrder order) {
        if (isSupportAppsflyer()) {
            PZAppsflyerHelper.tracePayment(order);
        }
        // order must not be null. Its five fields go into one map that all three back ends share.
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", order.getOrderId());
        params.put("product_id", order.getProductId());
        params.put("transaction_id", order.getTransactionId());
        params.put("amount", order.getAmount());
        params.put("currency", order.getCurrency());
        // MBI gets "payment", while Adjust and Firebase get "purchase".
        trace(context, "payment", "purchase", params);
    }

    public static void traceCompleteTutorial(Context context) {
        if (isSupportAppsflyer()) {
            PZAppsflyerHelper.traceCompleteTutorial();
        }
        trace(context, "complete_tutorial", "complete_tutorial", new HashMap<String, Object>());
    }

    /**
     * Purchase steps that went wrong go to the game's RUM handler only.
     */
    public static void tracePurchaseDetail(String action, String reason, String orderId) {
        PZRUMHelper.getInstance().tracePurchaseDetail(action, reason, orderId);
    }

    /**
     * MBI takes mbiEvent, Adjust and Firebase take event, all with the same params.
     */
    private static void trace(Context context, String mbiEvent, String event, Map<String, Object> params) {
        if (isMBISupport()) {
            // MBI receives the map as a JSONObject, so numbers such as the amount keep their type.
            PZAnalyticsSDK.track(mbiEvent, new JSONObject(params));
        }
        if (isSupportAdjust()) {
            PZAdjustHelper.traceEvent(event, PZAccount.getInstance().getCurrentUserInfo(), params);
        }
        // Firebase receives every event, with each value turned into a string, so an amount of
        // 4.99 is logged as "4.99". The helper uses the context only when it is first created.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        PZFirebaseHelper.getInstance(context).traceEvent(event, bundle);
    }
}
