package com.dravorio.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms PZNotification schedules and shows their notification.
 */
public class PZNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PZNotification.showNotification(context, intent);
    }
}
