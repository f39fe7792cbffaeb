package com.google.android.gms.auth.api.signin;

/** Stand-in for Play services' GoogleSignInOptions. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions options) {
            this.options = options;
        }

        public GoogleSignInOptions build() {
            // Returns the passed options, not a new object.
            return options;
        }
    }
}
