/*
 * Extends DeepLinkWrapper's handling with deferred deep links fetched through the Facebook SDK's
 * AppLinkData on each activity creation. setDeepLinkListener passes the same listener to
 * DeepLinkWrapper, so direct-intent links and deferred links reach one listener. The deferred
 * result arrives asynchronously in a completion handler. If no listener is set yet, the handler
 * keeps the target URI string in this class's own static mData, separate from DeepLinkWrapper's.
 * setDeepLinkListener then delivers that string once and clears it.
 */
package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;

public class PZDeepLinkWrapper extends ActivityLifecycleAdapter {

    private static DeepLinkListener mDeepLinkListener;

    private static String mData;

    public static void initialize() {
        new PZDeepLinkWrapper();
    }

    private PZDeepLinkWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public static void setDeepLinkListener(DeepLinkListener listener) {
        // Registering here also covers links carried in launch intents, provided
        // DeepLinkWrapper.initialize has been called as well.
        DeepLinkWrapper.setDeepLinkListener(listener);
        mDeepLinkListener = listener;
        // Delivers a deferred link that arrived before any listener was set, then clears it so it
        // is not repeated.
        if (!TextUtils.isEmpty(mData) && mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinkData(mData);
            mData = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Auto-init is enabled and the SDK is fully initialized before the fetch below, which goes
        // through the SDK.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        // The fetch starts on every activity onCreate, not just the first, so each new activity
        // asks again.
        AppLinkData.fetchDeferredAppLinkData(activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // A null result means no deferred link was found, and nothing changes.
                        if (appLinkData != null) {
                            Logger.i("onDeferredAppLinkDataFetched isAutoAppLink=" + appLinkData.isAutoAppLink() + "，getTargetUri="
                                    + appLinkData.getTargetUri() + ", getAppLinkData=" + appLinkData.getAppLinkData()
                                    + ", getRefererData" + appLinkData.getRefererData()
                                    + ", getPromotionCode= " + appLinkData.getPromotionCode()
                                    + ", getArgumentBundle=" + appLinkData.getArgumentBundle()
                                    + ", getRef=" + appLinkData.getRef());
                            Uri uri = appLinkData.getTargetUri();
                            // Reset first so a result without a target URI leaves no older value
                            // pending.
                            mData = null;
                            if (uri != null) {
                                mData = uri.toString();
                            }
                            // If no listener is registered yet, the string stays in mData until
                            // setDeepLinkListener picks it up.
                            if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
                                mDeepLinkListener.onDeepLinkData(mData);
                                mData = null;
                            }
                        }
                    }
                });
    }
}
