/*
 * Receives Firebase messages and token refreshes. The data payload of each message becomes one
 * JSON string, which goes to PZNotificationWrapper. Each new token is written to the public static
 * deviceToken, which PZFcmPush reads, and is uploaded through FcmUtils.
 */
package com.dravorio.sdk.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

public class PZFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Starts as an empty string rather than null, and PZFcmPush treats an empty value as "no token
     * yet".
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.i("Message from=" + remoteMessage.getFrom());
        String data = null;
        Map<String, String> mapData = remoteMessage.getData();
        // A notification_data entry is forwarded verbatim and the other keys are dropped;
        // otherwise every key/value pair is copied, e.g. {a=1, b=2} becomes {"a":"1","b":"2"}.
        if (mapData.containsKey("notification_data")) {
            data = mapData.get("notification_data");
        } else {
            // Check if message contains a data payload.
            try {
                JSONObject dataObj = new JSONObject();
                for (String key : mapData.keySet()) {
                    dataObj.put(key, mapData.get(key));
                }

                data = dataObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty data map still yields "{}", which is forwarded; only a null result or an empty
        // notification_data value is skipped.
        if (!TextUtils.isEmpty(data)) {
            PZNotificationWrapper.getInstance().setData(data);
        }
    }

    @Override
    public void onNewToken(@NonNull String deviceToken) {
        super.onNewToken(deviceToken);
        Logger.i("onNewToken deviceToken=" + deviceToken);
        // Storing the token here makes later PZFcmPush.init calls take the cached-token path.
        PZFirebaseMessagingService.deviceToken = deviceToken;
        FcmUtils.pushDeviceTokenToServer(PZFirebaseMessagingService.deviceToken);
    }
}
