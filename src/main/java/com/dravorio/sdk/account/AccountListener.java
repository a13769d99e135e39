package com.dravorio.sdk.account;

/**
 * Answers of login and account switching.
 */
public interface AccountListener {
    void onLoginFinish(int code, String message, PZUserInfo userInfo);

    void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo);
}
