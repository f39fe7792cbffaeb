/*
 * Gates log messages on an enabled flag and hands them to a LogWriter. The ...Format variants run
 * String.format under Locale.ENGLISH first. getInstance gives a shared instance with the default
 * writer, and that instance logs nothing until setEnabled(true).
 */
package app.log;

import java.util.Locale;

public class Logger {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile Logger instance;
    //messages are only passed on while enabled
    private boolean enabled = false;
    private final LogWriter writer;

    private Logger() {
        this(null);
    }

    public Logger(LogWriter writer) {
        // A null writer is replaced by LogWriter.getDefault().
        this.writer = writer == null ? LogWriter.getDefault() : writer;
    }

    public static Logger getInstance() {
        if (Logger.instance == null) {
            synchronized (Logger.class) {
                // This second check, made inside the lock, stops two threads that both saw null
                // from each creating an instance.
                if (Logger.instance == null) {
                    Logger.instance = new Logger();
                }
            }
        }
        return Logger.instance;
    }

    public void verbose(final String msg) {
        if (this.enabled) {
            this.writer.verbose(msg);
        }
    }

    /**
     * Formatting runs only when enabled, so disabled calls skip the work. Locale.ENGLISH keeps
     * number formatting independent of the device locale.
     */
    public void verboseFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.writer.verbose(String.format(Locale.ENGLISH, msg, params));
        }
    }

    public void debug(final String msg) {
        if (this.enabled) {
            this.writer.debug(msg);
        }
    }

    public void debugFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.writer.debug(String.format(Locale.ENGLISH,msg,params));
        }
    }

    public void warn(final String msg) {
        if (this.enabled) {
            this.writer.warn(msg);
        }
    }

    public void warnFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.writer.warn(String.format(Locale.ENGLISH,msg,params));
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void error(final String msg) {
        if (this.enabled) {
            this.writer.error(msg);
        }
    }

    public void errorFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.writer.error(String.format(Locale.ENGLISH,msg,params));
        }
    }

}
