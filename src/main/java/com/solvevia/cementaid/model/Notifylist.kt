/*
 * Pairs a notify id with its name; both are required strings.
 */
package com.solvevia.cementaid.model

data class Notifylist(
    val notifyid: String,
    val notifyname: String
)
