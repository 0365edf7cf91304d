/*
 * Keeps notification channel ids alongside numeric ids, and registers eight channels with the
 * system through createNotificationChannels, all at high importance. Every property is a var with
 * a private setter, so other code can read the values but only this object could change them, and
 * nothing shown here does. The string ids are what ties a posted notification to its channel, as
 * FCMService does with REVIEW_NOTIFY; the numeric ID_ values are not used by
 * createNotificationChannels.
 */
package com.solvevia.cementaid.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi

object NotificationChannelConstants {

    var GENERAL : String = "nalamdot_general_notifications"
        private set
    var ID_GENERAL : Int = 333
        private set

    var APPOINTMENT_NOTIFY : String = "nalamdot_appointment_notify"
        private set
    var ID_APPOINTMENT_NOTIFY : Int = 777
        private set

    var REVIEW_NOTIFY : String = "nalamdot_review_notify"
        private set
    var ID_REVIEW_NOTIFY : Int = 444
        private set

    /**
     * These two channel ids have no matching numeric id, unlike the other pairs.
     */
    var DOCTOR_REQUEST_NOTIFICATION_CHANNEL : String = "doctor_request_notification"
        private set
    var DOCTOR_NEW_APPOINTMENTS : String = "doctor_new_appointments"
        private set

    var CALL_TIMER_NOTIFICATION : String = "nalamdot_video_timing"
        private set
    var ID_CALL_TIMER_NOTIFICATION : Int = 121
        private set

    var AFTER_CALL_CHANNEL : String = "after_nalamdot_call"
        private set
    var ID_AFTER_CALL_CHANNEL_ID : Int = 123
        private set

    /**
     * Channel ids are arbitrary strings, so the space in this one is allowed.
     */
    var SOCKET_CHANNEL : String = "Socket Connection"
        private set
    var ID_SOCKET_CHANNEL_ID : Int = 111
        private set

    var FCM_NOTIFICATION_CHANNEL_ID : String = "FCMNotificationReceiver"
        private set
    var ID_FCM_NOTIFICATION_CHANNEL_ID : Int = 222
        private set

    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK version before
     * calling this.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannels(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The second argument is the name users see in system settings; after a channel exists,
        // Android ignores later attempts to change its importance, so IMPORTANCE_HIGH here only
        // takes effect on first creation.
        val appointmentChannel = NotificationChannel(APPOINTMENT_NOTIFY, "Appointment Reminders", NotificationManager.IMPORTANCE_HIGH)
        val reviewChannel = NotificationChannel(REVIEW_NOTIFY, "Review Reminders", NotificationManager.IMPORTANCE_HIGH)
        val socketChannel = NotificationChannel(SOCKET_CHANNEL, "ExampleApp Status", NotificationManager.IMPORTANCE_HIGH)
        val callTimerChannel = NotificationChannel(CALL_TIMER_NOTIFICATION, "ExampleApp Call", NotificationManager.IMPORTANCE_HIGH)
        val afterCallChannel = NotificationChannel(AFTER_CALL_CHANNEL, "Summary of your consultations", NotificationManager.IMPORTANCE_HIGH)
        val generalChannel = NotificationChannel(GENERAL, "ExampleApp Notifications", NotificationManager.IMPORTANCE_HIGH)
        val docChannel = NotificationChannel(DOCTOR_REQUEST_NOTIFICATION_CHANNEL, "Incoming Patient Requests", NotificationManager.IMPORTANCE_HIGH)
        val appintChannel = NotificationChannel(DOCTOR_NEW_APPOINTMENTS, "New Appointments", NotificationManager.IMPORTANCE_HIGH)

        // Creating a channel whose id already exists adds no duplicate, so this method can run on
        // every start.
        manager?.createNotificationChannel(appointmentChannel)
        manager?.createNotificationChannel(reviewChannel)
        manager?.createNotificationChannel(socketChannel)
        manager?.createNotificationChannel(callTimerChannel)
        manager?.createNotificationChannel(afterCallChannel)
        manager?.createNotificationChannel(generalChannel)
        manager?.createNotificationChannel(docChannel)
        manager?.createNotificationChannel(appintChannel)

    }
}
