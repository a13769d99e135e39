/*
 * Turns notification taps into listener calls and tracks whether an activity of the app is
 * currently resumed. Tap data arrives as the string extra "notification_data" in onCreate or
 * onNewIntent, or through setData. It goes straight to the NotificationListener if one is set;
 * otherwise it waits in mData until setNotificationListener supplies one. The same lifecycle
 * callbacks reload PZNotification.REQUEST_COUNT from private preferences on resume, save it on
 * pause, and answer the result of request 10001 to the notification permission listener.
 */
package com.dravorio.sdk.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

public class PZNotificationWrapper extends ActivityLifecycleAdapter {
    /**
     * Holds at most one undelivered tap; a newer one overwrites it, and it is cleared as soon as
     * it is delivered.
     */
    private String mData = null;
    private NotificationListener mNotificationListener;
    /**
     * True between onResume and onPause; when one activity opens another, it turns false at the
     * first pause and true again at the next resume.
     */
    private boolean isAppInForeground = false;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile PZNotificationWrapper _instance;

    /**
     * Registration with BaseAppLifecycle happens only here, once for the process, and lasts: the
     * singleton stays registered when an activity is destroyed.
     */
    private PZNotificationWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    public static PZNotificationWrapper getInstance() {
        if (_instance == null) {
            synchronized (PZNotificationWrapper.class) {
                if (_instance == null) {
                    _instance = new PZNotificationWrapper();
                }
            }
        }
        return _instance;
    }

    /**
     * A tap that arrived before any listener was registered is delivered here once and then
     * dropped; passing null only clears the listener.
     */
    public void setNotificationListener(NotificationListener notificationListener) {
        this.mNotificationListener = notificationListener;
        if (!TextUtils.isEmpty(mData) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            mData = null;
        }
    }

    /**
     * An empty or null value replaces any waiting tap and is never delivered.
     */
    public void setData(String data) {
        this.mData = data;
        if (!TextUtils.isEmpty(this.mData) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            this.mData = null;
        }
    }

    /*************************Override methods*********************************/

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Only a non-empty extra counts as a tap; it is delivered now or parked in mData.
        if (activity.getIntent() != null && !TextUtils.isEmpty(activity.getIntent().getStringExtra("notification_data"))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(activity.getIntent().getStringExtra("notification_data"));
            } else {
                mData = activity.getIntent().getStringExtra("notification_data");
            }
            // Taken once: a recreated activity keeps its intent and must not report the click again.
            activity.getIntent().removeExtra("notification_data");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads and strips the newly delivered intent itself, not the activity's current one.
        if (!TextUtils.isEmpty(intent.getStringExtra("notification_data"))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(intent.getStringExtra("notification_data"));
            } else {
                mData = intent.getStringExtra("notification_data");
            }
            intent.removeExtra("notification_data");
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        isAppInForeground = true;
        //防止丢失计数
        SharedPreferences prefs = activity.getSharedPreferences("com.dravorio.notification", Context.MODE_PRIVATE);
        // A missing key yields 0, so a first launch starts the counter at zero.
        PZNotification.REQUEST_COUNT = prefs.getInt("count", 0);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        isAppInForeground = false;
        SharedPreferences prefs = activity.getSharedPreferences("com.dravorio.notification", Context.MODE_PRIVATE);
        // apply() writes asynchronously, so pausing does not wait on disk.
        prefs.edit().putInt("count", PZNotification.REQUEST_COUNT).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is answered; the listener gets whether notifications are enabled now,
        // and resultCode is ignored.
        if (requestCode == 10001) {
            if (PZNotification.mNotificationPermissionListener != null) {
                PZNotification.mNotificationPermissionListener.onNotificationPermission(PZNotification.isNotificationEnabled(mActivity));
            }
        }
    }

}
