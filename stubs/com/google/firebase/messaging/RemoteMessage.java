/*
 * Stand-in for Firebase Cloud Messaging's message type, written for this project because the real
 * Firebase library is not served by any registry available here. It is a plain value object that
 * tests can build directly.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A push message: a string data map and an optional notification payload. */
public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * @param data the data payload (null means empty)
     * @param notificationBody the notification body, or null for a data-only message (then
     *     {@link #getNotification()} returns null)
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this(data, null, notificationBody);
    }

    /** As above, with the notification's title (null for none). */
    public RemoteMessage(Map<String, String> data, String notificationTitle, String notificationBody) {
        // The library builds messages from a Bundle or its Builder; building one from a map and
        // strings exists only in this stub.
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationTitle, notificationBody);
    }

    /** The data payload; never null, read-only. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** Notification payload of a {@link RemoteMessage}. */
    public static class Notification {

        /**
         * The library's Notification also carries icon, sound, click action and more; only title
         * and body exist here.
         */
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
