/*
 * Builds AndroidPluginUtils on the test activity and checks its answers against Robolectric
 * shadows: the vibrator, sticky battery broadcasts, the package manager's metadata and system
 * features, and ShadowBuild's manufacturer. State is set before each getter is called, and changed
 * after construction. So the battery, metadata and notch-height getters read it on each call
 * rather than caching it.
 */
package com.lorleria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.dravorio.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** The game's plug-in, run on the host's launcher activity. */
public class AndroidPluginUtilsTest extends SdkTestBase {

    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() {
        new AndroidPluginUtils(activity).setAndroidVibrate(350);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibrator runs for exactly the 350 ms passed in.
        assertEquals(350, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void batteryStateComesFromTheStickyBroadcast() {
        AndroidPluginUtils utils = new AndroidPluginUtils(activity);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertTrue(utils.getBatteryChargingState());
        // Level over scale gives the fraction: 37 / 50 = 0.74. The charging status reads as true.
        assertEquals(0.74f, utils.getBatteryLevelPercent(), 1e-6);

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertFalse(utils.getBatteryChargingState());
        // A new sticky broadcast replaces the old one: 5 / 100 = 0.05, and the discharging status
        // reads as false.
        assertEquals(0.05f, utils.getBatteryLevelPercent(), 1e-6);
    }

    @Test
    public void metaDataValueAndProducer() throws Exception {
        AndroidPluginUtils utils = new AndroidPluginUtils(activity);
        // No metadata is set yet, so the key gives null.
        assertNull(utils.getAppMetaDataValue("game.channel"));
        Bundle metaData = new Bundle();
        metaData.putString("game.channel", "googleplay");
        // Metadata put on the package manager's stored package info after construction is still
        // read.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("googleplay", utils.getAppMetaDataValue("game.channel"));

        ShadowBuild.setManufacturer("OPPO");
        assertEquals("OPPO", utils.getDeviceProducer());
    }

    @Test
    public void notchSizeAndHeight() {
        AndroidPluginUtils utils = new AndroidPluginUtils(activity);
        // The host's screen has no display cutout.
        assertArrayEquals(new int[4], utils.getNotchSize());

        ShadowBuild.setManufacturer("OPPO");
        // The manufacturer alone gives 0. With the notch feature also on, the height equals the
        // status bar's.
        assertEquals(0, utils.getNotchHeight());
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, utils.getNotchHeight());

        ShadowBuild.setManufacturer("vivo");
        // A different manufacturer gives 0, though the feature is still set.
        assertEquals(0, utils.getNotchHeight());
    }
}
