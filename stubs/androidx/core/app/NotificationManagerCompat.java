// Stand-in for androidx.core's NotificationManagerCompat: asks the platform NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

public class NotificationManagerCompat {
    private final NotificationManager mNotificationManager;

    private NotificationManagerCompat(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @NonNull
    public static NotificationManagerCompat from(@NonNull Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        // Always asks the platform, while androidx uses AppOps below API 24.
        return mNotificationManager.areNotificationsEnabled();
    }
}
