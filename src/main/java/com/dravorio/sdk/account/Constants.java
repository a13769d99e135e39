/*
 * Builds the account server's endpoint URLs from the configured server URL. For a server URL S,
 * the login URL is S/account/login.
 */
package com.dravorio.sdk.account;

import com.dravorio.sdk.utils.PZChannelConfig;

/**
 * Account server URLs, under the configured server's /account path.
 */
public class Constants {
    /**
     * Read once, when the class initializes, so a server URL that changes after the first use of
     * any constant is not seen here.
     */
    private static final String ACCOUNT = PZChannelConfig.getInstance().getServerUrl() + "/account";

    public static final String accountLoginUrl = ACCOUNT + "/login";
    public static final String sessionKeyLoginUrl = ACCOUNT + "/session_login";
    public static final String accountSocialLoginUrl = ACCOUNT + "/social_login";
    public static final String accountSocialLoginNotAutoBindUrl = ACCOUNT + "/social_login_no_bind";
    public static final String accountNewAccountUrl = ACCOUNT + "/new";
    public static final String accountSwitchAccountUrl = ACCOUNT + "/switch";
    public static final String accountBindUrl = ACCOUNT + "/bind";
    public static final String accountUpdateBindUrl = ACCOUNT + "/update_bind";
    public static final String accountUnbindUrl = ACCOUNT + "/unbind";
    public static final String historyPaidUrl = ACCOUNT + "/history_orders";
    /**
     * These two follow the upper-case naming of the email endpoints; the rest use camel case.
     */
    public static final String ACCOUNT_REGISTER_URL = ACCOUNT + "/email_register";
    public static final String ACCOUNT_LOGIN_URL = ACCOUNT + "/email_login";
}
