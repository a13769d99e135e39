package com.dravorio.sdk;

import static org.junit.Assert.fail;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.unity.UnityGameActivity;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.standin.StandInServers;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Boots the SDK as the game does: the application from the manifest, the launcher activity, the servers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SdkTestBase {
    protected ActivityController<UnityGameActivity> controller;
    protected UnityGameActivity activity;
    protected UnityBridge bridge;

    @Before
    public void bootHost() throws Exception {
        StandInServers.start(PZChannelConfig.getInstance().getServerUrl());
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        validatedNetwork();
        controller = Robolectric.buildActivity(UnityGameActivity.class).setup();
        activity = controller.get();
        bridge = new UnityBridge();
    }

    /** The active network is validated, as on a device online, so the SDK sends its requests. */
    private static void validatedNetwork() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds. The shadow clock moves
     * 100 ms a pass, so that delayed work on the SDK's own threads comes due as time goes on (an MBI
     * event saved while an upload runs waits for the next flush, 15 s later).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next UnitySendMessage to the given method and returns its message; removes it. */
    protected static String awaitUnity(String method) {
        String[] found = new String[1];
        waitFor(() -> {
            synchronized (UnityPlayer.messages) {
                for (int i = 0; i < UnityPlayer.messages.size(); i++) {
                    if (UnityPlayer.messages.get(i)[1].equals(method)) {
                        found[0] = UnityPlayer.messages.remove(i)[2];
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
