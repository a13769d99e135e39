package com.dravorio.sdk;

import com.dravorio.sdk.account.GlobalAccountListener;
import com.dravorio.sdk.payment.GlobalPayListener;

/**
 * What the game hands to SDKInit and login: the init result plus every account, payment, push,
 * notification and deep-link callback.
 */
public interface PZSDKListener extends GlobalAccountListener, GlobalPayListener,
        Listener.PushDeviceTokenListener, Listener.NotificationListener, Listener.DeepLinkListener {

    void onSDKInitFinish(int code, String message);
}
