package com.dravorio.sdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.PZMessage;

/**
 * Login steps: the automatic login (saved session key, else device login) and the social logins,
 * which sign in with the social SDK before the account server.
 */
public class AccountProcess {
    private static final AccountProcess INSTANCE = new AccountProcess();

    /** What a social SDK sign-in hands back: the helper's user object on code 0. */
    public interface SocialLoginCallback {
        void onSocialLogin(int code, String message, Object socialUser);
    }

    private AccountProcess() {
    }

    public static AccountProcess getInstance() {
        return INSTANCE;
    }

    /** type 0: automatic login; 10, 13, 15: Facebook, Google, Twitter login. */
    public void handleLogin(final Activity activity, final int type, final AccountListener listener) {
        if (type == 0) {
            autoLogin(activity, listener);
            return;
        }
        socialLogin(activity, type, false, new SocialLoginCallback() {
            @Override
            public void onSocialLogin(int code, String message, Object socialUser) {
                if (code == 0) {
                    PZAccount.getInstance().request().socialLoginExecute(activity, type, socialUser, listener);
                } else if (listener != null) {
                    listener.onLoginFinish(code, message, null);
                }
            }
        });
    }

    public void autoLogin(Activity activity, AccountListener listener) {
        PZUserInfo saved = AccountRequest.readLocalUserInfo(activity);
        if (saved != null && !TextUtils.isEmpty(saved.getSessionKey())) {
            PZAccount.getInstance().request().doSessionKeyLogin(activity, saved.getSessionKey(),
                    saved.getUserId(), listener);
        } else {
            PZAccount.getInstance().request().doLogin(activity, null, listener);
        }
    }

    /** Signs in with the SDK of the social type; forceReLogin asks for the account again. */
    void socialLogin(Activity activity, int type, boolean forceReLogin, SocialLoginCallback callback) {
        switch (type) {
            case 10:
                PZFacebookHelper.getInstance().login(activity, forceReLogin, callback);
                break;
            case 13:
                PZGoogleHelper.getInstance().login(activity, forceReLogin, callback);
                break;
            case 15:
                PZTwitterHelper.getInstance().login(activity, forceReLogin, callback);
                break;
            default:
                callback.onSocialLogin(20001, PZMessage.getErrorMsg(activity, 20001), null);
                break;
        }
    }
}
