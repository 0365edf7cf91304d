/*
 * Holds one project notification line; all four fields default to empty strings.
 */
package com.solvevia.cementaid.model

data class NotificationProjectList(
    val inventoryname: String = "",
    val quantity: String = "",
    val structure: String = "",
    val uom: String = ""
)
