/*
 * Exposes Facebook login, sharing, friends, game requests and app events to the platform through
 * one eager singleton. init stores the activity, initializes FBUser and registers this helper with
 * BaseAppLifecycle, so the game activity's results are forwarded to FBUser until the activity is
 * destroyed. The sharing, friend and request calls delegate straight to FBShare, FBUser or
 * FBGameRequest. Login turns the Facebook profile into an FBUserInfo for the account flow.
 */
package com.dravorio.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.account.AccountProcess;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.facebook.inner.FBGameRequest;
import com.dravorio.sdk.facebook.inner.FBShare;
import com.dravorio.sdk.facebook.inner.FBUser;

import org.json.JSONObject;

import java.util.List;

/**
 * Facebook for the platform: login, share, friends and game requests over the facebook.inner
 * classes. Registered with the activity lifecycle so activity results reach the SDK.
 */
public class PZFacebookHelper extends ActivityLifecycleAdapter {
    private static final PZFacebookHelper INSTANCE = new PZFacebookHelper();

    public static PZFacebookHelper getInstance() {
        return INSTANCE;
    }

    private PZFacebookHelper() {
    }

    /**
     * Call this before traceEvent, which logs through mActivity. Calling init again keeps a single
     * registration, because BaseAppLifecycle replaces an adapter of the same class.
     */
    public void init(Activity activity, boolean isNeedFriends) {
        mActivity = activity;
        FBUser.getInstance().initialize(activity, isNeedFriends);
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    /** Signs in and hands an FBUserInfo to the callback. */
    public void login(Activity activity, boolean isForceReLogin, final AccountProcess.SocialLoginCallback callback) {
        FBUser.getInstance().login(activity, isForceReLogin, new FBUser.ProfileCallback() {
            @Override
            public void onProfile(int code, String message, JSONObject profile, String avatar, String token) {
                // A null profile yields a null FBUserInfo along with the code and message. Missing
                // profile fields come through as empty strings from optString, while avatar and
                // token come from the callback's own arguments.
                callback.onSocialLogin(code, message, profile == null ? null : new FBUserInfo(profile.optString("id"),
                        profile.optString("name"), profile.optString("email"), avatar, token));
            }
        });
    }

    /**
     * Judged from the SDK's current token alone: connected means a token exists and has not
     * expired. FBUser is not consulted.
     */
    public boolean isConnected() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void shareLink(Activity activity, String linkUrl, String quote, ShareLinkListener listener) {
        FBShare.getInstance().shareLink(activity, linkUrl, quote, listener);
    }

    public void sharePhoto(Activity activity, byte[] imageBytes, int length, String imageUrl, String caption,
                           SharePhotoListener listener) {
        FBShare.getInstance().sharePhoto(activity, imageBytes, length, imageUrl, caption, listener);
    }

    public void setAvatarSize(int width, int height) {
        FBUser.getInstance().setAvatarSize(width, height);
    }

    public void findFriends(Activity activity, FriendListener listener) {
        FBUser.getInstance().findFriends(activity, listener);
    }

    public void gameInvite(Activity activity, String title, String message, GameRequestListener listener) {
        FBGameRequest.getInstance().invite(activity, title, message, listener);
    }

    public void gameRequest(Activity activity, String title, String message, String data, List<String> recipients,
                            int filterType, GameRequestListener listener) {
        FBGameRequest.getInstance().request(activity, title, message, data, recipients, filterType, listener);
    }

    public void traceEvent(String eventName, Bundle params) {
        // Builds a new logger for each event, on the last activity seen by init or the lifecycle
        // calls.
        AppEventsLogger.newLogger(mActivity).logEvent(eventName, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code; FBUser decides which results are
        // its own.
        FBUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Removing itself during the lifecycle walk works because BaseAppLifecycle iterates a copy
        // of its list. After this, results stop reaching FBUser until init runs again.
        BaseAppLifecycle.removeActivityLifecycle(this);
    }

    /** The signed-in Facebook user as the account server is told of it. */
    public static class FBUserInfo {
        /**
         * The fields are final and set only by the constructor, so an FBUserInfo never changes
         * after login builds it.
         */
        private final String id;
        private final String name;
        private final String email;
        private final String avatar;
        private final String token;

        public FBUserInfo(String id, String name, String email, String avatar, String token) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.avatar = avatar;
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getToken() {
            return token;
        }
    }
}
