package com.dravorio.sdk.account;

/**
 * Account calls of the global platform: device login, reset, binding social accounts.
 */
public interface IGlobalAccount {
    void login(String deviceId);

    void resetAccount();

    void resetAccount(String clientId);

    void bindAccount(int socialType, boolean silent);

    void updateBind(int socialType);

    void unbindAccount(int socialType);

    boolean isBound(int socialType);

    String getCurrentClientId();

    PZUserInfo getOfflineUser();
}
