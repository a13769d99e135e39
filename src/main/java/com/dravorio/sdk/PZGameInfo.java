/*
 * Holds the game version, resource version and language as plain strings, with getters, setters
 * and a readable toString.
 */
package com.dravorio.sdk;

import androidx.annotation.NonNull;

public class PZGameInfo {
    /**
     * Each field starts as an empty string, so an unset value prints as '' in toString rather than
     * null, though a setter can still store null.
     */
    private String gameVersion = ""; // 游戏版本
    private String resVersion = ""; // 资源版本
    private String gameLanguage = ""; // 游戏语言

    public PZGameInfo() {
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getGameLanguage() {
        return gameLanguage;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }

    @NonNull
    @Override
    public String toString() {
        return "PZGameInfo{" +
                "gameVersion='" + gameVersion + '\'' +
                ", resVersion='" + resVersion + '\'' +
                ", gameLanguage='" + gameLanguage + '\'' +
                '}';
    }
}
