package com.dravorio.sdk.push;

import com.dravorio.sdk.Listener.NotificationPermissionListener;

/**
 * Push token and local notifications.
 */
public interface IPush {
    boolean notificationEnabled();

    void openNotificationSetting(NotificationPermissionListener listener);

    void displayLocalNotification(String title, String subtitle, String sound, String image, String attachment, int second);

    void displayLocalCustomNotification(String title, String subtitle, String remoteUrl, String attachment, int second);

    void displayLocalRepeatNotification(String title, String subtitle, String sound, String image, int intervalHour, long startTimeMillis);

    String getPushDeviceTokenMessage();

    void cancelAllNotifications();

    void clearAllNotifications();
}
