/*
 * Tests the headset, screen-size and permission wrappers that are reached through the bridge, and
 * checks the JSON each wrapper sends to Unity. Each test calls a bridge method and then drives the
 * Robolectric activity with broadcasts, configuration changes or permission results. It then reads
 * the next Unity payload for a callback name through flag or awaitUnity. clearUnity runs before
 * every broadcast so that the payload read next comes from that broadcast and not from an older
 * message. Runtime permission results use request code 10000, and the notification settings page
 * uses 10001.
 */
package com.dravorio.sdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.unity.UnityGameActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class ExtendWrappersTest extends SdkTestBase {

    /**
     * Parses the payload that awaitUnity returns for the callback and reads one boolean from it. A
     * missing key makes getBoolean throw JSONException, which fails the test.
     */
    private static boolean flag(String method, String key) throws Exception {
        return new JSONObject(awaitUnity(method)).getBoolean(key);
    }

    private static void clearUnity() {
        // Idling first lets any posted work deliver its pending messages, so they are dropped here
        // rather than read later. The list is cleared under its own lock, as every read of it in
        // these tests is.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /**
     * Sends the wired-headset broadcast with state 1 for plugged or 0 for unplugged, after old
     * messages are cleared.
     */
    private void plug(int state) {
        clearUnity();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    @Test
    public void headsetStateAtOnceThenEachPlugAndUnplug() throws Exception {
        // The wire is unplugged before the listener is set, so the state reported at once must be
        // false. The extra clearUnity drops anything the broadcast itself produced.
        plug(0);
        clearUnity();
        bridge.setHeadsetConnectListener();
        assertFalse(flag("onHeadsetConnectState", "connected"));
        plug(1);
        assertTrue(flag("onHeadsetConnectState", "connected"));
        plug(0);
        assertFalse(flag("onHeadsetConnectState", "connected"));
        // A Bluetooth headset counts too: connected while either kind is.
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        assertTrue(flag("onHeadsetConnectState", "connected"));
        // Plugging and then unplugging the wire leaves Bluetooth connected, so the payload read
        // after the unplug still says true.
        plug(1);
        plug(0);
        assertTrue(flag("onHeadsetConnectState", "connected"));
        bluetooth(BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(flag("onHeadsetConnectState", "connected"));
    }

    /**
     * Sends the Bluetooth headset connection-state broadcast with a BluetoothProfile state, after
     * clearing old messages.
     */
    private void bluetooth(int state) {
        clearUnity();
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    @Test
    public void screenSizeAtOnceAndOnConfigurationChange() throws Exception {
        // The expected pixel sizes are dp times density, truncated by the int cast. For example,
        // 411 dp at density 2.625 gives 1078.875, which is reported as 1078.
        Configuration config = activity.getResources().getConfiguration();
        float density = activity.getResources().getDisplayMetrics().density;
        bridge.setScreenChangedListener();
        JSONObject size = new JSONObject(awaitUnity("onScreenChanged"));
        assertEquals((int) (config.screenWidthDp * density), size.getInt("width"));
        assertEquals((int) (config.screenHeightDp * density), size.getInt("height"));

        // The rotated copy swaps the dp width and height and sets landscape, so the second payload
        // must report the swapped pixel sizes.
        Configuration turned = new Configuration(config);
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = config.screenHeightDp;
        turned.screenHeightDp = config.screenWidthDp;
        controller.configurationChange(turned);
        size = new JSONObject(awaitUnity("onScreenChanged"));
        assertEquals((int) (turned.screenWidthDp * density), size.getInt("width"));
        assertEquals((int) (turned.screenHeightDp * density), size.getInt("height"));
    }

    @Test
    public void screenAndPermissionWrappersOutliveADestroyedActivity() throws Exception {
        // Another game activity is built and destroyed first. The screen and permission listeners
        // must still deliver through the test's own activity afterwards.
        Robolectric.buildActivity(UnityGameActivity.class).setup().destroy();
        bridge.setScreenChangedListener();
        awaitUnity("onScreenChanged");
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        awaitUnity("onScreenChanged");

        bridge.requestPermission(PermissionWrapper.CAMERA);
        // The result is handed straight to the activity with request code 10000, the same code the
        // microphone test sees the wrapper request with.
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(flag("onPermissionResult", "granted"));
    }

    @Test
    public void notificationPermissionGoesThroughTheSettingsPage() throws Exception {
        // The test waits for onSDKInitFinish before any permission call.
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Notifications are switched off in the shadow manager, so hasPermission must report
        // false.
        shadowOf(manager).setNotificationsEnabled(false);
        bridge.hasPermission(PermissionWrapper.NOTIFICATION);
        assertFalse(flag("onPermissionGranted", "granted"));

        bridge.requestPermission(PermissionWrapper.NOTIFICATION);
        // The notification permission does not go through the system dialog. Instead the wrapper
        // starts an activity for result with code 10001.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, settings.requestCode);
        // The settings page covers the game; the user turns notifications on and comes back.
        controller.pause();
        shadowOf(manager).setNotificationsEnabled(true);
        // The page returns RESULT_CANCELED even though notifications are now on. The granted flag
        // after resume must therefore follow the enabled state and not the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertTrue(flag("onPermissionResult", "granted"));
        bridge.hasPermission(PermissionWrapper.NOTIFICATION);
        assertTrue(flag("onPermissionGranted", "granted"));
    }

    @Test
    public void microphoneAndCameraRequestsAnswerTheSystemsResult() throws Exception {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Both permissions start out denied in the shadow application, so the microphone check
        // answers false.
        app.denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        bridge.hasPermission(PermissionWrapper.MICROPHONE);
        assertFalse(flag("onPermissionGranted", "granted"));

        bridge.requestPermission(PermissionWrapper.MICROPHONE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The grant is recorded in the shadow application before the result arrives, so both
        // onPermissionResult and the later hasPermission see it.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(10000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(flag("onPermissionResult", "granted"));
        bridge.hasPermission(PermissionWrapper.MICROPHONE);
        assertTrue(flag("onPermissionGranted", "granted"));

        bridge.requestPermission(PermissionWrapper.CAMERA);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The camera stays denied, and the denied result must be reported as false.
        activity.onRequestPermissionsResult(10000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(flag("onPermissionResult", "granted"));
        // A result for another request code is not the wrapper's.
        clearUnity();
        activity.onRequestPermissionsResult(10002, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling the main looper lets any posted callback arrive before the list is checked to be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            assertTrue(UnityPlayer.messages.isEmpty());
        }
        // The grant inside the ignored result did not count, so the camera check still answers
        // false.
        bridge.hasPermission(PermissionWrapper.CAMERA);
        assertFalse(flag("onPermissionGranted", "granted"));
    }
}
