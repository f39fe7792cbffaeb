package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Play services' Task (play-services-tasks is served only as an AAR): a task that is
 * complete when its stand-in SDK hands it out, with a result or an exception; each listener runs
 * at once.
 */
public abstract class Task<TResult> {
    private TResult result;
    private Exception exception;

    protected Task() {
    }

    /** Stand-in helper: sets the outcome of a task made by a stand-in. */
    protected final Task<TResult> complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
