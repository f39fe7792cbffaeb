package com.google.firebase.remoteconfig;

/** Stand-in for a Firebase Remote Config internal (not served) that Firebase Performance injects (e_2, a config-update listener). */
public class e_2 {
}
