/*
 * Holds one signed-in account: the server's user id and session key, the creation time, the client
 * id, whether the account is new, the game server to join, and up to four bound social accounts.
 * Plain setters fill it. toJSON turns it into a nested JSON object with one sub-object for the
 * game server and one for each bound social account. The nested classes carry no logic beyond
 * PZUserSocialData.toJSON, which the outer toJSON calls for each bound account.
 */
package com.dravorio.sdk.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account user: ids, session, game server and the bound social accounts. Stored with Gson by
 * AccountRequest; toJSON is what reaches Unity.
 */
public class PZUserInfo {
    /**
     * Account id issued by the server, also sent by PZAdjustHelper as the fpid callback parameter.
     * With Gson's default naming the field names are the stored keys, so renaming any field here
     * changes what is saved.
     */
    private String userId;
    private String sessionKey;
    /**
     * Raw creation time that stays 0 until set. It is written to JSON as a number, so an unset
     * value appears as 0 rather than being left out.
     */
    private long userIdCreateTs;
    private String clientId;
    /**
     * Read and written through isNew and setNew, and written to JSON under the key "isNew".
     * Defaults to false.
     */
    private boolean isNew;
    /**
     * Has no getter; toJSON reads PZGameParams' private fields directly, which Java allows because
     * it is a nested class.
     */
    private PZGameParams gameParams;
    private PZUserSocialData facebookSocialData;
    private PZUserSocialData twitterSocialData;
    private PZUserSocialData googleSocialData;
    private PZUserSocialData emailSocialData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setGameParams(PZGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public PZUserSocialData getFacebookSocialData() {
        return facebookSocialData;
    }

    public void setFacebookSocialData(PZUserSocialData facebookSocialData) {
        this.facebookSocialData = facebookSocialData;
    }

    public PZUserSocialData getTwitterSocialData() {
        return twitterSocialData;
    }

    public void setTwitterSocialData(PZUserSocialData twitterSocialData) {
        this.twitterSocialData = twitterSocialData;
    }

    public PZUserSocialData getGoogleSocialData() {
        return googleSocialData;
    }

    public void setGoogleSocialData(PZUserSocialData googleSocialData) {
        this.googleSocialData = googleSocialData;
    }

    public PZUserSocialData getEmailSocialData() {
        return emailSocialData;
    }

    public void setEmailSocialData(PZUserSocialData emailSocialData) {
        this.emailSocialData = emailSocialData;
    }

    /** Null values are left out. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // org.json removes a key when it is put with null, which is how a missing userId,
            // sessionKey or clientId ends up with no key rather than a null value.
            json.put("userId", userId);
            json.put("sessionKey", sessionKey);
            json.put("userIdCreateTs", userIdCreateTs);
            json.put("clientId", clientId);
            json.put("isNew", isNew);
            if (gameParams != null) {
                // Port goes out as the string it was stored as and status as a number, so port
                // "7777" with status 1 becomes {"host":…,"port":"7777","status":1}.
                json.put("gameParams", new JSONObject().put("host", gameParams.host)
                        .put("port", gameParams.port).put("status", gameParams.status));
            }
            // An unbound network passes null and so leaves no key. A bound one becomes a nested
            // object under its network name.
            json.put("facebook", facebookSocialData == null ? null : facebookSocialData.toJSON());
            json.put("twitter", twitterSocialData == null ? null : twitterSocialData.toJSON());
            json.put("google", googleSocialData == null ? null : googleSocialData.toJSON());
            json.put("email", emailSocialData == null ? null : emailSocialData.toJSON());
        } catch (JSONException e) {
            // If any put fails, including one inside a social account's toJSON, the trace is
            // printed and the object built so far is returned, so the later keys are missing.
            e.printStackTrace();
        }
        return json;
    }

    /** The game server the user is sent to. */
    public static class PZGameParams {
        private String host;
        private String port;
        private int status;

        public void setHost(String host) {
            this.host = host;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /** A social account bound to the user; type is its social type (10, 13, 15, 102). */
    public static class PZUserSocialData {
        private String id;
        private String name;
        private String email;
        private String avatar;
        private String token;
        /**
         * Defaults to 0 until setType is called. It has no getter and is read here only by toJSON.
         */
        private int type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * The outer toJSON calls this inside its try block, which handles the JSONException. Null
         * fields are dropped in the same way as in the outer object.
         */
        JSONObject toJSON() throws JSONException {
            return new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("avatar", avatar).put("token", token).put("type", type);
        }
    }
}
