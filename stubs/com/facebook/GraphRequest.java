// Stand-in for the Facebook SDK's GraphRequest: answers "me" and "me/friends" from the stand-in's
// small user table below. The signed-in user is the one LoginManager signed in; friends are the
// others who use the app (installed); the friends list needs the user_friends permission, e-mail the email permission.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final String USERS = """
            [{"id": "10150001", "name": "Mara Quill", "email": "mara.quill@example.com", "installed": true},
             {"id": "10150002", "name": "Owen Hartley", "email": "owen.hartley@example.com", "installed": true},
             {"id": "10150003", "name": "Ines Varga", "email": "ines.varga@example.com", "installed": true},
             {"id": "10150004", "name": "Teo Lindqvist", "email": "teo.lindqvist@example.com", "installed": false},
             {"id": "10150005", "name": "Sana Okoye", "email": "sana.okoye@example.com", "installed": false}]
            """;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final Runnable call;

    private GraphRequest(Runnable call) {
        this.call = call;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                // The whole stored user comes back, with name, installed and any email; the SDK's
                // me request returns only id and name unless fields are asked for.
                JSONObject me = valid(accessToken) ? user(accessToken.getUserId()) : null;
                if (me != null && !accessToken.getPermissions().contains("email")) {
                    me.remove("email");
                }
                callback.onCompleted(me, new GraphResponse(me == null ? "Invalid OAuth access token." : null));
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(final AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                if (!valid(accessToken) || !accessToken.getPermissions().contains("user_friends")) {
                    callback.onCompleted(null, new GraphResponse("Requires user_friends permission."));
                    return;
                }
                JSONArray friends = new JSONArray();
                for (JSONObject user : users()) {
                    if (!user.optString("id").equals(accessToken.getUserId()) && user.optBoolean("installed")) {
                        user.remove("email");
                        friends.put(user);
                    }
                }
                callback.onCompleted(friends, new GraphResponse(null));
            }
        });
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(call);
    }

    private static boolean valid(AccessToken accessToken) {
        return accessToken != null && !accessToken.isExpired();
    }

    public static JSONObject[] users() {
        try {
            JSONArray all = new JSONArray(USERS);
            JSONObject[] users = new JSONObject[all.length()];
            for (int i = 0; i < users.length; i++) {
                users[i] = all.getJSONObject(i);
            }
            return users;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject user(String id) {
        for (JSONObject user : users()) {
            if (user.optString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }
}
