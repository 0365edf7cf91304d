/*
 * Wraps the notification list in one read-only holder with no other fields.
 */
package com.solvevia.cementaid.model

data class NotificationModel(
    val notificationlist: List<Notificationlist>
)
