package messages;

import com.google.android.gms.internal.firebase_messaging.zze;
import com.google.android.gms.internal.firebase_messaging.zzz;

/**
 * Holds one Settings value, built only through Builder; setSettings is optional, so settings may
 * be null.
 */
public final class EncodedMessage {
	private final Settings settings;


	public static final class Builder {
		private Settings settings;

		public Builder setSettings(messages.Settings value) {
			settings = value;
			return this;
		}

		public messages.EncodedMessage build() {
			return new messages.EncodedMessage(settings);
		}

		Builder() { }
	}

	public static Builder builder() {
		return new Builder();
	}

	EncodedMessage(Settings settings) {
		this.settings = settings;
	}

	@com.google.android.gms.internal.firebase_messaging.zzz(zza = 1)
	public Settings getSettings() {
		return settings;
	}

	public byte[] toByteArray() {
		return zze.zza(this);
	}

	static {
		// Builds one instance with null settings when the class loads.
		new EncodedMessage.Builder().build();
	}
}
