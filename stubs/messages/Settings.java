package messages;

/** Stand-in for firebase-messaging's reporting settings message (not served): it has no fields. */
public final class Settings {
}
