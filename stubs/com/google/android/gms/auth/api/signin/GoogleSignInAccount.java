package com.google.android.gms.auth.api.signin;

/** Stand-in for Play services' GoogleSignInAccount: an opaque signed-in account. */
public class GoogleSignInAccount {
}
