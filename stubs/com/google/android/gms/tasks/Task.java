/*
 * Stand-in for the Google Play services Task type, written for this project because the real
 * library is not served by any registry available here. Only what the app calls is provided.
 */
package com.google.android.gms.tasks;

/**
 * The outcome of an operation. Tasks made by this project's stand-ins are complete when handed
 * out, so listeners are called straight away on the calling thread.
 */
public abstract class Task<T> {

    public abstract boolean isSuccessful();

    /** The result of a successful task. */
    public abstract T getResult();

    /** Calls {@code listener} right away with this (already complete) task. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs the listener at once on this thread; Play services schedules it on the main thread.
        listener.onComplete(this);
        return this;
    }
}
