package com.google.firebase.remoteconfig;

/** Stand-in for a Firebase Remote Config internal (not served) that Firebase Performance injects: RemoteConfigComponent. */
public class RemoteConfigComponent {
}
