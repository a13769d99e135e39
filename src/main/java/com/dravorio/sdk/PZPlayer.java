/*
 * Mutable holder for the entering player's identity and levels. Only the ids and the creation time
 * can be read back. Setters store whatever they get, so a null passed in replaces the empty
 * default.
 */
package com.dravorio.sdk;

/**
 * The player the game entered with.
 */
public class PZPlayer {
    // Text fields start as empty strings, as the MBI attributes they feed refuse null.
    private String playerName = "";
    private String playerId = "";
    private String serverId = "";
    private String level = "";
    private String vipLevel = "";
    /**
     * Stays 0 until setCreateTime is called.
     */
    private long createTime;

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
