/*
 * Stand-in for the Google Play services task completion listener, written for this project because
 * the real library is not served by any registry available here.
 */
package com.google.android.gms.tasks;

/** Called when a {@link Task} completes. */
public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
