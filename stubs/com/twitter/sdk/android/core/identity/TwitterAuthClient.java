// Stand-in for Twitter Kit's TwitterAuthClient: the device's Twitter account (the fields below;
// tests may change them) authorizes the app at once; the new session becomes the active one.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    public static volatile long deviceUserId = 1467093218402L;
    public static volatile String deviceUserName = "noa_fielding";
    public static volatile String deviceUserEmail = "noa.fielding@example.com";

    /**
     * Succeeds at once with random tokens, whereas Twitter Kit opens an authorization screen
     * first.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = new TwitterSession(new TwitterAuthToken(UUID.randomUUID().toString(),
                UUID.randomUUID().toString()), deviceUserId, deviceUserName);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        // Only the device user gets an e-mail, and no server call is made.
        if (session.getUserId() == deviceUserId && !TextUtils.isEmpty(deviceUserEmail)) {
            callback.success(new Result<>(deviceUserEmail));
        } else {
            callback.failure(new TwitterException("Your application may not have access to email addresses"));
        }
    }
}
