package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth, with the names the code calls: c() = getCurrentUser(),
 * f() = signInAnonymously() (an anonymous user is made on this device).
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser c() {
        return currentUser;
    }

    public Task<g_2> f() {
        if (currentUser == null) currentUser = new FirebaseUser();
        return Tasks.forResult(new g_2());
    }
}
