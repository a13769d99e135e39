package com.dravorio.sdk.account;

/**
 * Answers of the global account calls: reset, bind and unbind, besides login and switch.
 */
public interface GlobalAccountListener extends AccountListener {
    void onResetFinish(int code, String message, PZUserInfo userInfo);

    void onBindFinish(int code, String message, PZUserInfo userInfo);

    void onUnbindFinish(int code, String message, PZUserInfo userInfo);
}
