package messages;

import com.google.android.gms.internal.firebase_messaging.zze;
import com.google.android.gms.internal.firebase_messaging.zzz;

/**
 * Holds one MessagingClientEvent value, built only through Builder; setMessagingClientEvent is
 * optional, so the event may be null.
 */
public final class MessagingClientEventExtension {
	private final MessagingClientEvent messagingClientEvent;


	public static final class Builder {
		private MessagingClientEvent messagingClientEvent;

		public Builder setMessagingClientEvent(messages.MessagingClientEvent value) {
			messagingClientEvent = value;
			return this;
		}

		public messages.MessagingClientEventExtension build() {
			return new messages.MessagingClientEventExtension(messagingClientEvent);
		}

		Builder() { }
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	MessagingClientEventExtension(MessagingClientEvent messagingClientEvent) {
		this.messagingClientEvent = messagingClientEvent;
	}

	@com.google.android.gms.internal.firebase_messaging.zzz(zza = 1)
	public MessagingClientEvent getMessagingClientEventInternal() {
		return messagingClientEvent;
	}

	public byte[] toByteArray() {
		return zze.zza(this);
	}

	static {
		// Builds one instance with a null event when the class loads.
		new MessagingClientEventExtension.Builder().build();
	}
}
