/*
 * Holds one notification entry; all five fields are required strings without defaults.
 */
package com.solvevia.cementaid.model

data class Notificationlist(
    val date: String,
    val description: String,
    val id: String,
    val subtype: String,
    val transfertype: String
)
