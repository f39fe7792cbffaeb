package app.diagnostics;

import android.util.Log;

/** Stand-in for Crashlytics' internal Logger (not served): writes to android.util.Log. */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void w(String msg) {
        Log.w("FirebaseCrashlytics", msg);
    }

    public void d(String msg) {
        Log.d("FirebaseCrashlytics", msg);
    }
}
