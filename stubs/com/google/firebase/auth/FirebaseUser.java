package com.google.firebase.auth;

/** Stand-in for Firebase Auth's FirebaseUser (an anonymous user here). */
public class FirebaseUser {
    FirebaseUser() {
    }
}
