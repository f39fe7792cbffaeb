package app.tracking;

import android.os.Bundle;

/** Stand-in for Firebase Analytics' connector (not served): logEvent with an origin. */
public interface Analytics {
    void logEvent(String origin, String name, Bundle params);
}
