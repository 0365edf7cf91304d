/*
 * Stand-in for Firebase instance id's result type, written for this project because the real
 * Firebase library is not served by any registry available here.
 */
package com.google.firebase.iid;

/** Result of {@link FirebaseInstanceId#getInstanceId()}: the device token. */
public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    /**
     * No getId here, unlike the library.
     */
    public String getToken() {
        return token;
    }
}
