/*
 * Forwards the data URI string of each intent that creates an activity or reaches it as a new
 * intent to one static DeepLinkListener. When no listener is set yet, the string waits in a static
 * field and setDeepLinkListener delivers it on registration. initialize must run first, because
 * only the instance it registers with BaseAppLifecycle receives the lifecycle callbacks. Each
 * value is delivered at most once and then cleared.
 */
package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;

public class DeepLinkWrapper extends ActivityLifecycleAdapter {

    private static DeepLinkListener mDeepLinkListener;

    /**
     * Undelivered link string; each onCreate or onNewIntent overwrites it, including with null, so
     * only the latest intent's value can be pending.
     */
    private static String mData;

    public static void initialize() {
        new DeepLinkWrapper();
    }

    private DeepLinkWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public static void setDeepLinkListener(DeepLinkListener listener) {
        mDeepLinkListener = listener;
        // TextUtils.isEmpty treats both null and "" as empty, so an intent without data never
        // reaches the listener.
        if (!TextUtils.isEmpty(mData) && mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinkData(mData);
            // Cleared after delivery so a later registration does not replay the same link.
            mData = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (activity.getIntent() != null) {
            // getDataString is null when the intent carries no data URI.
            mData = activity.getIntent().getDataString();
            Logger.i("onCreate data=" + mData);
            if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for an already running activity replaces any pending value, just as
        // onCreate does.
        mData = intent.getDataString();
        Logger.i("onNewIntent data=" + mData);
        if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
            mDeepLinkListener.onDeepLinkData(mData);
            mData = null;
        }
    }

}
