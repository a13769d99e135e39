/*
 * Singleton account facade. init must run first, because it creates the AccountRequest and the
 * wrapped global listener that every request method uses. Social operations first sign in through
 * AccountProcess.socialLogin, then send the helper's user object to the matching AccountRequest
 * call. A failed sign-in is reported straight to the listener with its code. Every answer passes
 * through UserListener, which stores the user of a successful login, reset or switch in PZAppData
 * before handing the answer on.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;

/**
 * Account entry point of the platform: login, reset, switch, bind and the current user. Answers
 * go to the listener given to init (login(int) takes its own); a successful login, reset or switch
 * also updates PZAppData.
 */
public class PZAccount {
    private static final PZAccount INSTANCE = new PZAccount();
    /**
     * Returned as is by getSdkVersion.
     */
    private static final String SDK_VERSION = "2.0.10";

    /**
     * Package-visible, so other classes of the account package can read the config given to init.
     */
    AccountConfig mConfig;
    private AccountRequest mRequest;
    /**
     * Receives answers of device login, reset, switch, bind and unbind; login(Activity, int,
     * AccountListener) wraps its own listener instead.
     */
    private GlobalAccountListener mListener;

    private PZAccount() {
    }

    public static PZAccount getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again replaces the request and listener. The network receiver is registered
     * with the application context, so it is not tied to this activity.
     */
    public void init(Activity activity, AccountConfig config, GlobalAccountListener listener) {
        mConfig = config;
        mRequest = new AccountRequest(config);
        mListener = new UserListener(listener);
        PZNetUtils.NetWorkChangeReceiver.registerReceiver(activity.getApplicationContext(),
                AccountRequest.mOnNetStateChangeListener);
        PZFacebookHelper.getInstance().init(activity, config.isNeedFriends());
        // Twitter is set up only when the SDK reports it supported, while Facebook is always
        // initialized.
        if (PZUtils.isTwitterSupported()) {
            PZTwitterHelper.getInstance().init(activity);
        }
    }

