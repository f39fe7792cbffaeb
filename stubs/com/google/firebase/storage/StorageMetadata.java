package com.google.firebase.storage;

/**
 * Stand-in for StorageMetadata. The local folder keeps only the bytes.
 */
public class StorageMetadata {
    public static class Builder {
        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata();
        }
    }
}
