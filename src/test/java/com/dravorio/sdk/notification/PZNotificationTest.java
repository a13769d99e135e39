/*
 * Tests local notifications from scheduling to the tap that opens the game, as well as push
 * messages, the enabled check and the settings page. A bridge call schedules an alarm in the
 * shadow AlarmManager. fireOnlyAlarm fires that alarm and idles the main looper so its receiver
 * runs. It then returns the single notification shown, whose content intent carries
 * notification_data back to UnityGameActivity. Taps and push messages that arrive while no
 * listener is set reach Unity once initNativeSDK runs.
 */
package com.dravorio.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.unity.UnityGameActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

public class PZNotificationTest extends SdkTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Fires the only scheduled alarm and returns the notification its receiver shows. */
    private Notification fireOnlyAlarm() {
        // Exactly one alarm must be scheduled and exactly one notification shown, so this helper
        // only fits a test state with a single pending notification.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        alarms().fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown().size());
        return shown().get(0);
    }

    private static String text(Notification n, String key) {
        // Notification extras hold CharSequence values. A null value is passed through, so a
        // missing field can be asserted.
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void standardNotificationIsScheduledThenShownAndOpensTheGame() throws Exception {
        long before = System.currentTimeMillis();
        // delay is given in seconds here, so 30 means a trigger 30_000 ms after the call, bounded
        // by the clock read before and after. data is itself a JSON string and arrives unescaped
        // as {"k":1} in the open intent.
        bridge.displayLocalNotification("{\"style\":0,\"title\":\"Energy\",\"subtitle\":\"Full\",\"message\":\"Come back\","
                + "\"data\":\"{\\\"k\\\":1}\",\"delay\":30}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertTrue(alarm.getTriggerAtMs() >= before + 30_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30_000);
        // An interval of 0 means a one-time alarm.
        assertEquals(0, alarm.getIntervalMs());

        Notification n = fireOnlyAlarm();
        assertEquals("Energy", text(n, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(n, Notification.EXTRA_TEXT));
        assertEquals("Full", text(n, Notification.EXTRA_SUB_TEXT));
        // A standard notification has no custom content view, unlike style 1 below.
        assertNull(n.contentView);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityGameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("{\"k\":1}", open.getStringExtra("notification_data"));
    }

    @Test
    public void customNotificationUsesItsOwnLayout() {
        // Style 1 sets a contentView. Because there is no subtitle field, no sub-text extra is
        // set.
        bridge.displayLocalNotification("{\"style\":1,\"title\":\"Gift\",\"message\":\"Open it\",\"data\":\"g\",\"delay\":5}");
        Notification n = fireOnlyAlarm();
        assertNotNull(n.contentView);
        assertEquals("Gift", text(n, Notification.EXTRA_TITLE));
        assertNull(text(n, Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void repeatNotificationUsesDelayAndInterval() {
        long before = System.currentTimeMillis();
        // With arguments 2 and 5000L, the interval is 2 × INTERVAL_HOUR, which is 7,200,000 ms,
        // and the first trigger is 5000 ms away. This delay is in milliseconds, unlike the seconds
        // of the JSON form.
        bridge.displayLocalRepeatNotification("Daily", "Bonus", "Claim now", "d", 2, 5000L);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 5000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 5000);

        Notification n = fireOnlyAlarm();
        assertEquals("Daily", text(n, Notification.EXTRA_TITLE));
        assertEquals("Claim now", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void clearRemovesShownAndCancelRemovesScheduled() {
        // After A fires it is shown, while B and C stay scheduled, so the sum is 3. Clearing
        // removes only the shown notification, and cancelling removes only the scheduled ones.
        bridge.displayLocalNotification("{\"title\":\"A\",\"message\":\"a\",\"delay\":1}");
        fireOnlyAlarm();
        bridge.displayLocalNotification("{\"title\":\"B\",\"message\":\"b\",\"delay\":60}");
        bridge.displayLocalRepeatNotification("C", "", "c", "", 1, 1000L);
        assertEquals(3, alarms().getScheduledAlarms().size() + shown().size());

        bridge.clearAllNotifications();
        assertEquals(0, shown().size());
        assertEquals(2, alarms().getScheduledAlarms().size());

        bridge.cancelAllNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void clickBeforeTheListenerIsDeliveredOnInit() throws Exception {
        bridge.displayLocalNotification("{\"title\":\"A\",\"message\":\"a\",\"data\":\"reward-7\",\"delay\":1}");
        Intent open = shadowOf(fireOnlyAlarm().contentIntent).getSavedIntent();
        Intent clickAgain = new Intent(open); // each delivery is an intent of its own

        // The game is started by the click (cold start) before the SDK is initialised.
        PZNotificationWrapper.getInstance().setNotificationListener(null);
        // A second game activity is built from the notification's own intent, the way the system
        // opens the game on a tap. Because the listener was cleared first, the click has to wait
        // for init.
        Robolectric.buildActivity(UnityGameActivity.class, open).setup();
        bridge.initNativeSDK();
        assertEquals("reward-7", new JSONObject(awaitUnity("onNotificationClicked")).getString("data"));

        // With the listener set, a click on the running game arrives at once.
        controller.newIntent(clickAgain);
        assertEquals("reward-7", new JSONObject(awaitUnity("onNotificationClicked")).getString("data"));
    }

    @Test
    public void clickArrivesAfterAnotherActivityIsDestroyed() throws Exception {
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        // A game activity destroyed after init must not keep a later activity's click from
        // reaching Unity.
        Robolectric.buildActivity(UnityGameActivity.class).setup().destroy();
        // An intent built by hand with notification_data plays the part of the tap.
        Intent open = new Intent(activity, UnityGameActivity.class).putExtra("notification_data", "gift-3");
        Robolectric.buildActivity(UnityGameActivity.class, open).setup();
        assertEquals("gift-3", new JSONObject(awaitUnity("onNotificationClicked")).getString("data"));
    }

    @Test
    public void pushMessageReachesTheListener() throws Exception {
        PZNotificationWrapper.getInstance().setNotificationListener(null);
        // A message received while no listener is set reaches Unity once init runs, like the
        // cold-start tap.
        PZFirebaseMessagingService service = Robolectric.setupService(PZFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("notification_data", "push-1")));
        bridge.initNativeSDK();
        assertEquals("push-1", new JSONObject(awaitUnity("onNotificationClicked")).getString("data"));

        // Without notification_data the whole data map is handed on as JSON.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("event", "raid")));
        // The data field is a JSON string that holds the data map, so it is parsed twice.
        JSONObject data = new JSONObject(new JSONObject(awaitUnity("onNotificationClicked")).getString("data"));
        assertEquals("raid", data.getString("event"));
    }

    @Test
    public void hasGrantedAnswersTheEnabledState() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(true);
        bridge.hasGranted(0);
        // enable comes as the string "1" or "0", not as a boolean.
        assertEquals("1", new JSONObject(awaitUnity("notificationEnable")).getString("enable"));
        shadowOf(manager).setNotificationsEnabled(false);
        bridge.hasGranted(0);
        assertEquals("0", new JSONObject(awaitUnity("notificationEnable")).getString("enable"));
    }

    @Test
    public void notificationSettingsAnswerOnReturn() throws Exception {
        // The settings intent carries the app's package and request code 10001.
        bridge.openNotificationSetting();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
        assertEquals(activity.getPackageName(), started.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(10001, started.requestCode);

        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Notifications are off when the page returns with RESULT_CANCELED, so the payload must
        // contain false.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(awaitUnity("onNotificationPermission").contains("false"));
    }
}
