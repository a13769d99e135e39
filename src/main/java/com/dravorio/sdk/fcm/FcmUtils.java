/*
 * Sends this device's push token to the server's /push/token endpoint on a pool thread, because
 * the post is synchronous.
 */
package com.dravorio.sdk.fcm;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmUtils {

    /**
     * Registers the push token of this device with the push-token endpoint, off the main thread.
     */
    public static void pushDeviceTokenToServer(final String deviceToken) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Starts from the app's common fields and adds the game id, user id, instance id,
                // platform type and token. If a put throws, the trace is printed and the request
                // still goes out with the fields added so far.
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("game_id", PZChannelConfig.getInstance().getGameId());
                    requestData.put("fpid", PZAppData.getUserId());
                    requestData.put("fir_instance_id", PZAppData.getFirInstanceId());
                    requestData.put("platform_type", "gcm");
                    requestData.put("device_token", deviceToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String response = OkHttpUtils.syncPostRequest(PZChannelConfig.getInstance().getServerUrl() + "/push/token", requestData);
                // The response is only logged; nothing is retried or returned to the caller.
                Logger.i("Push device token response=" + response);
            }
        });
    }
}
