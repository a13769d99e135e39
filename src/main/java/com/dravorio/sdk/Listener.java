/*
 * Groups the single-method callback interfaces through which the SDK reports results to the game.
 * Most carry an int code and a message, like the account listeners, where PZAccount treats code 0
 * as success. Others pass one value: a data string, a boolean state or a token.
 */
package com.dravorio.sdk;

import com.dravorio.sdk.payment.PZOrder;

import java.util.List;

/**
 * Callbacks the SDK answers through, one method each.
 */
public class Listener {

    public interface DeepLinkListener {
        void onDeepLinkData(String data);
    }

    public interface FriendListener {
        /**
         * The friend list arrives together with the code and message of the request.
         */
        void onFriends(int code, String message, List<PZFriend> friends);
    }

    public interface GameRequestListener {
        /**
         * Reports the id of the sent game request and the ids of the recipients it went to.
         */
        void requestCallback(int code, String message, String requestId, List<String> recipients);
    }

    public interface HeadsetConnectListener {
        void onHeadsetConnectState(boolean connected);
    }

    public interface NotificationListener {
        void onNotificationClicked(String data);
    }

    public interface NotificationPermissionListener {
        void onNotificationPermission(boolean success);
    }

    public interface OnHistoryOrdersListener {
        /**
         * Returns the orders found for the query, together with its code and message.
         */
        void onHistoryOrders(int code, String message, List<PZOrder> orders);
    }

    public interface OnScreenChangeListener {
        void onScreenChanged(String data);
    }

    public interface PermissionGrantedListener {
        void onPermissionGranted(boolean granted);
    }

    public interface PermissionResultListener {
        void onPermissionResult(boolean granted);
    }

    public interface PushDeviceTokenListener {
        void onPushDeviceToken(String token);
    }

    public interface RUMHandleEvent {
        void handleEvent(String event);
    }

    public interface ShareLinkListener {
        void shareLinkCallback(int code, String message);
    }

    public interface SharePhotoListener {
        void sharePhotoCallback(int code, String message);
    }

    public interface SurveyListener {
        /**
         * Besides code and message, passes the survey's result string.
         */
        void onSurveyFinish(int code, String message, String result);
    }

    public interface WebViewListener {
        void onWebViewClose(int code, String message);
    }
}
