/*
 * Shared base for Facebook login, used by the share and game-request singletons. initialize
 * creates one CallbackManager and records the current token. acquireValidAccessToken either
 * reports a token it already holds or starts a Facebook login, and every outcome reaches the
 * subclass through handleLoginFinish with a numeric code. The callback manager, the token and the
 * initialized flag are static, so all subclass instances share them, and initialize must run
 * before any login or dialog registers a callback. The host activity must pass its results to
 * onActivityResult so the callback manager can deliver them.
 */
package com.dravorio.sdk.facebook.inner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facebook 基类.
 */
public abstract class FBBase {
    protected static final String TAG = "pz_facebook";
    // token 监听器
    private AccessTokenTracker mAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            mAccessToken = currentAccessToken;
        }
    };
    /**
     * Static, so one successful initialize through any subclass marks every subclass as
     * initialized; release does not clear it.
     */
    static boolean initialized = false;
    /**
     * Created once in initialize; LoginManager and each dialog register their callbacks on it, and
     * onActivityResult feeds activity results into it.
     */
    static CallbackManager mCallbackManager = null;
    static AccessToken mAccessToken = null;
    /**
     * Per instance and overwritten by each initialize call; FBShare passes its own value back in
     * when it initializes itself.
     */
    boolean isNeedFriendsPermissions = false;
    /**
     * Static, so a size set through one subclass applies to all of them; defaults to 50 by 50.
     */
    static int avatarWidth = 50;
    static int avatarHeight = 50;

    public void setAvatarSize(int width, int height) {
        avatarWidth = width;
        avatarHeight = height;
    }

    /**
     * 同步初始化
     *
     * @param activity             上下文
     * @param isNeedFriendsPermissions true:获取好友列表
     */

    public synchronized void initialize(Context activity, boolean isNeedFriendsPermissions) {
        // Runs on every call, so the key hash is logged even when the SDK is already initialized.
        this.facebookHashKey(activity);
        this.isNeedFriendsPermissions = isNeedFriendsPermissions;

        if (!this.initialized) {
            Log.d(TAG, "Execute init method. isNeedFriends=" + isNeedFriendsPermissions);

            if (!this.mAccessTokenTracker.isTracking()) {
                this.mAccessTokenTracker.startTracking();
            }
            mCallbackManager = CallbackManager.Factory.create();
            // Picks up a token the SDK kept from an earlier session, so callers that check
            // mAccessToken can skip the login.
            mAccessToken = AccessToken.getCurrentAccessToken();
            this.initialized = true;
        } else {
            Log.w(TAG, "Facebook SDK already initialized. isNeedFriends=" + isNeedFriendsPermissions);
        }
    }

    /**
     * 获取有效的 token
     *
     * @param activity             activity
     * @param isNeedFriendsPermissions true:获取好友列表
     * @param isForceReLogin       true:是否强制重新登录
     */

    void acquireValidAccessToken(final Activity activity, boolean isNeedFriendsPermissions, final boolean isForceReLogin) {
        if (!this.initialized) {
            Log.d(TAG, "Call initialization first, then perform the operation.");
            // 41004 is the documented not-initialized code, and no token is passed.
            this.handleLoginFinish(41004, "Facebook: missing init SDK", null);
            return;
        }
        // 1.获取当前 token 是否有效
        mAccessToken = AccessToken.getCurrentAccessToken();

        // 2.未授权或强制重新登录
        if (mAccessToken == null || isForceReLogin) {
            Log.d(TAG, "mAccessToken is null or force reLogin, execute logInWithReadPermissions method.");
            Log.d(TAG, "mActivity=" + activity);

            LoginManager loginManager = LoginManager.getInstance();
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

            // The login result comes back through onActivityResult, then mCallbackManager, then
            // mFacebookCallback, which stores the token and calls handleLoginFinish.
            loginManager.registerCallback(this.mCallbackManager, this.mFacebookCallback);

            // With friends, only user_friends is requested and the audience is FRIENDS; otherwise
            // the three profile permissions are requested with audience ONLY_ME.
            if (isNeedFriendsPermissions) {
                loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
                loginManager.logInWithReadPermissions(activity,
                        Collections.singletonList("user_friends"));
            } else {
                List<String> permissions = new ArrayList<>();
                permissions.add("public_profile");
                permissions.add("gaming_profile");
                permissions.add("gaming_user_picture");
                loginManager.setDefaultAudience(DefaultAudience.ONLY_ME);
                loginManager.logInWithReadPermissions(activity, permissions);
            }
            return;
        }
        // 3.已授权
        Log.d(TAG, "Current mAccessToken=" + mAccessToken + ", permissions=" + mAccessToken.getPermissions());
        // Example: friends are needed and the token lacks user_friends, so the call repeats with
        // force set to true; that call takes the login branch and returns, so it recurses only
        // once.
        if (isNeedFriendsPermissions && !mAccessToken.getPermissions().contains("user_friends")) {
            // 重新授权
            this.acquireValidAccessToken(activity, true, true);
        } else {
            this.handleLoginFinish(0, "Facebook login successful !", mAccessToken);
        }
    }

    /**
     * activity result.
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initialize there is no manager and results are dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登出
     */
    public synchronized void release() {
        if (this.mAccessTokenTracker != null) {
            this.mAccessTokenTracker.stopTracking();
        }
        LoginManager.getInstance().logOut();
    }

    @SuppressLint("PackageManagerGetSignatures")
    private void facebookHashKey(Context activity) {
        try {
            String keyHashPrefix = "KeyHash: ";
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest for each signature keeps each logged hash to one certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, keyHashPrefix + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Log.w(TAG, "Acquire facebook hash key failed !");
        }
    }

    /**
     * 最终回调.
     *
     * @param code    code:
     *                <ul>
     *                <li>成功:0</li>
     *                <li>取消:41002</li>
     *                <li>失败:41001</li>
     *                <li>未初始化:41004</li>
     *                </ul>
     * @param message 错误信息
     * @param accessToken token
     */
    protected abstract void handleLoginFinish(int code, String message, AccessToken accessToken);

    /**
     * 回调
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The new token goes into the shared static before it is reported, so later checks
            // such as checkEnvironment see it.
            mAccessToken = loginResult.getAccessToken();
            Log.d(TAG, "facebook login success.");
            handleLoginFinish(0, "Facebook login successful !", mAccessToken);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook login cancel.");
            handleLoginFinish(41002, "Facebook login cancel.", null);
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "Facebook login error. error=" + error);
            // getCause may be null, in which case the message ends in "cause=null".
            handleLoginFinish(41001, "Facebook login failed. cause=" + error.getCause(), null);
        }
    };
}
