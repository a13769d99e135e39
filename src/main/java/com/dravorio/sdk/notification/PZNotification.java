/*
 * Schedules, shows and cancels local notifications. Scheduling puts the title, subtitle, message,
 * data, sound name and layout choice into the extras of a broadcast PendingIntent and sets an
 * RTC_WAKEUP alarm with it. When the broadcast arrives, showNotification rebuilds the notification
 * from those extras, with a launch intent that carries the data. Request codes come from the
 * static REQUEST_COUNT, which alarmIntent increments and cancelAllNotifications resets after
 * cancelling.
 */
package com.dravorio.sdk.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.dravorio.sdk.Listener.NotificationPermissionListener;
import com.dravorio.sdk.utils.Logger;

/**
 * Local notifications: each one is an alarm whose broadcast reaches PZNotificationReceiver, which
 * shows it. Alarms use request codes 0..REQUEST_COUNT-1 (PZNotificationWrapper keeps the count
 * across restarts), so cancelAllNotifications can find every scheduled one.
 */
public class PZNotification {
    /**
     * The next request code to hand out, and also the bound cancelAllNotifications scans, so codes
     * must stay contiguous from 0.
     */
    public static int REQUEST_COUNT = 0;
    /**
     * Set by openNotificationSetting and kept until the next call replaces it.
     */
    public static NotificationPermissionListener mNotificationPermissionListener;

    private static final String CHANNEL_ID = "pz_notification";

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings; the listener hears the enabled state when the user
     * comes back (PZNotificationWrapper.onActivityResult, request code 10001).
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void openNotificationSetting(Activity activity, NotificationPermissionListener listener) {
        mNotificationPermissionListener = listener;
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * Shows the notification second seconds from now. data comes back as "notification_data" when
     * it is clicked; audioName names a raw resource to play. A custom one has its own layout.
     */
    public static void displayLocalNotification(Activity activity, String title, String subtitle, String message,
                                                String data, String audioName, int second, boolean custom) {
        PendingIntent operation = alarmIntent(activity, title, subtitle, message, data, audioName, custom);
        // second times 1000L is computed as a long, so a large second cannot overflow int; for
        // example, second 3600 fires one hour from now. From API 19 on, set is inexact, so the
        // system may delay delivery.
        getAlarmManager(activity).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + second * 1000L, operation);
    }

    public static void displayLocalCustomNotification(Activity activity, String title, String message, String data,
                                                      String audioName, int second) {
        // Custom notifications have no subtitle, so the empty subtitle skips setSubText.
        displayLocalNotification(activity, title, "", message, data, audioName, second, true);
    }

