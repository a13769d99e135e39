/*
 * Acts as the game-facing facade of the SDK: a single lazily created instance hands its calls,
 * along with the activity it holds, to the account, Google Play billing, analytics, push, sharing
 * and web view helpers. SDKInit must run first. It builds the config from the channel settings and
 * starts account and billing. Once a Google Play advertising id is known, it finishes setup in
 * initialize, which reports completion through the saved listener. Integer type codes pick the
 * target service: in the social methods 10 is Facebook, 13 Google, 15 Twitter, 17 Instagram, 18
 * YouTube and 19 LINE, while traceEvent uses its own codes.
 */
package com.dravorio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.AccountConfig;
import com.dravorio.sdk.account.AccountListener;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.PZFcmPush;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.survey.PZSurveyWrapper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.sdk.utils.FanPage;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ShareUtils;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZPlatform extends BasePlatform {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even when callers race.
     */
    private static final class PZPlatformHolder {
        @SuppressLint("StaticFieldLeak")
        private static PZPlatform INSTANCE = new PZPlatform();
    }

    /**
     * Private, so getInstance is the only way to obtain the platform.
     */
    private PZPlatform() {
    }

    public static PZPlatform getInstance() {
        return PZPlatformHolder.INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Gives a default PZConfig when called before SDKInit. SDKInit then replaces it with a fresh
     * object filled from the channel config, so a reference taken earlier does not see those
     * values.
     */
    public PZConfig getConfig() {
        if (mConfig == null) {
            mConfig = new PZConfig();
        }
        return mConfig;
    }

    /**
     * mConfig is filled by SDKInit or lazily by getConfig. mSDKListener keeps SDKInit's listener
     * for the deferred initialize step, which calls it without a null check.
     */
    private PZConfig mConfig;
    private PZSDKListener mSDKListener;

    /**
     * Copies the channel settings into mConfig, then copies mConfig into an AccountConfig (plus
     * the friends flag) so account setup sees the same game id, secret, offline and debug values.
     * Account and billing start at once with the caller's listener. The rest waits in initialize
     * until a Google Play advertising id is cached, which happens either immediately or in the
     * callback of the asynchronous lookup.
     */
    @Override
    public void SDKInit(final PZSDKListener pzSDKListener) {
        mConfig = new PZConfig();
        // Each value is read from the channel config singleton; the debug flag read here also sets
        // billing's debug mode below.
        mConfig.setDebug(PZChannelConfig.getInstance().isDebug());
        mConfig.setGameId(PZChannelConfig.getInstance().getGameId());
        mConfig.setGameSecret(PZChannelConfig.getInstance().getGameSecret());
        mConfig.setOfflineEnable(PZChannelConfig.getInstance().isOfflineEnable());

        // Stored before either initialize path can run, because initialize reports to this field
        // rather than to the parameter.
        mSDKListener = pzSDKListener;

        Logger.i("BaseLibrary Version: " + getBaseLibraryVersion());
        Logger.i("Puzzle SDK Version >>>>>>" + getSDKVersion()
                + ", env=" + PZChannelConfig.getInstance().getEnv()
                + ", explain: 0-product, 1-sandbox, 2-develop"
        );
        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setGameId(mConfig.getGameId());
        accountConfig.setGameSecret(mConfig.getGameSecret());
        accountConfig.setOfflineEnable(mConfig.isOfflineEnable());
        accountConfig.setDebug(mConfig.isDebug());
        accountConfig.setNeedFriends(PZChannelConfig.getInstance().isFriendsEnable());

        // Init Account
        PZAccount.getInstance().init(mActivity, accountConfig, pzSDKListener);

        // Init Google Play IAP
        PZGooglePlayIAP.getInstance().initGooglePlay(mActivity, mConfig.isDebug(), pzSDKListener);

        // 检查是否已获取到 google adId
        if(TextUtils.isEmpty(PZDevice.getGooglePlayAdId(mActivity))){
            // When no id is cached, initialize runs only from this callback, so onSDKInitFinish
            // waits until the lookup answers; the id passed to the callback is not used here.
            PZDevice.initializeGooglePlayAdId(mActivity, new PZDevice.OnGooglePlayAdIdListener() {
                @Override
                public void onGooglePlayAdId(String gpId) {
                    initialize();
                }
            });
        }else{
            initialize();
        }
    }

    /**
     * Finishes setup after the advertising id step, registering the saved listener with push,
     * notifications and deep links before tracing the launch. It ends by calling onSDKInitFinish
     * with code 0; nothing in this method reports a failure code.
     */
    private void initialize(){
        //  如果需要使用google推送
        if (mActivity.getResources().getIdentifier("google_app_id", "string", mActivity.getPackageName()) != 0) {
            // getIdentifier returns 0 when no string resource named google_app_id is packaged, so
            // push setup happens only for apps that ship that resource.
            PZFcmPush.getInstance().init(mActivity, mSDKListener);
        }
        // Set notification listener
        PZNotificationWrapper.getInstance().setNotificationListener(mSDKListener);
        // Set deepLink
        PZDeepLinkWrapper.setDeepLinkListener(mSDKListener);
        // Init Survey
        PZSurveyWrapper.getInstance().initialize();

        // The meta-data value is cast to Boolean. An absent key yields null, which the next line
        // turns into false, so the toast stays enabled by default.
        Boolean sandboxToastDisabled = (Boolean) PZUtils.getMetaData(mActivity, "sandbox.toast.disabled");
        sandboxToastDisabled = sandboxToastDisabled == null ? false : sandboxToastDisabled;

        // Any non-zero env shows the toast, and the text always names sandbox, so env 2 (develop)
        // shows the same message as env 1.
        if (PZChannelConfig.getInstance().getEnv() != 0 && !sandboxToastDisabled) {
            // Posted with runOnUiThread so the toast appears on the main thread whichever thread
            // runs initialize.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "The app run %s environment !", "sandbox"), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Trace the application launch.
        Analyze.traceLaunch(mActivity);

        // Sent last, after launch tracing, always with code 0.
        mSDKListener.onSDKInitFinish(0, "SDK Init successful.");
    }

    @Override
    public boolean isBound(int socialType) {
        return PZAccount.getInstance().isBound(socialType);
    }

    @Override
    public void login(int socialType, AccountListener pzAccountListener) {
        PZAccount.getInstance().login(mActivity, socialType, pzAccountListener);
    }

    @Override
    public void login(String deviceId) {
        PZAccount.getInstance().login(mActivity, deviceId);
    }

    @Override
    public void resetAccount() {
        PZAccount.getInstance().resetAccount(mActivity);
    }

    @Override
    public void switchAccount(int socialType, boolean forceReLogin) {
        PZAccount.getInstance().switchAccount(mActivity, socialType, forceReLogin);
    }

    @Override
    public void bindAccount(int socialType, boolean forceReLogin) {
        PZAccount.getInstance().bindAccount(mActivity, socialType, forceReLogin);
    }

    @Override
    public void updateBind(int socialType) {
        PZAccount.getInstance().updateBind(mActivity, socialType);
    }

    @Override
    public void resetAccount(String clientId) {
        PZAccount.getInstance().resetAccount(mActivity, clientId);
    }

    @Override
    @Deprecated
    public void unbindAccount(int socialType) {
        PZAccount.getInstance().unbindAccount(mActivity, socialType);
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return PZAccount.getInstance().getOfflineUser(mActivity);
    }

    @Override
    public PZUserInfo getCurrentUserInfo() {
        return PZAccount.getInstance().getCurrentUserInfo();
    }

    @Override
    public void enterGame(PZPlayer player) {
        super.enterGame(player);
        PZAppData.setPlayer(player);
        PZGooglePlayIAP.getInstance().enterGame();
    }

    @Override
    public void localizedProducts(List<String> priceIds) {
        PZGooglePlayIAP.getInstance().localizedProducts(priceIds);
    }

    /**
     * The payment start is traced before the product reaches billing, so the trace is recorded
     * even if billing then fails or throws.
     */
    @Override
    public void pay(Activity activity, final PZProduct product) {
        Analyze.tracePaymentStart();
        PZGooglePlayIAP.getInstance().pay(activity, product);
    }

    @Override
    public void historyOrders(int orderType, OnHistoryOrdersListener onHistoryOrdersListener){
        PZAccount.getInstance().historyOrders(mActivity, orderType, onHistoryOrdersListener);
    }

    /**
     * Base cleanup runs first, then billing resources are released; disposal happens on every
     * call, whichever activity is passed.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        PZGooglePlayIAP.getInstance().dispose();
    }

    @Override
    public void setGameInfo(PZGameInfo gameInfo) {
        super.setGameInfo(gameInfo);
        PZAppData.setGameInfo(gameInfo);
    }

    /**
     * The reported SDK version comes from the account module.
     */
    @Override
    public String getSDKVersion() {
        return PZAccount.getInstance().getSdkVersion();
    }

    @Override
    public void showWebView(String url, boolean hiddenToolbar, String backgroundColor, WebViewListener listener) {
        PZWebViewHelper.showWebView(mActivity, url, hiddenToolbar, backgroundColor, listener);
    }

    @Override
    public void showSurvey(String userId, JSONObject customParameters, SurveyListener listener)
    {
        // proxy to SurveyWrapper
        PZSurveyWrapper.getInstance().showSurvey(mActivity, userId, customParameters, listener);
    }

    @Override
    public void storeReview() {
        PZUtils.storeReview(mActivity);
    }

    /**
     * Routes one event by type code: 7 AppsFlyer, 3 Adjust, 2 Firebase, 6 MBI, 1 Facebook. Any
     * other code is ignored without a log. params is a JSON string converted to a map or Bundle
     * for each service. AppsFlyer, Adjust and MBI are skipped with a debug log when not
     * integrated, Firebase is called unconditionally, and Facebook is skipped silently when no
     * Facebook app id is configured.
     */
    @Override
    public void traceEvent(final int type, String eventName, String params) {
        switch (type) {
            case 7:
                //Appsflyer
                if (Analyze.isSupportAppsflyer()) {
                    PZAppsflyerHelper.traceEvent(eventName, Convert.json2Map(params));
                } else {
                    Logger.d("Apps flyer is not integrated");
                }
                break;
            case 3:
                //Adjust
                if (Analyze.isSupportAdjust()) {
                    // Adjust also receives the current user info alongside the converted params.
                    PZAdjustHelper.traceEvent(eventName, getCurrentUserInfo(), Convert.json2Map(params));
                } else {
                    Logger.d("Adjust is not integrated");
                }
                break;
            case 2:
                //Firebase
                PZFirebaseHelper.getInstance(mActivity).traceEvent(eventName, Convert.json2Bundle(params));
                break;
            case 6:
                //MBI
                if (Analyze.isMBISupport()) {
                    try {
                        // Empty or null params are tracked with a null property object. Text that
                        // is not valid JSON throws in the JSONObject constructor, so the event is
                        // logged as an error and not tracked.
                        if (!TextUtils.isEmpty(params)) {
                            PZAnalyticsSDK.track(eventName, new JSONObject(params));
                        } else {
                            PZAnalyticsSDK.track(eventName, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("PZPlatform:", "eventName:" + eventName + "\n invalid params:" + params + "\n not a JSON");
                    }
                } else {
                    Logger.d("MBI is not integrated");
                }
                break;
            case 1:
                //Facebook
                if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
                    PZFacebookHelper.getInstance().traceEvent(eventName, Convert.json2Bundle(params));
                }
                break;
        }
    }

    @Override
    public String getAdjustAttribution() {
        // Returns an empty string rather than null when Adjust is not integrated.
        return Analyze.isSupportAdjust() ? PZAdjustHelper.getAdjustAttribution() : "";
    }

    @Override
    public Map<String, Object> getBIAttrs() {
        // KPI attributes go in first and RUM attributes second, so on a duplicate key the RUM
        // value wins. The result is a new map the caller may change.
        Map<String, Object> biAttrs = new HashMap<>();
        biAttrs.putAll(PZAppData.getKPIAttrs());
        biAttrs.putAll(PZAppData.getRUMAttrs());

        return biAttrs;
    }

    @Override
    public void traceCompleteTutorial() {
        Analyze.traceCompleteTutorial(mActivity);
    }

    @Override
    public void setUserProperties(Map<String, Object> values) {
        PZFirebaseHelper.getInstance(mActivity).setUserProperties(values);
    }

    @Override
    public void setSessionTimeoutDuration(long sessionTimeout) {
        PZFirebaseHelper.getInstance(mActivity).setSessionTimeoutDuration(sessionTimeout);
    }

    @Override
    public String getMBIProperties() {
        JSONObject properties = new JSONObject();

        // Each value is stored as its toString text, so numbers and booleans reach the caller as
        // JSON strings. An entry whose put throws is skipped and the remaining entries still go
        // in.
        for (Map.Entry<String, Object> entry : PZAnalyticsSDK.getMBIAttrs().entrySet()) {
            try {
                properties.put(entry.getKey(), entry.getValue().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return properties.toString();
    }

    @Override
    public String getMBIBasics() {
        // The fields are added in order inside one try, so if any put throws, the keys after it
        // are skipped and the partial object is still returned. Session and launch ids are empty
        // strings when MBI is not integrated, and data_version is a fixed value.
        JSONObject basicsObject = new JSONObject();
        try {
            if (Analyze.isMBISupport()) {
                basicsObject.put("session_id", PZAnalyticsSDK.getMBISessionId());
                basicsObject.put("launch_id", PZAnalyticsSDK.getMBILaunchId());
            } else {
                basicsObject.put("session_id", "");
                basicsObject.put("launch_id", "");
            }
            basicsObject.put("user_id", PZAccount.getInstance().getCurrentUserInfo().getUserId());
            basicsObject.put("data_version", "3.0");
            basicsObject.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
            // The app id is the MBI tag up to its last ".client.bi", e.g. "game.client.bi" gives
            // "game". A tag without that suffix, as when MBI is not integrated, gives "".
            basicsObject.put("app_id", PZChannelConfig.getInstance().getTag_MBI().substring(0, Math.max(0, PZChannelConfig.getInstance().getTag_MBI().lastIndexOf(".client.bi"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basicsObject.toString();
    }

    @Override
    public String getAPFBaseAttrs() {
        JSONObject properties = new JSONObject();

        // Same flattening as getMBIProperties: every AppsFlyer base value becomes its string form
        // in one JSON object.
        for (Map.Entry<String, Object> entry : PZAppsflyerHelper.getAPFBaseAttrs().entrySet()) {
            try {
                properties.put(entry.getKey(), entry.getValue().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return properties.toString();
    }

    @Override
    public String getPushDeviceTokenMessage() {
        return PZFcmPush.getInstance().getPushDeviceTokenMessage();
    }

    /**
     * Opens the configured page for 10 Facebook, 15 Twitter, 18 YouTube or 17 Instagram, each with
     * its own channel config values; other codes do nothing.
     */
    @Override
    public void showCommunity(int type) {
        switch (type) {
            case 10:
                FanPage.openFBFanPage(mActivity, PZChannelConfig.getInstance().getFacebookPageId(), PZChannelConfig.getInstance().getFacebookPagePath());
                break;
            case 15:
                FanPage.openTwitterFanPage(mActivity, PZChannelConfig.getInstance().getTwitterFansPagePath());
                break;
            case 18:
                FanPage.openYouTubeFanPage(mActivity, PZChannelConfig.getInstance().getYoutubePageChannelId());
                break;
            case 17:
                FanPage.openInsFanPage(mActivity, PZChannelConfig.getInstance().getInsPagePath());
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for any code other than 10, 13 or 15. It also returns false for Google or
     * Twitter when that integration is not supported; Facebook is queried without a support check.
     */
    @Override
    public boolean isConnected(int type){
        boolean isConnected = false;
        switch (type){
            case 10:
                isConnected = PZFacebookHelper.getInstance().isConnected();
                break;
            case 13:
                if(PZUtils.isGoogleSupported()){
                    isConnected = PZGoogleHelper.getInstance().isConnected(getActivity());
                }
                break;
            case 15:
                if(PZUtils.isTwitterSupported()){
                    isConnected = PZTwitterHelper.getInstance().isConnected();
                }
                break;
        }
        return isConnected;
    }

    /**
     * Codes 10, 13 and 15 log out of Facebook, Google and Twitter; other codes do nothing. Only
     * the Twitter branch is guarded by a support check here.
     */
    @Override
    public void disconnect(int type){
        switch (type){
            case 10:
                PZFacebookHelper.getInstance().logout();
                break;
            case 13:
                PZGoogleHelper.getInstance().logout(getActivity());
                break;
            case 15:
                if(PZUtils.isTwitterSupported()){
                    PZTwitterHelper.getInstance().logout();
                }
                break;
        }
    }

    /**
     * Dispatches a link share by code and reports through the listener only when it is non-null.
     * Failures report 41003 (Twitter not supported) or 45001 (LINE not installed) and return
     * early. Codes other than 10, 15 and 19 do nothing and never call the listener.
     */
    @Override
    public void shareLink(int type, String linkUrl, String quote, ShareLinkListener listener){
        switch (type) {
            case 15:
                if( !PZUtils.isTwitterSupported() ){
                    if(listener!=null){
                        // Both the callback and the log happen only when a listener is given;
                        // without one the method just returns.
                        listener.shareLinkCallback(41003, "Twitter is not support!");
                        Logger.i("Twitter is not support!");
                    }
                    return;
                }

                // The Twitter helper takes the quote as its text, before linkUrl, while the Facebook
                // helper below takes linkUrl first.
                PZTwitterHelper.getInstance().shareLink(mActivity,quote,linkUrl,listener);
                break;
            case 10:
                PZFacebookHelper.getInstance().shareLink(mActivity,linkUrl,quote,listener);
                break;
            case 19:
                // The LINE intent below is started only when checkApkExist finds the LINE package
                // installed.
                if(!PZUtils.checkApkExist(getActivity(),"jp.naver.line.android")){
                    if(listener!=null){
                        listener.shareLinkCallback(45001, "Line application is not installed");
                    }
                    return;
                }

                // Only linkUrl is sent to LINE, and quote is unused here.
                Uri linkURI = Uri.parse("line://msg/text/"+linkUrl);
                // The success code 0 that follows means only that the view intent was started, not
                // that a message was sent in LINE.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, linkURI));
                if(listener!=null){
                    listener.shareLinkCallback(0, "Share link by line success");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the Facebook path receives length, and only the Twitter path receives linkUrl. The
     * Instagram and LINE paths receive neither caption nor linkUrl. Codes other than 15, 10, 17
     * and 19 do nothing and leave the listener uncalled.
     */
    @Override
    public void sharePhoto(int type, byte[] imageData, int length, String imageUrl, String caption, String linkUrl, SharePhotoListener listener){
        switch (type) {
            case 15:
                ShareUtils.sharePhotoByTwitter(mActivity, imageData, imageUrl, caption, linkUrl, listener);
                break;
            case 10:
                PZFacebookHelper.getInstance().sharePhoto(mActivity,imageData,length,imageUrl,caption,listener);
                break;
            case 17:
                ShareUtils.sharePhotoByInstagram(mActivity,imageData,imageUrl,listener);
                break;
            case 19:
                ShareUtils.sharePhotoByLine(mActivity, imageData, imageUrl, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public void setAvatarSize(int width, int height) {
        // The size is passed to the Facebook helper only.
        PZFacebookHelper.getInstance().setAvatarSize(width, height);
    }

    @Override
    public void friends(int socialType, final FriendListener listener) {
        // socialType is ignored here, and friends always come from Facebook.
        PZFacebookHelper.getInstance().findFriends(mActivity, listener);
    }

    @Override
    public void invite(String title, String message, GameRequestListener listener) {
        PZFacebookHelper.getInstance().gameInvite(mActivity, title, message, listener);
    }

    @Override
    public void request(String title, String message, String data, List<String> recipients, int filterType, GameRequestListener listener) {
        PZFacebookHelper.getInstance().gameRequest(mActivity, title, message, data, recipients, filterType, listener);
    }

    /**
     * Serialises the same KPI map that getBIAttrs merges, without the RUM attributes.
     */
    @Override
    public String getKPIAttrs() {
       return new JSONObject(PZAppData.getKPIAttrs()).toString();
    }

    @Override
    public String getConfigAttrs() { return PZChannelConfig.getInstance().getConfigContent(); }

    @Override
    public String getChannelName() { return PZChannelConfig.getInstance().getChannel(); }

    @Override
    public String getCurrentUserId() {
        return PZAccount.getInstance().getCurrentUserInfo().getUserId();
    }

    @Override
    public String getCurrentClientId() {
        return PZAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    @Override
    public String getDeviceId() {
        // getInstance().getActivity() returns this singleton's own mActivity.
        return PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity());
    }

    @Override
    public void setRUMHandleEvent(RUMHandleEvent event) {
        PZRUMHelper.getInstance().setRUMHandleEvent(event);
    }

    @Override
    public void setCrashUserId(String id) {
        // Crash reporting goes through the Firebase helper obtained with the singleton's activity,
        // like the other crash methods below.
        PZFirebaseHelper.getInstance(getInstance().getActivity()).setCrashUserId(id);
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> values) {
        PZFirebaseHelper.getInstance(getInstance().getActivity()).setCrashCustomKey(values);
    }

    @Override
    public void recordException(final String message, final String throwFileName,
                                final String throwLineNumber) {
        PZFirebaseHelper.getInstance(getInstance().getActivity()).recordException(
                message, throwFileName, throwLineNumber);
    }
}
