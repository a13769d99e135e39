/*
 * Plain holder of game settings with getters and setters. Fields keep Java defaults until set:
 * null strings and false flags.
 */
package com.dravorio.sdk;

/**
 * Game settings SDKInit copies from the channel config.
 */
public class PZConfig {
    private String gameId;
    private String gameSecret;
    private boolean offlineEnable;
    private boolean debug;
    /**
     * Has a getter but no setter here, so it reads null unless another path fills it.
     */
    private String callbackId;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
