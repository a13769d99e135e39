package com.dravorio.sdk.push;

import com.dravorio.sdk.Listener.NotificationPermissionListener;

/**
 * Push token and local notifications.
 */
public interface IPush {
    boolean notificationEnabled();

    void openNotificationSetting(NotificationPermissionListener listener);

    void displayLocalNotification(String title, String subtitle, String message, String data, String audioName, int second);

    void displayLocalCustomNotification(String title, String message, String data, String audioName, int second);

    void displayLocalRepeatNotification(String title, String subtitle, String message, String data, int intervalHour, long delayMillis);

    String getPushDeviceTokenMessage();

    void cancelAllNotifications();

    void clearAllNotifications();
}
