// Stand-in for Twitter Kit's Twitter: the kit's start.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
