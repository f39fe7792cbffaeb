package com.google.firebase.storage;

/**
 * Stand-in for StorageMetadata (e_2); e_2.b_2 = its Builder: h = setContentType,
 * i = setCustomMetadata, a = build. The local folder keeps only the bytes.
 */
public class e_2 {
    public static class b_2 {
        public b_2 h(String contentType) {
            return this;
        }

        public b_2 i(String key, String value) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
