/*
 * Replacement for the Fast Android Networking entry point, written for this project because the
 * real library is not served by any registry available here. Only what the app calls is provided.
 */
package com.androidnetworking;

import android.content.Context;

/**
 * Library set-up. The replacement needs no global state beyond the application context, so
 * {@link #initialize(Context)} only records it.
 */
public final class AndroidNetworking {

    private static volatile Context applicationContext;

    private AndroidNetworking() {
    }

    /** Called once from Application.onCreate. */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        Context app = context.getApplicationContext();
        // The library also builds its HTTP client and queues here; this stub only stores the
        // context.
        applicationContext = app != null ? app : context;
    }
}
