package com.dravorio.sdk.twitter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.account.AccountProcess;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Twitter for the platform: login and sharing through the tweet composer.
 */
public class PZTwitterHelper {
    private static final PZTwitterHelper INSTANCE = new PZTwitterHelper();
    private final TwitterAuthClient mAuthClient = new TwitterAuthClient();

    public static PZTwitterHelper getInstance() {
        return INSTANCE;
    }

    private PZTwitterHelper() {
    }

    public void init(Context context) {
        Twitter.initialize(context);
    }

    /** Signs in (anew when forceReLogin) and hands a TwitterSocialUser to the callback. */
    public void login(Activity activity, boolean forceReLogin, final AccountProcess.SocialLoginCallback callback) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null && !forceReLogin) {
            withEmail(session, callback);
            return;
        }
        mAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                withEmail(result.data, callback);
            }

            @Override
            public void failure(TwitterException exception) {
                callback.onSocialLogin(41001, "Twitter login failed. cause=" + exception.getMessage(), null);
            }
        });
    }

    /** The e-mail is optional: the user is handed on without it when Twitter refuses it. */
    private void withEmail(final TwitterSession session, final AccountProcess.SocialLoginCallback callback) {
        final TwitterSocialUser user = new TwitterSocialUser();
        user.userId = String.valueOf(session.getUserId());
        user.username = session.getUserName();
        user.accessToken = session.getAuthToken().token;
        user.tokenSecret = session.getAuthToken().secret;
        mAuthClient.requestEmail(session, new Callback<String>() {
            @Override
            public void success(Result<String> result) {
                user.email = result.data;
                callback.onSocialLogin(0, "Twitter login successful !", user);
            }

            @Override
            public void failure(TwitterException exception) {
                callback.onSocialLogin(0, "Twitter login successful !", user);
            }
        });
    }

    public boolean isConnected() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
    }

    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public void shareLink(Activity activity, String text, String linkUrl, ShareLinkListener listener) {
        try {
            new TweetComposer.Builder(activity).text(text).url(new URL(linkUrl)).show();
        } catch (MalformedURLException e) {
            if (listener != null) {
                listener.shareLinkCallback(41003, "Params is not valid");
            }
            return;
        }
        if (listener != null) {
            listener.shareLinkCallback(0, "Share link by twitter success");
        }
    }

    public void sharePhotoByTwitter(Activity activity, Uri imageUri, String text, String tags,
                                    SharePhotoListener listener) {
        String content = TextUtils.isEmpty(tags) ? text : text + " " + tags;
        new TweetComposer.Builder(activity).text(content).image(imageUri).show();
        if (listener != null) {
            listener.sharePhotoCallback(0, "Share photo by twitter success");
        }
    }

    /** The signed-in Twitter user as the account server is told of it. */
    public static class TwitterSocialUser {
        public String accessToken;
        public String tokenSecret;
        public String userId;
        public String username;
        public String fullName;
        public String email;
        public String profilePictureUrl;
        public String avatar;
    }
}
