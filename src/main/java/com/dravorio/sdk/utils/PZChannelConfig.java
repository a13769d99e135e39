/*
 * Holds one process-wide instance; init reads the assets file into a string and parses it. Every
 * getter reads one key with opt*, so a missing key yields "", 0 or false. Before init, or when the
 * file is missing or not valid JSON, the empty defaults remain and the getters return those
 * defaults. getUrl_MBI is derived from server_url rather than read.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The channel's settings, read once from the config file shipped in assets.
 */
public class PZChannelConfig {

    private static final String CONFIG_FILE = "pz_channel_config.json";
    /**
     * Created eagerly at class load, so getInstance never returns null, even before init.
     */
    private static final PZChannelConfig INSTANCE = new PZChannelConfig();

    /**
     * The empty defaults let the getters work without a null check when init was never called or
     * failed.
     */
    private String mContent = "";
    private JSONObject mConfig = new JSONObject();

    public static PZChannelConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; each chunk of up to 4096 bytes is appended as
            // read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character that
            // spans two chunks intact.
            mContent = out.toString("UTF-8");
            // mContent is set before parsing, so on a JSONException getConfigContent still returns
            // the raw text while mConfig keeps its previous value.
            mConfig = new JSONObject(mContent);
        } catch (IOException | JSONException e) {
            // Errors are logged and not rethrown, so the caller cannot tell a failed init from a
            // successful one.
            Logger.e("Channel config " + CONFIG_FILE + " unreadable: " + e);
        }
    }

    public String getConfigContent() { return mContent; }

    public String getGameId() { return mConfig.optString("game_id"); }

    public String getGameSecret() { return mConfig.optString("game_secret"); }

    public String getChannel() { return mConfig.optString("channel"); }

    /** 0 product, 1 sandbox, 2 develop. */
    public int getEnv() { return mConfig.optInt("env"); }

    /**
     * optBoolean yields false when the key is absent.
     */
    public boolean isDebug() { return mConfig.optBoolean("debug"); }

    public boolean isOfflineEnable() { return mConfig.optBoolean("offline_enable"); }

    public boolean isFriendsEnable() { return mConfig.optBoolean("friends_enable"); }

    public boolean isAutoBind() { return mConfig.optBoolean("auto_bind"); }

    /** Base URL of every server the SDK talks to. */
    public String getServerUrl() { return mConfig.optString("server_url"); }

    public String getAppId_BLY() { return mConfig.optString("appId_BLY"); }

    public String getAfDevKey() { return mConfig.optString("af_dev_key"); }

    public String getAppToken_ADJ() { return mConfig.optString("appToken_ADJ"); }

    public String getKey_MBI() { return mConfig.optString("key_MBI"); }

    /** The MBI tag, "<app id>.client.bi". */
    public String getTag_MBI() { return mConfig.optString("tag_MBI"); }

    public String getUrl_MBI() { return getServerUrl() + "/mbi/log"; }

    public String getFacebook_app_id() { return mConfig.optString("facebook_app_id"); }

    /** The game server's OAuth client id, for which Google sign-in issues the ID token. */
    public String getGoogleServerClientId() { return mConfig.optString("google_server_client_id"); }

    public String getFacebookPageId() { return mConfig.optString("facebook_page_id"); }

    public String getFacebookPagePath() { return mConfig.optString("facebook_page_path"); }

    public String getTwitterFansPagePath() { return mConfig.optString("twitter_fans_page_path"); }

    public String getYoutubePageChannelId() { return mConfig.optString("youtube_page_channel_id"); }

    public String getInsPagePath() { return mConfig.optString("ins_page_path"); }
}
