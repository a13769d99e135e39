/*
 * Sends account requests as JSON posts on ThreadPoolManager.SINGLE_EXECUTOR and turns the replies
 * into listener callbacks. The requests cover device, session-key, social and email login, email
 * register, reset, switch, bind, update bind, unbind and order history. Each account request
 * merges PZAppData.toJSON() with ids, posts it and passes a non-empty body to parseResponse with a
 * request type (1 device, 2 session key, 3 social, 4 reset, 5 switch, 6 bind, 7 update bind, 8
 * unbind, 9 email), which routes by server code to the success or failure handler. Success saves
 * the user to SharedPreferences and the static currentUserInfo. Without network or reply, login
 * and reset fall back to a cached offline user, which the static network listener retries on
 * reconnect.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZMessage;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest {

    /**
     * Social provider type of the request being handled (10, 13 or 15 in the branches below). Only
     * the social tasks set it, when they start running, and parseResponse reads it for code 20018
     * and for failure callbacks, so it belongs to the last social task that ran.
     */
    private int mSocialType;
    /**
     * Provider user object matching mSocialType; later code casts it to
     * PZFacebookHelper.FBUserInfo, PZTwitterHelper.TwitterSocialUser or
     * PZGoogleHelper.GoogleSocialUser according to that type, so the two fields must be set
     * together.
     */
    private Object mSocialUserInfo;
    /**
     * User from the last successful reply or offline fallback, shared by every instance. It stays
     * null until one of those runs or getCurrentUserInfo creates an empty one. Switch, bind,
     * update bind, unbind, email bind and order history read its client id or session key, so it
     * must be set before they run.
     */
    private static PZUserInfo currentUserInfo;
    /**
     * Only assigned in parseResponseData, and only to true; nothing in this class sets it back to
     * false.
     */
    private static boolean isLogin;
    /**
     * Preferences slot for the next saveLocalUserInfo call. parseResponse copies a non-empty reply
     * payload into it, and saveLocalUserInfo resets it to 1 after writing. Example: payload "13"
     * makes the next save write type 13 under key "13".
     */
    private int login_type = 1;
    /**
     * env keeps the last env value across replies and changes only when a reply has one. ret_code
     * and msg hold the current reply's code and text only until the cost trace, then go back to
     * null. FORMAT_MESSAGE_INFO prefixes callback text with env: env "test" gives "(test) Login
     * successful !", and before any env arrives the text reads "(null) ...".
     */
    private String env, msg, ret_code, FORMAT_MESSAGE_INFO = "(%s) %s";
    /**
     * Activity and listener of the last offline login or reset, kept statically so
     * mOnNetStateChangeListener can rerun login when the network returns. isOfflineLogin gates
     * that retry and is cleared only in parseResponseData.
     */
    private static AccountListener offlineAccountListener;
    private static Activity offlineActivity;
    private static boolean isOfflineLogin = false;
    /**
     * Supplies the game id sent with most requests and the switch that allows the offline
     * fallback.
     */
    private AccountConfig mAccountConfig;

    AccountRequest(AccountConfig accountConfig) {
        this.mAccountConfig = accountConfig;
    }

    // Hides credentials before the request is logged.
    private static String toLogString(JSONObject requestData) {
        try {
            // Copies through a string round trip, so masking never touches requestData, which is
            // posted after it is logged.
            JSONObject logData = new JSONObject(requestData.toString());
            // Only top-level keys are masked; values in nested objects such as bindInfo are logged
            // as they are.
            String[] hiddenKeys = {"password", "sessionKey", "accessToken", "tokenSecret"};
            for (String key : hiddenKeys) {
                if (logData.has(key)) {
                    logData.put(key, "***");
                }
            }
            return logData.toString();
        } catch (JSONException e) {
            // If the copy fails, the log gets an empty string instead of the unmasked request.
            return "";
        }
    }

    /**
     * Logs in with the saved session key. The network check runs on the caller's thread. No
     * network or an empty reply goes to handleOfflineLogin, and a body goes to parseResponse as
     * type 2, where code 20014 clears the stored key and restarts auto login.
     */
    void doSessionKeyLogin(final Activity activity, final String sessionKey, final String fpid,
                           final AccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available, doSessionKeyLogin.");
            handleOfflineLogin(activity, listener);
            return;
        }
        // Only the network check happens before queuing; the request is built on the executor
        // thread, so device ids and preferences are read off the caller's thread.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("gameId", mAccountConfig.getGameId());
                    requestData.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestData.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    SharedPreferences prefs = activity.getSharedPreferences(
                            "com.dravorio.sdk.account", Context.MODE_PRIVATE);
                    // Reads the slot type written by saveLocalUserInfo, defaulting to 1, so the
                    // payload names the login type of the last saved user. For example, a user
                    // saved after a reply payload of "10" sends payload "10".
                    int type = prefs.getInt("type", 1);
                    requestData.put("payload", String.valueOf(type));
                    requestData.put("sessionKey", sessionKey);
                    requestData.put("fpid", fpid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount session key login requestJsonString=" + toLogString(requestData));
                // The call returns the reply body directly, so parsing and callbacks below run on
                // the executor thread, not the caller's.
                String responseData = OkHttpUtils.syncPostRequest(Constants.sessionKeyLoginUrl, requestData);
                Logger.i("PZAccount session key login response=" + responseData);
                // TextUtils.isEmpty also covers null, so a failed call and an empty body both take
                // the offline path.
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 2, responseData,
                            listener);
                } else {
                    handleOfflineLogin(activity, listener);
                }
            }
        });
    }

    /**
     * Device login. It uses the given deviceId when non-empty, else the install id, always sends
     * payload "1", and parses the reply as type 1. Like the session-key login, it falls back to
     * handleOfflineLogin when there is no network or no reply.
     */
    void doLogin(final Activity activity, final String deviceId, final AccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available. doLogin");
            handleOfflineLogin(activity, listener);
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("gameId", mAccountConfig.getGameId());
                    if (!TextUtils.isEmpty(deviceId)) {
                        requestData.put("deviceId", deviceId);
                    } else {
                        requestData.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    }
                    requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestData.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    requestData.put("payload", String.valueOf(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount login requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountLoginUrl, requestData);
                Logger.i("PZAccount login response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 1, responseData, listener);
                } else {
                    handleOfflineLogin(activity, listener);
                }
            }
        });
    }

    /**
     * Social login for provider type socialType with its provider user object, and no network
     * precheck. An empty reply goes to handleRelateSocialOperateFailed, which logs the provider
     * out and, for type 3, ends in handleOfflineLogin. Replies parse as type 3, which keeps the
     * provider object so a Facebook token is copied into the stored user.
     */
    void socialLoginExecute(final Activity activity, final int socialType, final Object socialUserInfo,
                            final AccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Set when the task runs, so its response is read with its own social data.
                mSocialUserInfo = socialUserInfo;
                mSocialType = socialType;
                Map<String, String> mapData = new HashMap<>();
                mapData.put("gameId", mAccountConfig.getGameId());
                mapData.put("deviceId", PZDevice.getDeviceInstallId(activity));
                // Sends getNewDeviceUUID rather than the getDeviceUUID value used by device and
                // session-key login.
                mapData.put("clientUuid", PZUtils.getNewDeviceUUID());
                // Passing a map makes buildSocialDataForRequest copy these keys instead of reading
                // currentUserInfo, so social login works before any user exists.
                JSONObject requestData = buildSocialDataForRequest(mSocialType, mSocialUserInfo, mapData);
                Logger.i("PZAccount socialLogin requestJsonString=" + toLogString(requestData));
                String responseData;
                // PZChannelConfig chooses between the auto-bind and non-auto-bind social login
                // endpoints; the request body is the same for both.
                if (PZChannelConfig.getInstance().isAutoBind()) {
                    responseData = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginUrl, requestData);
                } else {
                    responseData = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginNotAutoBindUrl, requestData);
                }
                Logger.i("PZAccount socialLogin response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 3, responseData, listener);
                } else {
                    handleRelateSocialOperateFailed(activity, 3,
                            10000, "Social login request, http connect error !",
                            mSocialUserInfo, true, mSocialType, listener);
                }
            }
        });
    }

    /**
     * Asks the server for a new account and parses the reply as type 4. An empty clientUuid is
     * replaced with a newly generated device UUID, and a given one is sent as is. No network or no
     * reply goes to handleOfflineReset with the same clientUuid.
     */
    void resetAccountExecute(final Activity activity, final String clientUuid, final GlobalAccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            handleOfflineReset(activity, clientUuid, listener);
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("gameId", mAccountConfig.getGameId());
                    requestData.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestData.put("payload", String.valueOf(1));
                    if (TextUtils.isEmpty(clientUuid)) {
                        requestData.put("clientUuid", PZUtils.getNewDeviceUUID());
                    } else {
                        requestData.put("clientUuid", clientUuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount resetAccount requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountNewAccountUrl, requestData);
                Logger.i("PZAccount resetAccount response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 4,
                            responseData, listener);
                } else {
                    handleOfflineReset(activity, clientUuid, listener);
                }
            }
        });
    }

    /**
     * Switches to the account bound to a social login. It sends currentUserInfo's client id, so a
     * login or offline fallback must have set currentUserInfo first, or the task stops with a
     * NullPointerException. Replies parse as type 5. An empty reply logs the provider out and
     * reports code 10000 through onSwitchAccountFinish.
     */
    void switchAccountExecute(final Activity activity, final int socialType, final Object socialUserInfo,
                              final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mSocialUserInfo = socialUserInfo;
                mSocialType = socialType;
                Map<String, String> mapData = new HashMap<>();
                mapData.put("gameId", mAccountConfig.getGameId());
                mapData.put("deviceId", PZDevice.getDeviceInstallId(activity));
                mapData.put("clientUuid", currentUserInfo.getClientId());
                JSONObject requestData = buildSocialDataForRequest(socialType, socialUserInfo, mapData);
                Logger.i("PZAccount switchAccount requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountSwitchAccountUrl, requestData);
                Logger.i("PZAccount switchAccount response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 5,
                            responseData, listener);
                } else {
                    handleRelateSocialOperateFailed(activity, 5,
                            10000, "Switch account request, http connect error !",
                            socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Binds a social account to the current user. The null map makes the request take clientUuid
     * and sessionKey from currentUserInfo. Replies parse as type 6. An empty reply logs the
     * provider out and calls onBindFinish with 10000.
     */
    void bindAccountExecute(final Activity activity, final int socialType, final Object socialUserInfo,
                            final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mSocialUserInfo = socialUserInfo;
                mSocialType = socialType;
                JSONObject requestData = buildSocialDataForRequest(socialType, socialUserInfo, null);
                Logger.i("PZAccount bindAccount requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, requestData);
                Logger.i("PZAccount bindAccount response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 6, responseData, listener);
                } else {
                    handleRelateSocialOperateFailed(activity, 6,
                            10000, "Bind account request, http connect error !",
                            socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Same request shape as binding, but posted to the update-bind endpoint and parsed as type 7.
     * An empty reply goes through the bind (6) failure path, so the listener gets onBindFinish
     * with 10000.
     */
    void executeUpdateBind(final Activity activity, final int socialType, final Object socialUserInfo,
                            final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mSocialUserInfo = socialUserInfo;
                mSocialType = socialType;
                JSONObject requestData = buildSocialDataForRequest(socialType, socialUserInfo, null);
                Logger.i("PZAccount updateBind requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountUpdateBindUrl, requestData);
                Logger.i("PZAccount updateBind response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 7, responseData, listener);
                } else {
                    handleRelateSocialOperateFailed(activity, 6,
                            10000, "Update bind request, http connect error !",
                            socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Unbinds a social account, with the reply parsed as type 8. The failure path passes isLogout
     * false, so the provider session is kept when the call fails. A successful unbind logs the
     * Facebook helper out in handleOperateSuccess.
     */
    void unbindAccountExecute(final Activity activity, final int socialType, final Object socialUserInfo,
                              final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mSocialUserInfo = socialUserInfo;
                mSocialType = socialType;
                JSONObject requestData = buildSocialDataForRequest(socialType, socialUserInfo, null);
                Logger.i("PZAccount unbindAccount requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountUnbindUrl, requestData);
                Logger.i("PZAccount unbindAccount response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 8,
                            responseData, listener);
                } else {
                    handleRelateSocialOperateFailed(activity, 8,
                            10000, "Unbind account request, http connect error !",
                            socialUserInfo, false, socialType, listener);
                }
            }
        });
    }

    /**
     * Registers an email account with a verification code. The password is sent as Utils.md5 of
     * the input, and the address fills bindKey, bindInfo.id and bindInfo.email. Replies parse as
     * type 9. An empty reply calls onLoginFinish(-1) and there is no offline fallback.
     */
    void doEmailRegister(final Activity activity, final String email, final String password,final String code,
                         final AccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("bindType",102);//type为102表示邮箱注册
                    requestData.put("bindKey", email);//type为102表示邮箱地址
                    requestData.put("password", Utils.md5(password));
                    requestData.put("code", code);
                    requestData.put("gameId", mAccountConfig.getGameId());
                    requestData.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    requestData.put("payload", String.valueOf(102));
                    JSONObject bindInfo = new JSONObject();
                    bindInfo.put("email", email);
                    bindInfo.put("id",email);
                    bindInfo.put("name","");
                    bindInfo.put("avatar","");
                    requestData.put("bindInfo",bindInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount emailLogin requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_REGISTER_URL, requestData);
                Logger.i("PZAccount emailLogin response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 9, responseData, listener);
                } else {
                    if (listener != null) {
                        listener.onLoginFinish(-1, "null response!", null);
                    }
                }
            }
        });
    }

    /**
     * Email login with the same md5 password and bindInfo shape as registration. switchAccount
     * selects the reply type: 5 reports through onSwitchAccountFinish, otherwise 9 reports through
     * onLoginFinish. An empty reply falls back to handleOfflineLogin.
     */
    void doEmailLogin(final Activity activity, final String email, final String password, final boolean switchAccount,
                      final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestData.put("payload", String.valueOf(102));
                    requestData.put("bindType",102);//type为102表示邮箱注册
                    requestData.put("bindKey", email);//type为102表示邮箱地址
                    requestData.put("password", Utils.md5(password));
                    requestData.put("gameId", mAccountConfig.getGameId());
                    JSONObject bindInfo = new JSONObject();
                    bindInfo.put("email", email);
                    bindInfo.put("id",email);
                    bindInfo.put("name","");
                    bindInfo.put("avatar","");
                    requestData.put("bindInfo",bindInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount emailLogin requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_LOGIN_URL, requestData);
                Logger.i("PZAccount emailLogin response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    if (switchAccount) {
                        parseResponse(activity, 5,
                                responseData, listener);
                    } else {
                        parseResponse(activity, 9, responseData, listener);
                    }
                } else {
                    handleOfflineLogin(activity, listener);
                }
            }
        });
    }

    /**
     * Binds an email to the user passed as userInfo. userInfo must be a PZUserInfo, because its
     * session key becomes the accessToken. Replies parse as type 6. An empty reply calls
     * onBindFinish(-1) with that same user.
     */
    void bindEmailExecute(final Activity activity, final Object userInfo, final String email, final String password,
                          final String code, final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = buildEmailForRequest(userInfo, email, password, code);
                Logger.i("PZAccount bindAccount requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, requestData);
                Logger.i("PZAccount bindAccount response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    parseResponse(activity, 6, responseData, listener);
                } else {
                    listener.onBindFinish(-1, "Bind failed. ", (PZUserInfo) userInfo);
                }
            }
        });
    }

    /**
     * Routes a reply by its code. Code 0 goes to handleOperateSuccess with the data string, and
     * 20014 to a session-key reset and auto login. Code 20018 gives onBindFinish with the reply's
     * ids and the current social data, and any other code goes to handleOperateFailed. Afterwards
     * it traces the call cost and clears the shared trace fields.
     */
    private void parseResponse(final Activity activity, int requestType, String responseString,
                               AccountListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // optInt yields 0 when code is missing, so such a reply takes the success path.
            int code = jsonObject.optInt("code");
            String payload = jsonObject.optString("payload");
            // The payload chooses the preferences slot for the next save; an empty payload leaves
            // login_type as it was, normally 1.
            if (!TextUtils.isEmpty(payload)) {
                this.login_type = Integer.parseInt(payload);
            }
            if (jsonObject.has("env")) {
                this.env = jsonObject.optString("env");
            }
            if (code == 0) {
                String data = jsonObject.optString("data");
                handleOperateSuccess(activity, data, requestType, listener);
            } else if (code == 20014) {
                //自动登录失败，说明session_key过期或者无效
                PZUserInfo userInfo = readLocalUserInfo(activity);
                // The cached user is saved back with an empty session key before autoLogin is
                // called with the same listener. saveLocalUserInfo writes it under login_type,
                // which this reply's payload may just have set.
                userInfo.setSessionKey("");
                saveLocalUserInfo(activity, userInfo);
                AccountProcess.getInstance().autoLogin(activity, listener);
            } else if (code == 20018) {
                String data = jsonObject.optString("data");
                // A 20018 reply carries only fpid and clientUuid. The social data comes from this
                // request's own provider object, chosen by mSocialType, and the listener must be a
                // GlobalAccountListener.
                PZUserInfo userInfo = parseBindResponse(data);
                if (mSocialType == 10) {
                    userInfo.setFacebookSocialData(buildDataForSocialData(mSocialUserInfo,
                            10));
                } else if (mSocialType == 15) {
                    userInfo.setTwitterSocialData(buildDataForSocialData(mSocialUserInfo,
                            15));
                } else if (mSocialType == 13) {
                    userInfo.setGoogleSocialData(buildDataForSocialData(mSocialUserInfo,
                            13));
                }
                if (listener != null) {
                    ((GlobalAccountListener) listener).onBindFinish(code, PZMessage.getErrorMsg(activity, code),
                            userInfo);
                }
            } else {
                handleOperateFailed(activity, requestType, code, listener);
            }
            // Set after handling, so the trace below reports this reply's code and msg.
            this.ret_code = String.valueOf(code);
            this.msg = jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON is reported as code 20011 through the normal failure path,
            // and the exception text becomes the traced msg.
            this.msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
            handleOperateFailed(activity, requestType, 20011, listener);
        }
        // Traces the call with OkHttpUtils's static url, status and cost, then nulls status, cost,
        // ret_code and msg so the next trace cannot reuse them. For a body that failed to parse,
        // ret_code is null in the trace.
        PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg,
                OkHttpUtils.cost);
        OkHttpUtils.http_status = null;
        OkHttpUtils.cost = null;
        this.ret_code = null;
        this.msg = null;
    }

    /**
     * Builds currentUserInfo from the reply, reports success with a message for each type, and
     * records analytics. Types 3, 5 and 6 pass mSocialUserInfo so a Facebook token can be copied
     * into the stored user; other types pass null.
     */
    private void handleOperateSuccess(Activity activity, String data, int requestType, AccountListener listener) {
        if (requestType == 3
                || requestType == 5
                || requestType == 6) {
            currentUserInfo = parseResponseData(activity, data, mSocialUserInfo);
        } else {
            currentUserInfo = parseResponseData(activity, data, null);
        }
        // isNew comes from the reply's isNew flag and is false when the flag is missing, so only a
        // flagged new user is traced.
        if (currentUserInfo.isNew()) {
            Analyze.traceNewUser(activity);
        }
        // Types 4, 6, 7 and 8 cast to GlobalAccountListener, which matches the listener types
        // their request methods accept. Types 1, 2, 3, 5 and 9 call methods declared on
        // AccountListener itself.
        switch (requestType) {
            case 1:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login successful !"),
                            currentUserInfo);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Session Login successful !"),
                            currentUserInfo);
                }
                break;
            case 4:
                if (listener != null) {
                    ((GlobalAccountListener) listener).onResetFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Reset account successful !"),
                            currentUserInfo);
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Social Login successful !"),
                            currentUserInfo);
                }
                break;
            case 6:
                if (listener != null) {
                    ((GlobalAccountListener) listener).onBindFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Bind account successful !"),
                            currentUserInfo);
                }
                break;
            case 7:
                if (listener != null) {
                    ((GlobalAccountListener) listener).onBindFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Update bind successful !"),
                            currentUserInfo);
                }
                break;
            case 8:
                // A successful unbind logs the Facebook helper out, whatever social type was
                // unbound.
                PZFacebookHelper.getInstance().logout();
                if (listener != null) {
                    ((GlobalAccountListener) listener).onUnbindFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Unbind account successful !"),
                            currentUserInfo);
                }
                break;
            case 5:
                if (listener != null) {
                    listener.onSwitchAccountFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Switch account successful !"),
                            currentUserInfo);
                }
                break;
            case 9:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Email Login successful !"),
                            currentUserInfo);
                }
                break;
            default:
                break;
        }
        // Only results of types 1, 2, 3, 4, 5 and 9 count as a login in analytics; bind, update
        // bind and unbind do not.
        if (requestType == 1
                || requestType == 2
                || requestType == 3
                || requestType == 4
                || requestType == 5
                || requestType == 9) {
            Analyze.traceLogin(activity);
        }
    }

    /**
     * Reports a non-zero server code. Without a listener nothing happens, including the provider
     * logouts and offline fallback done by handleRelateSocialOperateFailed. Messages read "(env)
     * text", where the text is PZMessage.getErrorMsg for the code.
     */
    private void handleOperateFailed(Activity activity, int requestType, int code, AccountListener listener) {
        if (listener != null) {
            switch (requestType) {
                case 1:
                case 2:
                case 9:
                    listener.onLoginFinish(code,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity,
                                    code)), null);
                    break;
                // A rejected social login logs the provider out and then goes to
                // handleOfflineLogin. With offline mode on, the listener therefore gets code 20000
                // rather than the server code.
                case 3:
                    handleRelateSocialOperateFailed(activity, 3,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(
                                    activity, code)), mSocialUserInfo, true, mSocialType, listener);
                    break;
                case 4:
                    ((GlobalAccountListener) listener).onResetFinish(code,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity,
                                    code)), null);
                    break;
                case 5:
                    handleRelateSocialOperateFailed(activity, 5,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(
                                    activity, code)), mSocialUserInfo, true, mSocialType, listener);
                    break;
                case 6:
                // Update bind failures are reported as bind failures through onBindFinish.
                case 7:
                    handleRelateSocialOperateFailed(activity, 6,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(
                                    activity, code)), mSocialUserInfo, true, mSocialType, listener);
                    break;
                case 8:
                    // Code 20019 also logs the Facebook helper out. Other unbind failures keep
                    // provider sessions, since isLogout is false.
                    if (code == 20019) {
                        PZFacebookHelper.getInstance().logout();
                    }
                    handleRelateSocialOperateFailed(activity, 8, code,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env,
                                    PZMessage.getErrorMsg(activity, code)), mSocialUserInfo, false, mSocialType,
                            listener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns the data object of a successful reply into a PZUserInfo, saves it, sets the Firebase
     * user id and marks the login as online. Missing server fields default to empty strings or 0.
     * On a JSON error, the partly filled user is still saved and returned, and the flags are still
     * set.
     */
    private PZUserInfo parseResponseData(Context context, String data, Object socialUserInfo) {
        PZUserInfo localUserInfo = new PZUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(data);
            localUserInfo.setUserId(jsonObject.optString("fpid"));
            localUserInfo.setSessionKey(jsonObject.optString("sessionKey"));
            localUserInfo.setUserIdCreateTs(jsonObject.optLong("createTimeMs"));
            localUserInfo.setClientId(jsonObject.optString("clientUuid"));
            localUserInfo.setNew(jsonObject.optBoolean("isNew"));
            PZUserInfo.PZGameParams serverParams = new PZUserInfo.PZGameParams();
            serverParams.setHost(jsonObject.has("serverHost") ? jsonObject.optString("serverHost") : "");
            serverParams.setPort(jsonObject.has("serverPort") ? jsonObject.optString("serverPort") : "");
            serverParams.setStatus(jsonObject.has("serverStatus") ? jsonObject.optInt("serverStatus") : 0);
            localUserInfo.setGameParams(serverParams);
            PZUtils.setDeviceUuid(context, localUserInfo.getClientId());
            // Bound accounts are read only on API level 19 (KITKAT) and above; below that, the
            // user gets no social data from the reply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                JSONArray bindInfos = jsonObject.optJSONArray("bindInfos");
                if (bindInfos != null && bindInfos.length() > 0) {
                    for (int i = 0; i < bindInfos.length(); i++) {
                        // Each entry is reparsed from its text, so it works whether it is a nested
                        // object or a JSON string. bindInfo is read the same way, through
                        // optString.
                        JSONObject jsonInfo = new JSONObject(bindInfos.get(i).toString());
                        int bindType = Integer.parseInt(jsonInfo.optString("bindType"));
                        switch (bindType) {
                            case 10:
                                PZUserInfo.PZUserSocialData facebookData = new PZUserInfo.PZUserSocialData();
                                JSONObject fbJSONObject = new JSONObject(jsonInfo.optString("bindInfo"));
                                facebookData.setType(10);
                                facebookData.setId(fbJSONObject.optString("id"));
                                facebookData.setName(fbJSONObject.optString("name"));
                                facebookData.setEmail(fbJSONObject.optString("email"));
                                facebookData.setAvatar(fbJSONObject.optString("avatar"));
                                // Only the Facebook data gets a token, and only when the caller
                                // passed an FBUserInfo: types 3, 5 and 6 pass mSocialUserInfo and
                                // the rest pass null.
                                if (socialUserInfo instanceof PZFacebookHelper.FBUserInfo) {
                                    facebookData.setToken(((PZFacebookHelper.FBUserInfo) socialUserInfo).getToken());
                                }
                                localUserInfo.setFacebookSocialData(facebookData);
                                break;
                            case 15:
                                PZUserInfo.PZUserSocialData twitterData = new PZUserInfo.PZUserSocialData();
                                JSONObject twitterJSONObject = new JSONObject(jsonInfo.optString("bindInfo"));
                                twitterData.setType(15);
                                twitterData.setId(twitterJSONObject.optString("id"));
                                twitterData.setName(twitterJSONObject.optString("name"));
                                twitterData.setEmail(twitterJSONObject.optString("email"));
                                twitterData.setAvatar(twitterJSONObject.optString("avatar"));
                                localUserInfo.setTwitterSocialData(twitterData);
                                break;
                            case 13:
                                PZUserInfo.PZUserSocialData googleData = new PZUserInfo.PZUserSocialData();
                                JSONObject googleJSONObject = new JSONObject(jsonInfo.optString("bindInfo"));
                                googleData.setType(13);
                                googleData.setId(googleJSONObject.optString("id"));
                                googleData.setName(googleJSONObject.optString("name"));
                                googleData.setEmail(googleJSONObject.optString("email"));
                                googleData.setAvatar(googleJSONObject.optString("avatar"));
                                localUserInfo.setGoogleSocialData(googleData);
                                break;
                            case 102:
                                PZUserInfo.PZUserSocialData emailData = new PZUserInfo.PZUserSocialData();
                                JSONObject emailJSONObject = new JSONObject(jsonInfo.optString("bindInfo"));
                                emailData.setType(102);
                                emailData.setId(emailJSONObject.optString("id"));
                                emailData.setName(emailJSONObject.optString("name"));
                                emailData.setEmail(emailJSONObject.optString("email"));
                                emailData.setAvatar(emailJSONObject.optString("avatar"));
                                localUserInfo.setEmailSocialData(emailData);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    Logger.i("Current user not bound facebook !");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved under login_type, which saveLocalUserInfo then resets to 1.
        saveLocalUserInfo(context, localUserInfo);
        PZFirebaseHelper.getInstance(context).setUserId(localUserInfo.getUserId());
        isLogin = true;
        // Clearing this stops mOnNetStateChangeListener from rerunning login on the next
        // reconnect.
        isOfflineLogin = false;
        return localUserInfo;
    }

    /**
     * Reads only fpid and clientUuid for a 20018 reply. Unlike parseResponseData, it saves nothing
     * and leaves currentUserInfo and the login flags unchanged. Bad JSON gives an empty user.
     */
    private PZUserInfo parseBindResponse(String data) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(data);
            userInfo.setUserId(jsonObject.optString("fpid"));
            userInfo.setClientId(jsonObject.optString("clientUuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Never returns null. The empty user it creates is kept as currentUserInfo, so later readers
     * see that same object.
     */
    static PZUserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = new PZUserInfo();
        }
        return currentUserInfo;
    }

    /**
     * Returns the cached user of the current slot, or a new unsaved user that carries only the
     * device UUID. Unlike handleOfflineLogin, it stores nothing and sets no offline flags.
     */
    static PZUserInfo getOfflineUser(Context context) {
        PZUserInfo userInfo = readLocalUserInfo(context);
        if (userInfo == null) {
            userInfo = new PZUserInfo();
            userInfo.setClientId(PZUtils.getDeviceUUID(context));
        }
        return userInfo;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Common failure path for social requests. When isLogout is true, it logs out the provider
     * matching socialType. With a listener, it builds a user holding only the social data. Type 3
     * then ignores code, message and that user and calls handleOfflineLogin; types 5, 6 and 8 pass
     * them to the matching GlobalAccountListener callback. Callers map update bind (7) to 6.
     */
    private void handleRelateSocialOperateFailed(Activity activity, int requestType, int code, String message,
                                                 Object socialUserInfo, boolean isLogout,
                                                 int socialType, Object listener) {
        if (isLogout) {
            switch (socialType) {
                case 10:
                    PZFacebookHelper.getInstance().logout();
                    break;
                case 15:
                    PZTwitterHelper.getInstance().logout();
                    break;
                case 13:
                    PZGoogleHelper.getInstance().logout(activity);
                    break;
            }
        }
        if (listener != null) {
            PZUserInfo userInfo = new PZUserInfo();
            // socialUserInfo must match socialType for the cast inside buildDataForSocialData. An
            // unknown type gives empty social data, and none of the setters below receives it.
            PZUserInfo.PZUserSocialData userSocialData = buildDataForSocialData(socialUserInfo, socialType);
            switch (socialType) {
                case 10:
                    userInfo.setFacebookSocialData(userSocialData);
                    break;
                case 13:
                    userInfo.setGoogleSocialData(userSocialData);
                    break;
                case 15:
                    userInfo.setTwitterSocialData(userSocialData);
                    break;
                default:
                    break;
            }
            switch (requestType) {
                case 3:
                    handleOfflineLogin(activity, (AccountListener) listener);
                    break;
                case 5:
                    ((GlobalAccountListener) listener).onSwitchAccountFinish(code, message, userInfo);
                    break;
                case 6:
                    ((GlobalAccountListener) listener).onBindFinish(code, message, userInfo);
                    break;
                case 8:
                    ((GlobalAccountListener) listener).onUnbindFinish(code, message, userInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With offline mode enabled, it marks the login offline and remembers activity and listener
     * for the reconnect retry. It loads the cached user, or creates and saves one with the device
     * UUID, and reports code 20000 with it. Otherwise it reports 10000 with no user. It runs on
     * whichever thread calls it, the caller's or the executor's.
     */
    public void handleOfflineLogin(Activity activity, AccountListener listener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount login offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = listener;
            currentUserInfo = readLocalUserInfo(activity);
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(activity));
                // The new user is saved so getOfflineUser and later offline logins find the same
                // client id.
                saveLocalUserInfo(activity, currentUserInfo);
            }
            if (listener != null) {
                listener.onLoginFinish(20000, "Offline login successful !",
                        currentUserInfo);
            }
        } else {
            if (listener != null) {
                listener.onLoginFinish(10000,
                        "Account login request, http connect error !", null);
            }
        }
    }

    /**
     * Offline reset always starts a fresh user rather than reading the cache. Its only data is the
     * given clientUuid, or PZUtils.refreshDeviceUUID when that is empty. The user is saved under
     * login_type and reported with 20000; without offline mode, the listener gets 10000 and no
     * user.
     */
    private void handleOfflineReset(Activity activity, String clientUuid, GlobalAccountListener listener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount reset offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = listener;
            currentUserInfo = new PZUserInfo();
            if (TextUtils.isEmpty(clientUuid)) {
                currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(activity));
            } else {
                currentUserInfo.setClientId(clientUuid);
            }
            saveLocalUserInfo(activity, currentUserInfo);
            if (listener != null) {
                listener.onResetFinish(20000, "Offline reset account successful !",
                        currentUserInfo);
            }
        } else {
            if (listener != null) {
                listener.onResetFinish(10000,
                        "Account reset request, http connect error !", null);
            }
        }
    }

    /**
     * Static network callback. On reconnect, while isOfflineLogin is set, it reruns login through
     * AccountProcess with the remembered activity and listener. Only a parsed successful reply
     * clears the flag, so each reconnect before then retries again.
     */
    static PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener mOnNetStateChangeListener = new
            PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener() {
                @Override
                public void onNetDisconnected() {
                    Logger.i("Network disconnected !");
                }

                @Override
                public void onNetConnected(NetworkInfo networkInfo) {
                    Logger.i("Network connected !");
                    if (isOfflineLogin) {
                        AccountProcess.getInstance().handleLogin(offlineActivity,
                                0, offlineAccountListener);
                    }
                }
            };

    /**
     * Stored users live in SharedPreferences as Gson JSON, one per login type, and the int "type"
     * names the key of the current one. Example: after a save with type 10, "type" is 10 and the
     * user is read from key "10"; with nothing saved, it reads key "1". Returns null when the key
     * is empty or Gson fails.
     */
    public static PZUserInfo readLocalUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.dravorio.sdk.account",
                Context.MODE_PRIVATE);
        int login_type = prefs.getInt("type", 1);
        String infoJson = prefs.getString(String.valueOf(login_type), null);
        PZUserInfo userInfo = null;
        if (!TextUtils.isEmpty(infoJson)) {
            try {
                Gson gson = new Gson();
                userInfo = gson.fromJson(infoJson, PZUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Writes "type" and the Gson JSON under the same key, so readLocalUserInfo finds this user
     * next, while other keys keep their users. apply() writes to disk in the background. Resetting
     * login_type to 1 means a later save without a reply payload goes to key "1".
     */
    private void saveLocalUserInfo(Context context, PZUserInfo userInfo) {
        try {
            SharedPreferences prefs = context.getSharedPreferences
                    ("com.dravorio.sdk.account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("type", this.login_type);
            editor.putString(String.valueOf(this.login_type), new Gson().toJson(userInfo));
            editor.apply();
            this.login_type = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a social request. A map (login, switch) is copied over the base app data; null (bind,
     * update, unbind) takes clientUuid and sessionKey from currentUserInfo. socialType goes in as
     * both the string payload and the int bindType. socialUserInfo must be the provider class for
     * that type or the cast fails; other types send an empty bindInfo and no token.
     */
    private JSONObject buildSocialDataForRequest(int socialType, Object socialUserInfo, Map<String, String> mapData) {
        JSONObject requestData = PZAppData.toJSON();
        try {
            if (mapData != null) {
                // Map entries overwrite base keys of the same name, and deviceUuid, payload and
                // bindType, written after the map, overwrite map entries.
                Iterator<Map.Entry<String, String>> iterator = mapData.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    requestData.put(entry.getKey(), entry.getValue());
                }
            } else {
                requestData.put("clientUuid", currentUserInfo.getClientId());
                requestData.put("sessionKey", currentUserInfo.getSessionKey());
            }
            requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
            requestData.put("payload", String.valueOf(socialType));
            requestData.put("bindType", socialType);
            JSONObject bindInfo = new JSONObject();
            switch (socialType) {
                case 10:
                    // Facebook sends only accessToken; Twitter and Google also send tokenSecret,
                    // which toLogString masks.
                    PZFacebookHelper.FBUserInfo fbUserInfo = (PZFacebookHelper.FBUserInfo) socialUserInfo;
                    requestData.put("accessToken", fbUserInfo.getToken());
                    bindInfo.put("id", fbUserInfo.getId());
                    bindInfo.put("name", fbUserInfo.getName());
                    bindInfo.put("email", fbUserInfo.getEmail());
                    bindInfo.put("avatar", fbUserInfo.getAvatar());
                    break;
                case 15:
                    PZTwitterHelper.TwitterSocialUser twitterSocialUser =
                            (PZTwitterHelper.TwitterSocialUser) socialUserInfo;
                    requestData.put("accessToken", twitterSocialUser.accessToken);
                    requestData.put("tokenSecret", twitterSocialUser.tokenSecret);
                    bindInfo.put("id", twitterSocialUser.userId);
                    // Name falls back to fullName when username is empty, and avatar falls back to
                    // the avatar field when profilePictureUrl is empty. A user with an empty
                    // username is therefore sent under fullName.
                    bindInfo.put("name", TextUtils.isEmpty(twitterSocialUser.username) ?
                            twitterSocialUser.fullName : twitterSocialUser.username);
                    bindInfo.put("email", twitterSocialUser.email);
                    bindInfo.put("avatar", TextUtils.isEmpty(twitterSocialUser.profilePictureUrl) ?
                            twitterSocialUser.avatar : twitterSocialUser.profilePictureUrl);
                    break;
                case 13:
                    PZGoogleHelper.GoogleSocialUser googleSocialUser =
                            (PZGoogleHelper.GoogleSocialUser) socialUserInfo;
                    requestData.put("accessToken", googleSocialUser.accessToken);
                    requestData.put("tokenSecret", googleSocialUser.tokenSecret);
                    bindInfo.put("id", googleSocialUser.userId);
                    bindInfo.put("name", TextUtils.isEmpty(googleSocialUser.username) ?
                            googleSocialUser.fullName : googleSocialUser.username);
                    bindInfo.put("email", googleSocialUser.email);
                    bindInfo.put("avatar", TextUtils.isEmpty(googleSocialUser.profilePictureUrl) ?
                            googleSocialUser.avatar : googleSocialUser.profilePictureUrl);
                    break;
                default:
                    break;
            }
            requestData.put("bindInfo", bindInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    /**
     * Copies a provider user into PZUserSocialData for failure callbacks and 20018 replies. Unlike
     * the request builder, it has no fallbacks, so Twitter and Google name and avatar come from
     * username and profilePictureUrl even when these are empty. The object must match socialType;
     * an unknown type returns empty data.
     */
    private PZUserInfo.PZUserSocialData buildDataForSocialData(Object socialUserInfo, int socialType) {
        PZUserInfo.PZUserSocialData userSocialData = new PZUserInfo.PZUserSocialData();
        switch (socialType) {
            case 10:
                PZFacebookHelper.FBUserInfo fbUserInfo = (PZFacebookHelper.FBUserInfo) socialUserInfo;
                userSocialData.setId(fbUserInfo.getId());
                userSocialData.setName(fbUserInfo.getName());
                userSocialData.setEmail(fbUserInfo.getEmail());
                userSocialData.setAvatar(fbUserInfo.getAvatar());
                userSocialData.setToken(fbUserInfo.getToken());
                userSocialData.setType(10);
                break;
            case 15:
                PZTwitterHelper.TwitterSocialUser twitterSocialUser =
                        (PZTwitterHelper.TwitterSocialUser) socialUserInfo;
                userSocialData.setId(twitterSocialUser.userId);
                userSocialData.setName(twitterSocialUser.username);
                userSocialData.setEmail(twitterSocialUser.email);
                userSocialData.setAvatar(twitterSocialUser.profilePictureUrl);
                userSocialData.setToken(twitterSocialUser.accessToken);
                userSocialData.setType(socialType);
                break;
            case 13:
                PZGoogleHelper.GoogleSocialUser googleSocialUser =
                        (PZGoogleHelper.GoogleSocialUser) socialUserInfo;
                userSocialData.setId(googleSocialUser.userId);
                userSocialData.setName(googleSocialUser.username);
                userSocialData.setEmail(googleSocialUser.email);
                userSocialData.setAvatar(googleSocialUser.profilePictureUrl);
                userSocialData.setToken(googleSocialUser.accessToken);
                userSocialData.setType(socialType);
                break;
            default:
                break;
        }
        return userSocialData;
    }

    /**
     * Fetches paid orders for productType with currentUserInfo's session key. No network or no
     * reply gives 10000 without a trace. Code 0 gives the parsed orders, another code gives the
     * server msg, and bad JSON gives 20011. Parsed replies are traced and the shared trace fields
     * cleared, as in parseResponse.
     */
    void doQueryHistoryOrders(final Activity activity, final int productType, final OnHistoryOrdersListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            if (listener != null) {
                listener.onHistoryOrders(10000,
                        "Query history orders request, http connect error !", null);
            }
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestData = PZAppData.toJSON();
                try {
                    requestData.put("gameId", mAccountConfig.getGameId());
                    requestData.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestData.put("sessionKey", currentUserInfo.getSessionKey());
                    requestData.put("productType", productType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount query history orders requestJsonString=" + toLogString(requestData));
                String responseData = OkHttpUtils.syncPostRequest(Constants.historyPaidUrl, requestData);
                Logger.i("PZAccount query history orders response=" + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            String data = jsonObject.optString("data");
                            // orders is null when data has no payInfos array.
                            List<PZOrder> orders = parseHistoryOrdersResponse(data);
                            if (listener != null) {
                                listener.onHistoryOrders(0,
                                        "Query history orders successful !", orders);
                            }
                        } else {
                            if (listener != null) {
                                listener.onHistoryOrders(code, jsonObject.optString("msg"), null);
                            }
                        }
                        AccountRequest.this.ret_code = String.valueOf(code);
                        AccountRequest.this.msg = jsonObject.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AccountRequest.this.msg = "JSONException: Cause=" + e.getCause() + ", Message="
                                + e.getMessage();
                        if (listener != null) {
                            listener.onHistoryOrders(20011,
                                    "parse data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status,
                            AccountRequest.this.ret_code, AccountRequest.this.msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    AccountRequest.this.ret_code = null;
                    AccountRequest.this.msg = null;
                } else {
                    if (listener != null) {
                        listener.onHistoryOrders(10000,
                                "Query history orders request, http connect error !", null);
                    }
                }
            }
        });
    }

    /**
     * Maps each object in data.payInfos to a PZOrder and skips entries that are not objects.
     * Returns null when payInfos is missing or not an array, and an empty list for an empty array.
     * Any exception stops the loop and returns the orders read so far, or null if data itself
     * fails to parse.
     */
    private List<PZOrder> parseHistoryOrdersResponse(String data) {
        List<PZOrder> orders = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("payInfos")) {
                JSONArray jsonArray = jsonObject.optJSONArray("payInfos");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    orders = new ArrayList<>(length);
                    JSONObject orderObject;
                    for (int i = 0; i < length; i++) {
                        orderObject = jsonArray.optJSONObject(i);
                        if (orderObject != null) {
                            PZOrder order = new PZOrder();
                            order.setOrderId(orderObject.optString("order_id"));
                            order.setProductId(orderObject.optString("product_id"));
                            order.setTransactionId(orderObject.optString("transaction_id"));
                            order.setPayload(orderObject.optString("payload"));
                            // amount arrives as text and is parsed as a float: "4.99" becomes
                            // 4.99f. A missing amount reads as "", which throws and ends the loop.
                            order.setAmount(Float.parseFloat(orderObject.optString("amount")));
                            order.setCurrency(orderObject.optString("currency"));
                            orders.add(order);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * Builds the email-bind request. clientUuid and sessionKey come from currentUserInfo, while
     * accessToken is the session key of the passed userInfo, which must be a PZUserInfo. The
     * password is md5-hashed, msgType comes from SMSType.BIND_EMAIL, and the address fills
     * bindInfo.id and email, with an empty name and avatar.
     */
    private JSONObject buildEmailForRequest(Object userInfo, String email, String password, String code) {
        JSONObject requestData = PZAppData.toJSON();
        try {
            requestData.put("clientUuid", currentUserInfo.getClientId());
            requestData.put("sessionKey", currentUserInfo.getSessionKey());
            requestData.put("deviceUuid", PZDevice.getUniquePseudoID());
            requestData.put("payload", String.valueOf(102));
            requestData.put("bindType", 102);
            requestData.put("msgType", SMSType.BIND_EMAIL.getType());
            requestData.put("code", code);
            requestData.put("password", Utils.md5(password));
            requestData.put("accessToken", ((PZUserInfo) userInfo).getSessionKey());
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("id", email);
            bindInfo.put("name", "");
            bindInfo.put("email", email);
            bindInfo.put("avatar", "");
            requestData.put("bindInfo", bindInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }
}
