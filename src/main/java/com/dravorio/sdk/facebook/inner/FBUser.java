/*
 * Logs the user in to Facebook and lists the user's friends who play the game, both through one
 * singleton. Each public call stores a TokenAction in mPending and then asks the base class for a
 * valid access token. handleLoginFinish, the base-class hook overridden here, passes the token
 * step's result to the stored action. The action either reports the token step's failure code or
 * sends an asynchronous Graph request with the token and turns its answer into a callback. Avatar
 * URLs for the user and friends are built from their Graph ids at the width and height kept by the
 * base class.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.PZFriend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in Facebook user: login with the user's profile, and the friends who play the game.
 */
public class FBUser extends FBBase {
    private static volatile FBUser _instance;

    /** The profile (id, name, email) and token of the signed-in user, on code 0. */
    public interface ProfileCallback {
        /**
         * On failure, code is nonzero and profile, avatar and token are null. The code is either
         * the token step's own code or 41001 when the profile request returns no object.
         */
        void onProfile(int code, String message, JSONObject profile, String avatar, String token);
    }

    /**
     * The work to do once the token step reports; only code 0 means token can be used.
     */
    private interface TokenAction {
        void run(int code, String message, AccessToken token);
    }

    /**
     * Holds one request at a time: a second login or findFriends before the first reports replaces
     * it, and handleLoginFinish clears it.
     */
    private TokenAction mPending;

    private FBUser() {
    }

    public static FBUser getInstance() {
        // The unlocked read skips the lock once the instance exists. The locked read stops two
        // threads that both saw null from making two instances. volatile makes the published
        // instance fully visible to other threads.
        if (_instance == null) {
            synchronized (FBUser.class) {
                if (_instance == null) {
                    _instance = new FBUser();
                }
            }
        }
        return _instance;
    }

    public void login(Activity activity, boolean isForceReLogin, final ProfileCallback callback) {
        mPending = new TokenAction() {
            @Override
            public void run(int code, String message, final AccessToken token) {
                if (code != 0) {
                    callback.onProfile(code, message, null, null, null);
                    return;
                }
                GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null) {
                            callback.onProfile(41001, "Facebook profile failed. " + response, null, null, null);
                        } else {
                            callback.onProfile(0, "Facebook login successful !", object,
                                    avatar(object.optString("id")), token.getToken());
                        }
                    }
                }).executeAsync();
            }
        };
        acquireValidAccessToken(activity, false, isForceReLogin);
    }

    /** The user's friends in the game, avatars in the size set by setAvatarSize. */
    public void findFriends(Activity activity, final FriendListener listener) {
        mPending = new TokenAction() {
            @Override
            public void run(int code, String message, AccessToken token) {
                if (code != 0) {
                    listener.onFriends(code, message, null);
                    return;
                }
                GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                        if (objects == null) {
                            listener.onFriends(41001, "Facebook friends failed. " + response, null);
                            return;
                        }
                        List<PZFriend> friends = new ArrayList<>();
                        // Friends keep the order and count of the Graph array. A missing id or
                        // name becomes an empty string through optString.
                        for (int i = 0; i < objects.length(); i++) {
                            JSONObject object = objects.optJSONObject(i);
                            PZFriend friend = new PZFriend();
                            friend.setOpenId(object.optString("id"));
                            friend.setNickname(object.optString("name"));
                            friend.setAvatarUrl(avatar(object.optString("id")));
                            friends.add(friend);
                        }
                        listener.onFriends(0, "Find friends successful !", friends);
                    }
                }).executeAsync();
            }
        };
        acquireValidAccessToken(activity, true, false);
    }

    private static String avatar(String userId) {
        return ImageRequest.getProfilePictureUri(userId, avatarWidth, avatarHeight).toString();
    }

    @Override
    protected void handleLoginFinish(int code, String message, AccessToken accessToken) {
        // The action is taken and cleared before it runs, so one report runs it at most once; a
        // report with nothing pending is ignored.
        TokenAction action = mPending;
        mPending = null;
        if (action != null) {
            action.run(code, message, accessToken);
        }
    }
}