    /**
     * Shows the notification delayMillis from now, then every intervalHour hours.
     */
    public static void displayLocalRepeatNotification(Activity activity, String title, String subtitle, String message,
                                                      String data, int intervalHour, long delayMillis) {
        PendingIntent operation = alarmIntent(activity, title, subtitle, message, data, "", false);
        // INTERVAL_HOUR is a long in milliseconds, so intervalHour 6 repeats every 21,600,000 ms;
        // the first showing comes delayMillis after now. These notifications have no sound name
        // and never use the custom layout.
        getAlarmManager(activity).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
                intervalHour * AlarmManager.INTERVAL_HOUR, operation);
    }

    /** Cancels every scheduled (not yet shown or repeating) notification. */
    public static void cancelAllNotifications(Context context) {
        AlarmManager alarmManager = getAlarmManager(context);
        for (int i = 0; i < REQUEST_COUNT; i++) {
            // Intent equality ignores extras, so a bare intent to the receiver with the same
            // request code matches the one alarmIntent made. FLAG_NO_CREATE returns null instead
            // of creating a PendingIntent when none exists, for example after it was already
            // cancelled.
            PendingIntent operation = PendingIntent.getBroadcast(context, i, new Intent(context, PZNotificationReceiver.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (operation != null) {
                alarmManager.cancel(operation);
                // Cancelling the alarm stops delivery; cancelling the PendingIntent itself makes
                // later lookups with this code return null.
                operation.cancel();
            }
        }
        // Codes restart from 0 after this, so new alarms reuse the freed codes.
        REQUEST_COUNT = 0;
    }

    /** Removes every notification shown. */
    public static void clearAllNotifications(Context context) {
        // Only notifications already shown are removed; scheduled alarms remain.
        getNotificationManager(context).cancelAll();
    }

    /** Called by PZNotificationReceiver when an alarm fires. */
    static void showNotification(Context context, Intent alarm) {
        // id is the request code the alarm was made with. It is reused as the notification id and
        // as the click intent's request code, so notifications with different ids neither replace
        // each other nor share click data. Without that, FLAG_UPDATE_CURRENT would overwrite the
        // extras of an equal PendingIntent.
        int id = alarm.getIntExtra("id", 0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("notification_data", alarm.getStringExtra("data"));
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = alarm.getStringExtra("title");
        String message = alarm.getStringExtra("message");
        String channelId = CHANNEL_ID;
        Uri sound = null;
        String audioName = alarm.getStringExtra("audioName");
        // getIdentifier returns 0 when no raw resource has that name, so an empty or unknown name
        // keeps the default sound and base channel.
        int soundId = TextUtils.isEmpty(audioName) ? 0 : context.getResources().getIdentifier(audioName, "raw", context.getPackageName());
        if (soundId != 0) {
            sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
            // A channel's sound cannot change after the channel is created, so each sound gets its
            // own channel; for example, audioName "bell" gives channel "pz_notification_bell".
            channelId = CHANNEL_ID + "_" + audioName;
        }
        NotificationManager manager = getNotificationManager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
            if (sound != null) {
                channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            // Creating a channel that already exists leaves the existing one as it is, so
            // repeating this for each notification registers each channel only once.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            // Before Android O there are no channels, so the sound goes on the notification
            // itself.
            builder = new Notification.Builder(context).setSound(sound);
        }
        // The icon, the layout and the view ids are looked up by name in the host app's resources.
        // The app must provide drawable pz_notification_icon and, for custom notifications, layout
        // pz_notification_custom with ids pz_notification_title and pz_notification_message.
        builder.setSmallIcon(context.getResources().getIdentifier("pz_notification_icon", "drawable", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        String subtitle = alarm.getStringExtra("subtitle");
        if (!TextUtils.isEmpty(subtitle)) {
            builder.setSubText(subtitle);
        }
        if (alarm.getBooleanExtra("custom", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    context.getResources().getIdentifier("pz_notification_custom", "layout", context.getPackageName()));
            views.setTextViewText(context.getResources().getIdentifier("pz_notification_title", "id", context.getPackageName()), title);
            views.setTextViewText(context.getResources().getIdentifier("pz_notification_message", "id", context.getPackageName()), message);
            builder.setCustomContentView(views);
        }
        Logger.i("Show notification id=" + id + ", title=" + title);
        manager.notify(id, builder.build());
    }

    private static PendingIntent alarmIntent(Context context, String title, String subtitle, String message,
                                             String data, String audioName, boolean custom) {
        // Post-increment: the first alarm gets 0 and REQUEST_COUNT becomes 1, so after n alarms
        // the codes are 0 to n-1. Distinct codes keep these otherwise equal intents from replacing
        // one another.
        int requestCode = REQUEST_COUNT++;
        Intent intent = new Intent(context, PZNotificationReceiver.class);
        intent.putExtra("id", requestCode);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("message", message);
        intent.putExtra("data", data);
        intent.putExtra("audioName", audioName);
        intent.putExtra("custom", custom);
        // FLAG_UPDATE_CURRENT replaces the extras when a PendingIntent with this code already
        // exists, for example one made before the count was reset.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
