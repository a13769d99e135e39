// Stand-in for the Facebook SDK's LoginManager: the device's Facebook account (signedInUserId, one
// of the stand-in's users; tests may change it) grants the asked permissions at once. A new sign-in
// of the same user keeps the permissions granted before.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    public static volatile String signedInUserId = "10150001";

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior;
    private DefaultAudience defaultAudience;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    /**
     * The manager is ignored, so null passes; the SDK throws unless it came from
     * CallbackManager.Factory.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Grants every asked permission and answers before returning; the SDK shows a login screen and
     * answers later through the CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && old.getUserId().equals(signedInUserId)) {
            granted.addAll(old.getPermissions());
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), signedInUserId, granted,
                System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
