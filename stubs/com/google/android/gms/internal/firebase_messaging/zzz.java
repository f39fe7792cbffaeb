package com.google.android.gms.internal.firebase_messaging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for firebase-messaging's proto field tag annotation (not served). */
@Retention(RetentionPolicy.RUNTIME)
public @interface zzz {
	int zza();
}
