// Stand-in for the Bugly crash-report SDK's Bugly: records the app id it was started with.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static String appId;
    public static boolean debug;
    /** System.nanoTime() of the last init. */
    public static long initAt;

    public static void init(Context context, String appId, boolean isDebug) {
        initAt = System.nanoTime();
        Bugly.appId = appId;
        Bugly.debug = isDebug;
    }
}
