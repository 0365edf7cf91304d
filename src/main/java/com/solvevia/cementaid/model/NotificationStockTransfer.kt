/*
 * Describes a stock transfer between locations, with a vehicle number and Stockdetail lines; every
 * field must be supplied.
 */
package com.solvevia.cementaid.model

data class NotificationStockTransfer(

    val Date: String,
    val Fromlocation: String,
    val ToNotify: String,
    val Tolocation: String,
    val status: String,
    val stockdetails: List<Stockdetail>,
    val stockstatus: String,
    val vehicleno: String
)