    AccountRequest request() {
        return mRequest;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * A type of 0 takes the automatic login: the saved session key if present, else a device
     * login.
     */
    public void login(Activity activity, int type, AccountListener listener) {
        AccountProcess.getInstance().handleLogin(activity, type, new UserListener(listener));
    }

    public void login(Activity activity, String deviceId) {
        mRequest.doLogin(activity, deviceId, mListener);
    }

    public void resetAccount(Activity activity) {
        mRequest.resetAccountExecute(activity, null, mListener);
    }

    public void resetAccount(Activity activity, String clientId) {
        mRequest.resetAccountExecute(activity, clientId, mListener);
    }

    /**
     * An unsupported type fails in socialLogin with code 20001 and reaches onSwitchAccountFinish
     * with a null user.
     */
    public void switchAccount(final Activity activity, final int type, boolean forceReLogin) {
        AccountProcess.getInstance().socialLogin(activity, type, forceReLogin,
                new AccountProcess.SocialLoginCallback() {
                    @Override
                    public void onSocialLogin(int code, String message, Object socialUser) {
                        if (code == 0) {
                            mRequest.switchAccountExecute(activity, type, socialUser, mListener);
                        } else {
                            mListener.onSwitchAccountFinish(code, message, null);
                        }
                    }
                });
    }

    public void bindAccount(Activity activity, int type, boolean forceReLogin) {
        bind(activity, type, forceReLogin, false);
    }

    /** Binds the social account signed in anew in place of the bound one of that type. */
    public void updateBind(Activity activity, int type) {
        // forceReLogin is always true here, so the social SDK asks for an account again instead of
        // reusing the signed-in one.
        bind(activity, type, true, true);
    }

    /**
     * Both bind and update-bind report through onBindFinish, including a failed sign-in.
     */
    private void bind(final Activity activity, final int type, boolean forceReLogin, final boolean update) {
        AccountProcess.getInstance().socialLogin(activity, type, forceReLogin,
                new AccountProcess.SocialLoginCallback() {
                    @Override
                    public void onSocialLogin(int code, String message, Object socialUser) {
                        if (code != 0) {
                            mListener.onBindFinish(code, message, null);
                        } else if (update) {
                            mRequest.executeUpdateBind(activity, type, socialUser, mListener);
                        } else {
                            mRequest.bindAccountExecute(activity, type, socialUser, mListener);
                        }
                    }
                });
    }

    /** Unbinds the social account of that type bound to the current user. */
    public void unbindAccount(Activity activity, int type) {
        // With no stored data for the type, an empty PZUserSocialData is used, so the social user
        // below is built with unset fields.
        PZUserInfo.PZUserSocialData data = socialData(getCurrentUserInfo(), type);
        if (data == null) {
            data = new PZUserInfo.PZUserSocialData();
        }
        Object socialUser = null;
        // Rebuilds the helper's user object from the stored id, name, email, avatar and token,
        // since no fresh sign-in happens for unbinding.
        switch (type) {
            case 10:
                socialUser = new PZFacebookHelper.FBUserInfo(data.getId(), data.getName(), data.getEmail(),
                        data.getAvatar(), data.getToken());
                break;
            case 13:
                PZGoogleHelper.GoogleSocialUser googleUser = new PZGoogleHelper.GoogleSocialUser();
                googleUser.userId = data.getId();
                googleUser.username = data.getName();
                googleUser.email = data.getEmail();
                googleUser.profilePictureUrl = data.getAvatar();
                googleUser.accessToken = data.getToken();
                socialUser = googleUser;
                break;
            case 15:
                PZTwitterHelper.TwitterSocialUser twitterUser = new PZTwitterHelper.TwitterSocialUser();
                twitterUser.userId = data.getId();
                twitterUser.username = data.getName();
                twitterUser.email = data.getEmail();
                twitterUser.profilePictureUrl = data.getAvatar();
                twitterUser.accessToken = data.getToken();
                socialUser = twitterUser;
                break;
            // For other types, including 102 (email), socialUser stays null and is still sent to
            // the request.
            default:
                break;
        }
        mRequest.unbindAccountExecute(activity, type, socialUser, mListener);
    }

    public boolean isBound(int type) {
        return socialData(getCurrentUserInfo(), type) != null;
    }

    /**
     * Maps a social type to its data on the user: 10 Facebook, 13 Google, 15 Twitter, 102 email.
     * Any other type gives null, so isBound answers false for it.
     */
    private static PZUserInfo.PZUserSocialData socialData(PZUserInfo userInfo, int type) {
        switch (type) {
            case 10:
                return userInfo.getFacebookSocialData();
            case 13:
                return userInfo.getGoogleSocialData();
            case 15:
                return userInfo.getTwitterSocialData();
            case 102:
                return userInfo.getEmailSocialData();
            default:
                return null;
        }
    }

    /**
     * Reads only what AccountRequest holds for the context, so it works before init.
     */
    public PZUserInfo getOfflineUser(Context context) {
        return AccountRequest.getOfflineUser(context);
    }

    public PZUserInfo getCurrentUserInfo() {
        return AccountRequest.getCurrentUserInfo();
    }

    public void historyOrders(Activity activity, int productType, OnHistoryOrdersListener listener) {
        mRequest.doQueryHistoryOrders(activity, productType, listener);
    }

    /** Passes every answer on; the user of a successful login, reset or switch goes to PZAppData. */
    private static class UserListener implements GlobalAccountListener {
        private final AccountListener listener;

        UserListener(AccountListener listener) {
            this.listener = listener;
        }

        /**
         * Requires both a 0 code and a non-null user, so a failure or an empty success leaves
         * PZAppData unchanged.
         */
        private static void keep(int code, PZUserInfo userInfo) {
            if (code == 0 && userInfo != null) {
                PZAppData.setUserInfo(userInfo);
            }
        }

        @Override
        public void onLoginFinish(int code, String message, PZUserInfo userInfo) {
            keep(code, userInfo);
            if (listener != null) {
                listener.onLoginFinish(code, message, userInfo);
            }
        }

        @Override
        public void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo) {
            keep(code, userInfo);
            if (listener != null) {
                listener.onSwitchAccountFinish(code, message, userInfo);
            }
        }

        /**
         * A plain AccountListener, as passed to login(Activity, int, AccountListener), receives no
         * reset, bind or unbind answers. The successful reset user is still stored, though.
         */
        @Override
        public void onResetFinish(int code, String message, PZUserInfo userInfo) {
            keep(code, userInfo);
            if (listener instanceof GlobalAccountListener) {
                ((GlobalAccountListener) listener).onResetFinish(code, message, userInfo);
            }
        }

        /**
         * Bind and unbind answers are only passed on; they do not update PZAppData.
         */
        @Override
        public void onBindFinish(int code, String message, PZUserInfo userInfo) {
            if (listener instanceof GlobalAccountListener) {
                ((GlobalAccountListener) listener).onBindFinish(code, message, userInfo);
            }
        }

        @Override
        public void onUnbindFinish(int code, String message, PZUserInfo userInfo) {
            if (listener instanceof GlobalAccountListener) {
                ((GlobalAccountListener) listener).onUnbindFinish(code, message, userInfo);
            }
        }
    }
}
