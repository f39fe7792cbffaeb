package com.google.android.gms.internal.firebase_messaging;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/** Stand-in for firebase-messaging's proto encoder (not served): each non-null getter tagged with zzz becomes a length-delimited field. */
public final class zze {
	public static byte[] zza(Object message) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Method m : message.getClass().getMethods()) {
			zzz tag = m.getAnnotation(zzz.class);
			if (tag == null) continue;
			try {
				Object value = m.invoke(message);
				if (value == null) continue;
				byte[] field = zza(value);
				out.write(tag.zza() << 3 | 2);
				out.write(field.length);
				out.write(field, 0, field.length);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return out.toByteArray();
	}
}
