package app.util;

import app.defaults.Defaults;
import app.defaults.DefaultsInitializer;

/**
 * Provides a shared defaults instance.
 */
public interface SharedDefaults {

    /** Shared default instance */
    Defaults defaults = createDefaults();

    /**
     * Runs once, when the defaults field is first initialized, so every user shares one instance.
     */
    static Defaults createDefaults() {
        // Created only for the constructor's side effects; the instance is discarded
        new DefaultsInitializer();
        return new Defaults();
    }

}
