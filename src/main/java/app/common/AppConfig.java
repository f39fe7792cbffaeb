package app.common;

/**
 * Cloud settings read by CloudManager.initialize: when enabled, user is set as App42's logged-in user.
 */
public class AppConfig {
    public static boolean enabled;
    public static String user;
}
