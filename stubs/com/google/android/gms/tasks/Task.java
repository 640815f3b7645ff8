/* Stand-in for Google Play services' Task: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Result of a stand-in operation. Every task is already complete when it is handed out, so each
 * listener is called at once, on the calling thread, when it is added.
 */
public final class Task<TResult> {

    /**
     * Result of a successful task; null for a failed one.
     */
    private final TResult mResult;

    /**
     * Cause of a failed task; null for a successful one.
     */
    private final Exception mException;


    private Task(final TResult result, final Exception exception) {
        mResult    = result;
        mException = exception;
    }


    /**
     * @return a task that has succeeded with the given result (null for a Task of Void).
     */
    public static <TResult> Task<TResult> succeeded(@Nullable final TResult result) {
        return new Task<>(result, null);
    }


    /**
     * @return a task that has failed with the given exception.
     */
    public static <TResult> Task<TResult> failed(final Exception exception) {
        return new Task<>(null, exception);
    }


    public boolean isSuccessful() {
        return mException == null;
    }


    /**
     * @throws IllegalStateException wrapping the cause when the task has failed.
     */
    public TResult getResult() {
        // Play services throws RuntimeExecutionException here, not IllegalStateException.
        if (mException != null) {
            throw new IllegalStateException("The task failed: " + mException.getMessage(), mException);
        }
        return mResult;
    }


    @Nullable
    public Exception getException() {
        return mException;
    }


    /**
     * The activity is not used: the listener is called at once.
     */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }


    /**
     * Calls the listener at once on the calling thread, whereas Play services posts it to the main
     * thread.
     */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }


    /**
     * The listener is called only when the task has succeeded.
     */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(mResult);
        }
        return this;
    }


    /**
     * The listener is called only when the task has failed.
     */
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(mException);
        }
        return this;
    }
}
