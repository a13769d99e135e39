/*
 * Tracks whether a headset is connected, using HeadsetMonitor, and passes each state to one static
 * HeadsetConnectListener. Every created activity registers its own monitor callback, keyed by that
 * activity, and onDestroy removes it. The last reported state is cached in a static flag, so a
 * listener set later starts from the latest known value. initialize must be called so the
 * lifecycle callbacks are received.
 */
package com.dravorio.sdk.extend;

import android.app.Activity;

import com.dravorio.sdk.Listener.HeadsetConnectListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

public class HeadsetWrapper extends ActivityLifecycleAdapter {

    private static HeadsetConnectListener mHeadsetConnectListener;

    /**
     * Shared by all activities' callbacks; holds the most recent state from any of them.
     */
    private static boolean isConnected;

    public static void initialize() {
        new HeadsetWrapper();
    }

    /**
     * Always calls back at once, even before any change is seen. isConnected stays false until the
     * monitor first reports.
     */
    public static void setHeadsetConnectListener(HeadsetConnectListener listener) {
        mHeadsetConnectListener = listener;
        if (mHeadsetConnectListener != null) {
            mHeadsetConnectListener.onHeadsetConnectState(isConnected);
        }
    }

    private HeadsetWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Registration is tied to this activity and undone in onDestroy with the same activity.
        HeadsetMonitor.getInstance().registerHeadsetListener(activity, new HeadsetMonitor.HeadsetListener() {
            @Override
            public void onHeadset(boolean connected) {
                // Stored before notifying so setHeadsetConnectListener can report the same value
                // later.
                isConnected = connected;
                if (mHeadsetConnectListener != null) {
                    mHeadsetConnectListener.onHeadsetConnectState(isConnected);
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        HeadsetMonitor.getInstance().unregisterHeadsetListener(activity);
    }
}
