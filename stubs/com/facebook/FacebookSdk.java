// Stand-in for the Facebook SDK's FacebookSdk: the SDK's start switches.
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean initialized;

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static void fullyInitialize() {
        initialized = autoInitEnabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
