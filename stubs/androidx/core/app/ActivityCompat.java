// Stand-in for androidx.core's ActivityCompat: runtime permissions through the platform calls.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

public class ActivityCompat {
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        // Unlike androidx, no check here rejects null or empty permission names.
        activity.requestPermissions(permissions, requestCode);
    }

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
