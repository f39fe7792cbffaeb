package app.perf.core;

/** Stand-in for Firebase Performance internals (not served): SessionManager. */
public class SessionManager {
}
