package app.session;

/** Stand-in for Firebase Performance internals (not served): Session. */
public class Session {
}
