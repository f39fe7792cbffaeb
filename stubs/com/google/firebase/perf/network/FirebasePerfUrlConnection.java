// Stand-in for Firebase Performance (com.google.firebase.perf.network.FirebasePerfUrlConnection):
// opens the URL's stream as the real wrapper does, without the network trace.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
