// Stand-in for Firebase Instance ID: makes this app instance's id and push token on the device
// (random, kept for the life of the process) instead of registering with Firebase.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString().replace("-", "");
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder(id).append(':');
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        return new Task<>(new InstanceIdResult(id, token), null);
    }
}
