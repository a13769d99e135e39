package com.dravorio.plugin.tools.utils;

import static org.junit.Assert.assertFalse;

import com.dravorio.sdk.SdkTestBase;

import org.junit.Test;

public class DeviceInfoTest extends SdkTestBase {

    @Test
    public void hostScreenHasNoNotch() {
        assertFalse(DeviceInfo.getInstance().hasNotchInScreen(activity));
    }
}
