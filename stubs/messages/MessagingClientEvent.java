package messages;

/** Stand-in for firebase-messaging's reporting MessagingClientEvent message (not served): it has no fields. */
public final class MessagingClientEvent {
}
