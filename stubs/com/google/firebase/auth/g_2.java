package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult (g_2 is the name the code imports). */
public class g_2 {
}
