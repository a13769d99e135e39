/*
 * Tracks whether any headset is connected, per activity, by keeping one broadcast receiver for
 * each registered activity. Registration reads the current output devices, reports that state,
 * then registers for wired-plug and Bluetooth-headset broadcasts. Each broadcast updates its own
 * half of the state and reports the combined result.
 */
package com.dravorio.sdk.extend;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches wired and Bluetooth headsets for each registered activity. A listener hears the state
 * found at registration, then every plug, unplug, connect and disconnect.
 */
public class HeadsetMonitor {

    public interface HeadsetListener {
        void onHeadset(boolean connected);
    }

    private static final HeadsetMonitor INSTANCE = new HeadsetMonitor();

    /**
     * Holds each registered activity until it is unregistered. The receiver must be unregistered
     * from the same activity it was registered on.
     */
    private final Map<Activity, BroadcastReceiver> mReceivers = new HashMap<>();

    public static HeadsetMonitor getInstance() {
        return INSTANCE;
    }

    private HeadsetMonitor() {
    }

    public synchronized void registerHeadsetListener(Activity activity, final HeadsetListener listener) {
        // Dropping any earlier receiver first stops a repeat registration of the same activity
        // from leaving two receivers and double callbacks.
        unregisterHeadsetListener(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Index 0 is wired and index 1 is Bluetooth. An array lets the anonymous receiver update
        // state captured from this method.
        final boolean[] wiredAndBluetooth = {false, false};
        // Listing devices needs API 23; below it, both start false until a broadcast arrives.
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                wiredAndBluetooth[0] |= type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
                wiredAndBluetooth[1] |= type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            }
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    wiredAndBluetooth[0] = intent.getIntExtra("state", 0) == 1;
                } else {
                    wiredAndBluetooth[1] = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
                }
                // Reports the OR of both halves, so unplugging a wired headset while Bluetooth is
                // connected still reports true.
                listener.onHeadset(wiredAndBluetooth[0] || wiredAndBluetooth[1]);
            }
        };
        mReceivers.put(activity, receiver);
        listener.onHeadset(wiredAndBluetooth[0] || wiredAndBluetooth[1]);
        // Headset plug is a sticky broadcast, so registering may deliver the last plug state at
        // once, giving a second report after the one above.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag can be given. The headset broadcasts come from the
            // system, so the receiver is exported.
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    public synchronized void unregisterHeadsetListener(Activity activity) {
        BroadcastReceiver receiver = mReceivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
