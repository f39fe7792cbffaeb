package com.google.firebase.storage;

import android.app.ActivityThread;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for FirebaseStorage: the bucket is the folder "firebase-storage" in the app's files,
 * served over http on this machine (127.0.0.1, a free port) for the download URLs.
 */
public class FirebaseStorage {
    static final String BUCKET = "gs://classicludofree.appspot.com";
    private static FirebaseStorage instance;
    final File root;
    private HttpServer server;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage(new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"));
        return instance;
    }

    /** Where the folder is served; the server starts on the first download URL. */
    synchronized String address() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(root, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith(BUCKET)) throw new IllegalArgumentException("Not a reference in this bucket: " + url);
        return new StorageReference(this, url.substring(BUCKET.length()).replaceAll("^/+", ""));
    }
}
