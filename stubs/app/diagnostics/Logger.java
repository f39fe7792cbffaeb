package app.diagnostics;

import android.util.Log;

/** Stand-in for Crashlytics' internal logger (not served): writes to android.util.Log. */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void warn(String msg) {
        Log.w("FirebaseCrashlytics", msg);
    }

    public void debug(String msg) {
        Log.d("FirebaseCrashlytics", msg);
    }
}
