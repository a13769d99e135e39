/*
 * Checks DeviceInfo's notch detection on the activity that SdkTestBase boots: the default host
 * reports no notch, and so does a device made by Xiaomi at API level 27.
 */
package com.dravorio.plugin.tools.utils;

import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.dravorio.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class DeviceInfoTest extends SdkTestBase {

    @Test
    public void hostScreenHasNoNotch() {
        assertFalse(DeviceInfo.getInstance().hasNotchInScreen(activity));
    }

    @Test
    public void olderXiaomiWithoutTheNotchPropertyHasNoNotch() {
        int sdk = Build.VERSION.SDK_INT;
        ShadowBuild.setManufacturer("Xiaomi");
        // SDK_INT is a static final field, so it can only be set by reflection. The finally block
        // puts the saved level back so that later tests in the run see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertFalse(DeviceInfo.getInstance().hasNotchInScreen(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
