package androidx.core.app;

import android.app.Activity;

/** Stand-in for androidx.core's ActivityCompat (a_2 as the code imports it): r = shouldShowRequestPermissionRationale. */
public class a_2 {
    public static boolean r(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
