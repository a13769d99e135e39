/*
 * Obtains the Firebase push token once Google Play services report success, then hands it to the
 * SDK's server upload, to Adjust when that integration is enabled, and to a caller-supplied
 * listener. The token lives in the public static field of PZFirebaseMessagingService, so init asks
 * Firebase only while that field is empty and otherwise reuses the stored value.
 * getPushDeviceTokenMessage builds a JSON body from the same field, so it carries an empty token
 * until one has arrived.
 */
package com.dravorio.sdk.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PZFcmPush {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private volatile static PZFcmPush instance;
    private PushDeviceTokenListener mPushDeviceTokenListener;

    private PZFcmPush() {
    }

    public static PZFcmPush getInstance() {
        if (instance == null) {
            synchronized (PZFcmPush.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first one creates the instance.
                if (instance == null) {
                    instance = new PZFcmPush();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the stored listener, and a null listener is simply skipped. When Play
     * services are not available, no token is requested and the listener is never called.
     */
    public void init(Context context, PushDeviceTokenListener listener) {
        mPushDeviceTokenListener = listener;
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            // TextUtils.isEmpty covers both null and "", so an unset token takes the asynchronous
            // fetch path.
            if (TextUtils.isEmpty(PZFirebaseMessagingService.deviceToken)) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // Runs later on completion and reads the listener field at that moment, so
                        // a listener set by a later init call receives this result.
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }

                            // The instance ID is stored alongside the token from the same result.
                            PZAppData.setFirInstanceId(task.getResult().getId());
                            PZFirebaseMessagingService.deviceToken = task.getResult().getToken();
                            Logger.i("deviceToken=" + PZFirebaseMessagingService.deviceToken);
                            FcmUtils.pushDeviceTokenToServer(PZFirebaseMessagingService.deviceToken);
                            if (Analyze.isSupportAdjust()) {
                                Adjust.setPushToken(PZFirebaseMessagingService.deviceToken, context);
                            }
                            if (mPushDeviceTokenListener != null) {
                                mPushDeviceTokenListener.onPushDeviceToken(PZFirebaseMessagingService.deviceToken);
                            }
                        } else {
                            Logger.w("getInstanceId failed, result=" + task.getException());
                        }
                    }
                });
            } else {
                // The cached-token path only informs Adjust and the listener; unlike the fetch
                // path, it does not call FcmUtils.pushDeviceTokenToServer or store an instance ID.
                if (Analyze.isSupportAdjust()) {
                    Adjust.setPushToken(PZFirebaseMessagingService.deviceToken, context);
                }
                if (mPushDeviceTokenListener != null) {
                    mPushDeviceTokenListener.onPushDeviceToken(PZFirebaseMessagingService.deviceToken);
                }
            }
        } else {
            Logger.w("Device Google service not available !");
        }
    }

    /**
     * The JSONObject is created before any put, so even if a put throws, body is non-null when
     * toString is called.
     */
    public String getPushDeviceTokenMessage() {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("channel_type", "aws");
            body.put("device_type", "phone");
            body.put("platform_type", "gcm");
            body.put("device_token", PZFirebaseMessagingService.deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
