/*
 * Checks and requests notification, microphone and camera permission, chosen by the integer type
 * constants. A notification request goes through PZNotification's settings flow and answers
 * through its own callback. Microphone and camera requests go through the runtime permission
 * dialog with request code 10000. Their answer comes back through onRequestPermissionsResult,
 * which this instance receives from BaseAppLifecycle once initialize has registered it. Only one
 * result listener is stored, so a new request replaces the listener of one still pending.
 * hasPermission answers at once and does not prompt.
 */
package com.dravorio.sdk.extend;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravorio.sdk.Listener.NotificationPermissionListener;
import com.dravorio.sdk.Listener.PermissionGrantedListener;
import com.dravorio.sdk.Listener.PermissionResultListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.notification.PZNotification;

public class PermissionWrapper extends ActivityLifecycleAdapter {

    /**
     * Permission type codes; any other value matches no switch case, and then no callback is made.
     */
    public static final int NOTIFICATION = 1;

    public static final int MICROPHONE = 2;

    public static final int CAMERA = 3;

    private static PermissionResultListener mPermissionResultListener;

    public static void initialize() {
        new PermissionWrapper();
    }

    private PermissionWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    /**
     * The listener is stored before the version check, but on API levels below 17 no request is
     * made and it is never called.
     */
    public static void requestPermission(Activity activity, int permissionType, PermissionResultListener listener) {
        mPermissionResultListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            switch (permissionType) {
                case NOTIFICATION:
                    PZNotification.openNotificationSetting(activity, new NotificationPermissionListener() {
                        @Override
                        public void onNotificationPermission(boolean success) {
                            mPermissionResultListener.onPermissionResult(success);
                        }
                    });
                    break;
                case MICROPHONE:
                    // 10000 is the request code that onRequestPermissionsResult matches; camera
                    // uses the same code, so results are told apart only by which request is
                    // pending.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 10000);
                    break;
                case CAMERA:
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 10000);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored; they may belong to other components sharing
        // the lifecycle.
        if (requestCode == 10000 && mPermissionResultListener != null) {
            // Each request asks for one permission, so only the first entry is read; an empty
            // array, as when the dialog is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionResultListener.onPermissionResult(true);
            } else {
                mPermissionResultListener.onPermissionResult(false);
            }
        }
    }

    public static void hasPermission(Activity activity, int permissionType, PermissionGrantedListener listener) {
        switch (permissionType) {
            case NOTIFICATION:
                // Reads whether the app's notifications are enabled; unlike the other types, this
                // check has no API level condition.
                boolean notificationEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                listener.onPermissionGranted(notificationEnabled);
                break;
            case MICROPHONE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int result = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
                    listener.onPermissionGranted(result == PackageManager.PERMISSION_GRANTED);
                } else {
                    // Below API 17 the microphone is reported as granted without a check.
                    listener.onPermissionGranted(true);
                }
                break;
            case CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int result = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                    listener.onPermissionGranted(result == PackageManager.PERMISSION_GRANTED);
                } else {
                    // Same pre-API 17 rule as the microphone case.
                    listener.onPermissionGranted(true);
                }
                break;
        }
    }

}
