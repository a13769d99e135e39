/*
 * Sets up the SDK's services when the application is created, in a fixed order. Channel
 * configuration is loaded first because every later step reads its IDs, keys and channel from that
 * singleton. Crash reporting, deep links and app data come next, then Adjust and AppsFlyer, and
 * the MBI analytics SDK is configured last. The optional services each run only when their support
 * check passes. A lifecycle listener then forwards activity visibility changes to the analytics
 * SDK.
 */
package com.dravorio.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.mbi.PZDataConfig;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.tencent.bugly.Bugly;

public class PZApplication extends BaseApplication {
    @Override
    public void onCreate(Application application) {
        // Must run before anything else here, since each later step reads its values from this
        // singleton.
        PZChannelConfig.getInstance().init(this);

        // 1、初始化Bugly SDK
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getAppId_BLY())
                && isBuglySupport()) {
            // Runs only when an app ID is configured and the Bugly class can be loaded, so a
            // missing ID or library just skips crash reporting.
            Bugly.init(this, PZChannelConfig.getInstance().getAppId_BLY(),
                    false);
        }

        // 2、初始化DeepLink
        PZDeepLinkWrapper.initialize();

        // 3、初始化用户数据
        PZAppData.initData(PZChannelConfig.getInstance().getGameId(),
                PZAccount.getInstance().getSdkVersion(),
                PZChannelConfig.getInstance().getChannel());

        // 4、初始化各个数据平台
        initAdjust(this);
        // Runs before the MBI block below, so the AppsFlyer helper has been set up before its ID
        // is read there.
        initAppsflyer(this);

        // 5、初始化MBI SDK
        if (Analyze.isMBISupport()) {
            // AppsFlyerUserId在MBI SDK初始化之前赋值
            if (Analyze.isSupportAppsflyer()) {
                PZAnalyticsSDK.setAppsFlyerUserID(
                        PZAppsflyerHelper.getAppsFlyerId());
            }
            // The game ID is passed both to the constructor and through setPz_game_id, and every
            // value comes from the channel configuration.
            PZDataConfig config = new PZDataConfig(this, PZChannelConfig.getInstance().getGameId());
            config.setPz_channel(PZChannelConfig.getInstance().getChannel());
            config.setPz_game_id(PZChannelConfig.getInstance().getGameId());
            config.setPz_key_MBI(PZChannelConfig.getInstance().getKey_MBI());
            config.setPz_tag_MBI(PZChannelConfig.getInstance().getTag_MBI());
            config.setPz_url_MBI(PZChannelConfig.getInstance().getUrl_MBI());
            PZAnalyticsSDK.onCreate(config);
        }

        // Registered after the analytics setup, so from here on each activity's visibility changes
        // reach the analytics SDK.
        registerActivityLifecycleCallbacks(new PZActivityLifecycle());
    }

    private void initAdjust(Application application) {
        if (Analyze.isSupportAdjust()) {
            PZAdjustHelper.onAppCreate(application,
                    PZChannelConfig.getInstance().getAppToken_ADJ(), false);

        }
    }

    /**
     * Checks by reflection whether the Bugly class can be loaded at runtime, and logs a debug
     * message and returns false when it cannot.
     */
    private boolean isBuglySupport() {
        try {
            Class.forName("com.tencent.bugly.Bugly");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.d("Bugly is not found, Please integrate first!");
            return false;
        }
    }

    private void initAppsflyer(Application application) {
        if (Analyze.isSupportAppsflyer()) {
            PZAppsflyerHelper.onAppCreate(application,
                    PZChannelConfig.getInstance().getAfDevKey());
        }
    }

    /**
     * Forwards only the four visibility transitions; creation, state saving and destruction are
     * ignored. No activity identity is passed along, so each activity's transitions are reported
     * as separate calls.
     */
    static class PZActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            PZAnalyticsSDK.onStart();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            PZAnalyticsSDK.onResume();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            PZAnalyticsSDK.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            PZAnalyticsSDK.onStop();
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                @NonNull Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
