package com.dravorio.sdk.account;

/**
 * Account calls shared with the China platforms: login, logout, switching and the current user.
 */
public interface IChinaAccount {
    void login(int socialType, AccountListener listener);

    void logout();

    void switchAccount(int socialType, boolean silent);

    String getCurrentUserId();

    PZUserInfo getCurrentUserInfo();
}
