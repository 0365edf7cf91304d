/*
 * Stand-in for Firebase instance id, written for this project because the real Firebase library is
 * not served by any registry available here (and would need Google's servers and a project config
 * this app does not have). The token is made on the device instead of being issued by Google.
 */
package com.google.firebase.iid;

import java.util.UUID;

import com.google.android.gms.tasks.Task;

/**
 * Hands out a token made on the device: a random UUID string, created on first use and kept for
 * the rest of the process (the same value on every later call; a new process gets a new one).
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** An already-completed, successful task holding the token. */
    public Task<InstanceIdResult> getInstanceId() {
        final InstanceIdResult result = new InstanceIdResult(token());
        // Always complete and successful here; the library's task completes later and can fail,
        // for instance without network.
        return new Task<InstanceIdResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public InstanceIdResult getResult() {
                return result;
            }
        };
    }

    private synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
