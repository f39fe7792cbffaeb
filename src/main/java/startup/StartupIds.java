package startup;

/**
 * Resource ids used by androidx.startup.
 */
public final class StartupIds {
    /**
     * Must equal the generated resource id for this resource and be updated whenever generation
     * changes it.
     */
    public static final int androidx_startup = 0x7f0f0025;
}
