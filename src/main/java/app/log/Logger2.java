package app.log;

import java.util.Locale;

/**
 * Passes messages to a LogWriter, dropping all of them until setEnabled(true) is called.
 */
public class Logger2 {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile Logger2 instance;
    //messages are only passed on while enabled
    private boolean enabled = false;
    private final LogWriter logger;

    private Logger2() {
        this(null);
    }

    public Logger2(LogWriter logger) {
        this.logger = logger == null ? LogWriter.getDefault() : logger;
    }

    /**
     * The shared instance always uses the default writer; any other writer needs the public
     * constructor.
     */
    public static Logger2 getInstance() {
        if (Logger2.instance == null) {
            synchronized (Logger2.class) {
                if (Logger2.instance == null) {
                    Logger2.instance = new Logger2();
                }
            }
        }
        return Logger2.instance;
    }

    public void verbose(final String msg) {
        if (this.enabled) {
            this.logger.verbose(msg);
        }
    }

    public void verboseFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            // Locale.ENGLISH keeps number formatting the same on every device; formatting happens
            // only while enabled.
            this.logger.verbose(String.format(Locale.ENGLISH, msg, params));
        }
    }

    public void debug(final String msg) {
        if (this.enabled) {
            this.logger.debug(msg);
        }
    }

    public void debugFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.logger.debug(String.format(Locale.ENGLISH,msg,params));
        }
    }

    public void warn(final String msg) {
        if (this.enabled) {
            this.logger.warn(msg);
        }
    }

    public void warnFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.logger.warn(String.format(Locale.ENGLISH,msg,params));
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void error(final String msg) {
        if (this.enabled) {
            this.logger.error(msg);
        }
    }

    public void errorFormat(final String msg, final Object ... params) {
        if (this.enabled) {
            this.logger.error(String.format(Locale.ENGLISH,msg,params));
        }
    }

}
