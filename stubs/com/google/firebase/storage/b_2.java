package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

/**
 * Stand-in for FirebaseStorage (b_2 is the name the code imports): the bucket is the folder
 * "firebase-storage" in the app's files; f() = getInstance(), k() = getReference(),
 * m(url) = getReferenceFromUrl(url).
 */
public class b_2 {
    static final String BUCKET = "gs://classicludofree.appspot.com";
    private static b_2 instance;
    final File root;

    private b_2(File root) {
        this.root = root;
    }

    public static synchronized b_2 f() {
        if (instance == null) instance = new b_2(new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"));
        return instance;
    }

    public f_2 k() {
        return new f_2(this, "");
    }

    public f_2 m(String url) {
        if (!url.startsWith(BUCKET)) throw new IllegalArgumentException("Not a reference in this bucket: " + url);
        return new f_2(this, url.substring(BUCKET.length()).replaceAll("^/+", ""));
    }
}
