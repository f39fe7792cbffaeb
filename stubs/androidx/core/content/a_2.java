package androidx.core.content;

import android.content.Context;

/** Stand-in for androidx.core's ContextCompat (a_2 as the code imports it): a = checkSelfPermission. */
public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
