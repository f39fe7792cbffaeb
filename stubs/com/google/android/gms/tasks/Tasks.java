/*
 * Only forResult and forException exist here; Play services' Tasks also offers await, call and
 * whenAll.
 */
package com.google.android.gms.tasks;

/** Stand-in for Play services' Tasks: completed tasks. */
public final class Tasks {
    private static final class Done<T> extends Task<T> {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<T>().complete(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<T>().complete(null, e);
    }
}
