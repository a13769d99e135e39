/*
 * Abstract base for a platform implementation of the SDK's game, account, payment, push, event and
 * extension interfaces. Many interface methods here only log a "not implement" warning or return
 * null or false, so a concrete platform overrides what it supports and must supply SDKInit. The
 * rest do real work. Player, game info and extra device attributes live in static fields that are
 * read back through static getters. Notification, permission, headset, screen-change, review, web
 * view and package checks delegate to helper classes, passing the mActivity field inherited from
 * BaseAppLifecycle.
 */
package com.dravorio.sdk;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.HeadsetConnectListener;
import com.dravorio.sdk.Listener.NotificationPermissionListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.OnScreenChangeListener;
import com.dravorio.sdk.Listener.PermissionGrantedListener;
import com.dravorio.sdk.Listener.PermissionResultListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.IChinaAccount;
import com.dravorio.sdk.account.IGlobalAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.base.IGame;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.event.IEvent;
import com.dravorio.sdk.extend.HeadsetWrapper;
import com.dravorio.sdk.extend.IExtend;
import com.dravorio.sdk.extend.PermissionWrapper;
import com.dravorio.sdk.extend.ScreenChangeWrapper;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.payment.IGlobalPay;
import com.dravorio.sdk.payment.IPay;
import com.dravorio.sdk.push.IPush;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.webview.WebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform extends BaseAppLifecycle
        implements IGame, IChinaAccount, IGlobalAccount, IGlobalPay, IPay, IPush, IEvent, IExtend {

    /**
     * These fields are static, so they are shared by every instance and subclass and the last
     * setter call wins; each getter substitutes an empty object while its field is null.
     */
    private static PZPlayer mPlayer;
    private static PZGameInfo mGameInfo;
    private static Map<String, Object> mExtendDeviceInfo;

    public BasePlatform() {
    }

    /**
     * Fixed version string of this base library, separate from the host app version that
     * getAppVersion returns.
     */
    public String getBaseLibraryVersion() {
        return "1.0.14";
    }

    /**
     * The only abstract method: every concrete platform must implement initialization, which
     * receives the caller's PZSDKListener.
     */
    public abstract void SDKInit(PZSDKListener sdkListener);

    /**
     * Default only logs a warning, so calling exit on a platform that does not override it does
     * nothing else.
     */
    @Override
    public void exit() {
        Logger.w("'exit()' method not implement !");
    }

    @Override
    public void bindAccount(int socialType, boolean silent) {
        Logger.w("'bindAccount(int socialType, boolean silent)' method not implement !");
    }

    @Override
    public void updateBind(int socialType) {
        Logger.w("'updateBind(int socialType)' method not implement !");
    }

    @Override
    public void unbindAccount(int socialType) {
        Logger.w("'unbindAccount(int socialType)' method not implement !");
    }

    /**
     * Returning null means no current account is known here; callers have to check for null unless
     * a subclass overrides these getters.
     */
    @Override
    public String getCurrentClientId() {
        return null;
    }

    @Override
    public String getCurrentUserId() {
        return null;
    }

    @Override
    public PZUserInfo getCurrentUserInfo() {
        return null;
    }

    @Override
    public void resetAccount() {
        Logger.w("'resetAccount()' method not implement !");
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return null;
    }

    @Override
    public void resetAccount(String clientId) {
        Logger.w("'resetAccount(String clientId)' method not implement !");
    }

    /**
     * Also warning-only, so no localized product data is produced unless a subclass overrides it.
     */
    @Override
    public void localizedProducts(List<String> productIds) {
        Logger.w("'localizedProducts(List<String> productIds)' method not implement !");
    }

    @Override
    public void logout() {
        Logger.w("'logout()' method not implement !");
    }

    @Override
    public void enterGame(PZPlayer player) {
        // Stores the given player reference in the static field that getPlayer reads.
        mPlayer = player;
    }

    public static PZPlayer getPlayer() {
        // Until enterGame has run, each call returns a fresh PZPlayer, so changes made to it are
        // not kept and two calls give different objects.
        return mPlayer == null ? new PZPlayer() : mPlayer;
    }

    @Override
    public void setGameInfo(PZGameInfo gameInfo) {
        mGameInfo = gameInfo;
    }

    public static PZGameInfo getGameInfo() {
        // Same rule as getPlayer: a new empty PZGameInfo is built on every call until setGameInfo
        // has stored one.
        return mGameInfo == null ? new PZGameInfo() : mGameInfo;
    }

    @Override
    public void traceEvent(int type, String eventName, String jsonString) {
        Logger.w("'traceEvent(int type, String eventName, String jsonString)' method not implement !");
    }

    @Override
    public void traceCompleteTutorial() {
        Logger.w("'traceCompleteTutorial()' method not implement !");
    }

    @Override
    public void setUserProperties(Map<String, Object> properties) {
        Logger.w("'setUserProperties(Map<String, Object> properties)' method not implement !");
    }

    @Override
    public void setExtendDeviceAttrs(Map<String, Object> attrs) {
        // Keeps the caller's map object itself, so later changes the caller makes to it show
        // through getExtendDeviceInfo.
        mExtendDeviceInfo = attrs;
    }

    public static Map<String, Object> getExtendDeviceInfo() {
        // Never returns null: with nothing stored it returns a new empty HashMap, and entries put
        // into that map are lost.
        return mExtendDeviceInfo == null ? new HashMap<String, Object>() : mExtendDeviceInfo;
    }

    @Override
    public void setSessionTimeoutDuration(long interval) {
        Logger.w("'setSessionTimeoutDuration(long interval)' method not implement !");
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void addMBIProperty(String key, String value) {
        // Forwards to the static PZAppData.addMBIProperty instead of logging a warning.
        PZAppData.addMBIProperty(key, value);
    }

    @Override
    public String getMBIBasics() {
        // These attribute getters all return null by default; a platform that collects the data
        // must override them.
        return null;
    }

    @Override
    public String getMBIProperties() {
        return null;
    }

    @Override
    public String getKPIAttrs() {
        return null;
    }

    @Override
    public Map<String, Object> getBIAttrs() {
        return null;
    }

    @Override
    public String getAdjustAttribution() {
        return null;
    }

    @Override
    public String getAPFBaseAttrs() {
        return null;
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public String getConfigAttrs() {
        return null;
    }

    @Override
    public void login(String deviceId) {
        Logger.w("'login(String deviceId)' method not implement !");
    }

    @Override
    public void historyOrders(int orderType, final OnHistoryOrdersListener listener) {
        Logger.w("'historyOrders(int orderType, OnHistoryOrdersListener listener)' method not implement !");
    }

    @Override
    public void showWebView(String url, boolean hiddenToolbar, String backgroundColor, final WebViewListener webViewListener) {
        Logger.w("'showWebView(String url, boolean hiddenToolbar, String backgroundColor, WebViewListener webViewListener)' method not implement !");
        // Opens the page through WebViewHelper on mActivity, passing the URL, toolbar flag,
        // background color and listener on unchanged.
        WebViewHelper.showWebView(mActivity, url, hiddenToolbar, backgroundColor, webViewListener);
    }

    @Override
    public void showSurvey(String collectorHash, JSONObject customVariables, final SurveyListener listener) {
        Logger.w("'showSurvey(String collectorHash, JSONObject customVariables, SurveyListener listener)' method not implement !");
    }

    public void setRUMHandleEvent(RUMHandleEvent event) {
    }

    @Override
    public void storeReview() {
        // Hands the in-app store review request to Utils with the current activity.
        Utils.storeReview(mActivity);
    }

    @Override
    public void showCommunity(int socialType) {
        Logger.w("'showCommunity(int socialType)' method not implement !");
    }

    @Override
    public void disconnect(@PZType.PZSocialType int socialType) {
        Logger.w("'disconnect(int socialType)' method not implement !");
    }

    @Override
    public void shareLink(@PZType.PZSocialType int socialType, String linkUrl, String quote, final ShareLinkListener shareLinkListener) {
        Logger.w("'shareLink(@PZType.PZSocialType int socialType, String linkUrl, String quota, ShareLinkListener shareLinkListener)' method not implement !");
    }

    @Override
    public void sharePhoto(@PZType.PZShareType int shareType, byte[] imageData, int length, String imageUrl, String caption, String linkUrl, final SharePhotoListener sharePhotoListener) {
        Logger.w("'sharePhoto(@PZType.PZShareType int shareType, byte[] imageData, int length, String imageUrl, String caption, String linkUrl, SharePhotoListener sharePhotoListener)' method not implement !");
    }

    @Override
    public void setAvatarSize(int width, int height) {
        Logger.w("'setAvatarSize(int width, int height)' method not implement !");
    }

    @Override
    public void friends(int socialType, final FriendListener listener) {
        Logger.w("'friends(int socialType, FriendListener listener)' method not implement !");
    }

    @Override
    public void invite(String title, String message, final GameRequestListener gameRequestListener) {
        Logger.w("'invite(String title, String message, GameRequestListener gameRequestListener)' method not implement !");
    }

    @Override
    public void request(String title, String message, String data, List<String> recipients, int filterType, final GameRequestListener gameRequestListener) {
        Logger.w("'request(String title, String message, String data, List<String> recipients, int filterType, GameRequestListener gameRequestListener)' method not implement !");
    }

    @Override
    public boolean isBound(int socialType) {
        // Default answers: without an override, every social type reads as unbound and
        // disconnected.
        return false;
    }

    @Override
    public boolean isConnected(@PZType.PZSocialType int socialType) {
        return false;
    }

    @Override
    public boolean isPackageInstalled(@PZType.PZSocialType int socialType) {
        // Maps four social type codes to Android package names; any other code keeps this initial
        // value, which is passed to Utils.isPackageInstalled as is.
        String packageName = "";
        switch (socialType) {
            // Example: a socialType of 17 selects the third package name below, and Utils then
            // checks that name against mActivity.
            case 10:
                packageName = "com.facebook.katana";
                break;
            case 15:
                packageName = "com.twitter.android";
                break;
            case 17:
                packageName = "com.instagram.android";
                break;
            case 18:
                packageName = "com.google.android.youtube";
                break;
        }
        return Utils.isPackageInstalled(mActivity, packageName);
    }

    @Override
    public String getAppVersion() {
         // Reads the version name of the app through Utils, using mActivity.
         return Utils.getAppVersionName(mActivity);
    }

    @Override
    public void setCrashUserId(String userId) {
        Logger.w("'setCrashUserId(String userId)' method not implement !");
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> keys) {
        Logger.w("'setCrashCustomKey(Map<String, Object> keys)' method not implement !");
    }

    @Override
    public void recordException(String name, String reason, String stackTrace) {
        Logger.w("'recordException(String name, String reason, String stackTrace)' method not implement !");
    }

    @Override
    public boolean notificationEnabled() {
        // This and the notification methods below delegate to PZNotification with mActivity, so
        // they act on whatever activity BaseAppLifecycle currently holds.
        return PZNotification.isNotificationEnabled(mActivity);
    }

    /**
     * Annotated for API 26 (Android O) and later, so callers should check Build.VERSION.SDK_INT
     * before calling it on older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void openNotificationSetting(final NotificationPermissionListener listener) {
        PZNotification.openNotificationSetting(mActivity, listener);
    }

    @Override
    public void displayLocalNotification(String title, String subtitle, String message, String data, String audioName, int second) {
        // Forwards the subtitle and all other arguments, with a fixed false as the last
        // PZNotification argument.
        PZNotification.displayLocalNotification(mActivity, title, subtitle, message, data, audioName, second, false);
    }

    @Override
    public void displayLocalCustomNotification(String title, String message, String data, String audioName, int second) {
        // The custom variant takes no subtitle and forwards the remaining arguments in the same
        // order.
        PZNotification.displayLocalCustomNotification(mActivity, title, message, data, audioName, second);
    }

    @Override
    public void displayLocalRepeatNotification(String title, String subtitle, String message, String data, int intervalHour, long delayMillis) {
        // Repeating variant: the interval in hours and the delay in milliseconds are passed
        // through unchanged.
        PZNotification.displayLocalRepeatNotification(mActivity, title, subtitle, message, data, intervalHour, delayMillis);
    }

    @Override
    public String getPushDeviceTokenMessage() {
        return null;
    }

    @Override
    public void cancelAllNotifications() {
        PZNotification.cancelAllNotifications(mActivity);
    }

    @Override
    public void clearAllNotifications() {
        PZNotification.clearAllNotifications(mActivity);
    }

    @Override
    public void setHeadsetConnectListener(HeadsetConnectListener listener) {
        // Registers the listener through a static HeadsetWrapper call; nothing is stored on this
        // object.
        HeadsetWrapper.setHeadsetConnectListener(listener);
    }

    @Override
    public void setScreenChangeListener(OnScreenChangeListener listener) {
        // Same pattern for screen changes, through ScreenChangeWrapper.
        ScreenChangeWrapper.setScreenChangeListener(listener);
    }

    @Override
    public void requestPermission(int permissionType,
                                  @NonNull PermissionResultListener listener) {
        // Both permission methods pass mActivity, the permission type code and a listener, which
        // the annotation marks as non-null, to PermissionWrapper.
        PermissionWrapper.requestPermission(mActivity, permissionType, listener);
    }

    @Override
    public void hasPermission(int permissionType,
                              @NonNull PermissionGrantedListener listener) {
        PermissionWrapper.hasPermission(mActivity, permissionType, listener);
    }
}
