/*
 * Checks the bridge's platform-level calls on the SDK that SdkTestBase boots. Initialisation
 * answers Unity through onSDKInitFinish with code 0 and shows a sandbox toast. Logout and exit
 * only write warnings and send Unity nothing.
 */
package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PZPlatformInitTest extends SdkTestBase {

    @Test
    public void initNativeSDKAnswersCodeZeroWithSandboxToast() throws Exception {
        bridge.initNativeSDK();
        JSONObject result = new JSONObject(awaitUnity("onSDKInitFinish"));
        assertEquals(0, result.getInt("code"));
        assertEquals("SDK Init successful.", result.getString("message"));
        // The toast is posted to the paused main looper, so the looper must be idled before the
        // latest toast text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // The shipped config runs env 1 (sandbox): the toast shows for every env but 0.
        assertEquals(1, PZChannelConfig.getInstance().getEnv());
        assertEquals("The app run sandbox environment !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndExitOnlyLogNotImplemented() {
        // Both buffers are cleared first so that the counts below cover only these two calls and
        // not the boot done in bootHost.
        ShadowLog.clear();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        bridge.logout();
        bridge.exit();
        shadowOf(Looper.getMainLooper()).idle();
        // The platform's warning and the bridge's own, for each call.
        assertEquals(2, warnings("'logout()' method not implement !"));
        assertEquals(2, warnings("'exit()' method not implement !"));
        synchronized (UnityPlayer.messages) {
            // Index 1 of each message is the Unity method name. The match ignores case, so no
            // callback of either kind slips past.
            assertFalse(UnityPlayer.messages.stream().anyMatch(m -> m[1].matches("(?i).*(logout|exit).*")));
        }
    }

    private static long warnings(String text) {
        return ShadowLog.getLogs().stream().filter(l -> l.type == Log.WARN && text.equals(l.msg)).count();
    }
}
