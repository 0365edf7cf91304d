/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed registration token is saved both in
 * shared preferences and on ApplicationSingleton, and each incoming message becomes a local
 * notification that opens HomeActivity when tapped. The framework calls onCreate before the other
 * callbacks, which matters because sharedPreferencesUtils is lateinit and only set there.
 * Notifications are posted on the REVIEW_NOTIFY channel, which
 * NotificationChannelConstants.createNotificationChannels registers on Android O and later.
 */
package com.solvevia.cementaid.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.HomeActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.SharedPreferencesUtils

class FCMService : FirebaseMessagingService() {

    /**
     * Read from ApplicationSingleton when the service is constructed; used for the tap intent and
     * its PendingIntent instead of the service itself.
     */
    internal var context : Context = ApplicationSingleton.context

    lateinit var sharedPreferencesUtils: SharedPreferencesUtils

    val TAG = "CEMENTAID"

    override fun onCreate() {
        sharedPreferencesUtils = SharedPreferencesUtils(this)
    }
    override fun onNewToken(token : String) {
            Log.d(TAG, "Refreshed token: ----" + token)
            sharedPreferencesUtils.setFcmToken(token)
            ApplicationSingleton.FCMToken = token
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val notificationIntent = Intent(context, HomeActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP reuses an existing HomeActivity instead of stacking a new one,
        // and the isFrom extra marks the launch as coming from a notification.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.putExtra("isFrom", "NotificationView")
        // Request code 0 with FLAG_UPDATE_CURRENT makes every message share one PendingIntent
        // whose extras are overwritten each time.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // A data-only message has no notification payload, so its title and text stay empty.
        val notification =  NotificationCompat.Builder(ApplicationSingleton.context, NotificationChannelConstants.REVIEW_NOTIFY)
            .setSmallIcon(R.drawable.logo)
            .setPriority(4)
            .setDefaults(Notification.DEFAULT_ALL)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentTitle(remoteMessage.notification?.title)
            .setWhen(System.currentTimeMillis())
            .setContentText(remoteMessage.notification?.body).setContentIntent(pendingIntent)
            .setColor(ContextCompat.getColor(ApplicationSingleton.context, R.color.colorAccent))
            .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.notification?.body))
            .setChannelId(NotificationChannelConstants.REVIEW_NOTIFY)
            .setOngoing(false)
            .build()
        val notificationmanager=NotificationManagerCompat.from(ApplicationSingleton.context)
        // The tag and id are fixed, so each new message replaces the previous notification instead
        // of adding another one.
        notificationmanager.notify("REVIEW_NOTIFY", 0,notification)



    }

}
