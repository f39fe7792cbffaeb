package app.log;

import android.util.Log;

/** Stand-in for the SDK's log sink behind Logger (origin not identified): the default writes to android.util.Log. */
public interface LogWriter {
    void verbose(String msg);
    void debug(String msg);
    void warn(String msg);
    void error(String msg);

    static LogWriter getDefault() {
        return new LogWriter() {
            public void verbose(String msg) { Log.v("Logger", msg); }
            public void debug(String msg) { Log.d("Logger", msg); }
            public void warn(String msg) { Log.w("Logger", msg); }
            public void error(String msg) { Log.e("Logger", msg); }
        };
    }
}
