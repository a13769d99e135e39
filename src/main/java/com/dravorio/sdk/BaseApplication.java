package com.dravorio.sdk;

import android.app.Application;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.extend.HeadsetWrapper;
import com.dravorio.sdk.extend.PermissionWrapper;
import com.dravorio.sdk.extend.ScreenChangeWrapper;
import com.dravorio.sdk.notification.PZNotificationWrapper;

/**
 * Records the application's device data and registers the lifecycle wrappers before the
 * platform's own start-up in onCreate(Application).
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PZAppData.onApplicationCreate(this);
        DeepLinkWrapper.initialize();
        HeadsetWrapper.initialize();
        PermissionWrapper.initialize();
        ScreenChangeWrapper.initialize();
        // Registers itself, so a notification click that launched the activity reaches it.
        PZNotificationWrapper.getInstance();
        onCreate(this);
    }

    public abstract void onCreate(Application application);
}
