package app.remote;

/** Stand-in for Firebase Performance internals (not served): RemoteConfigSettings. */
public class RemoteConfigSettings {
}
