package com.dravorio.sdk.base;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;

/**
 * Game-level calls: entering the game, game info, versions and identity of the app.
 */
public interface IGame {
    void exit();

    void enterGame(PZPlayer player);

    void setGameInfo(PZGameInfo gameInfo);

    String getSDKVersion();

    String getAppVersion();

    String getDeviceId();

    String getChannelName();

    String getConfigAttrs();

    void storeReview();
}
