package app.perf.component;

import app.perf.core.SessionManager;

/** Stand-in for Firebase Performance internals (not served): the component interface. */
public interface PerfComponent {
  SessionManager getSessionManager();
}
