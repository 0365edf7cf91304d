/*
 * Stand-in for Firebase Cloud Messaging's service base class, written for this project because the
 * real Firebase library is not served by any registry available here (and would need Google's
 * servers and a project config this app does not have). Nothing calls it by itself; it only gives
 * the app's service something to extend and override.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plain Service with the two FCM callbacks as no-op methods for subclasses to override. */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the library's messaging service handles binding itself.
        return null;
    }

    /** Called with a new registration token. Does nothing here. */
    public void onNewToken(String token) {
    }

    /** Called with an incoming message. Does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
