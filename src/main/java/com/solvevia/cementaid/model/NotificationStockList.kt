/*
 * Holds one stock notification line; all three fields default to empty strings, including
 * quantity.
 */
package com.solvevia.cementaid.model

data class NotificationStockList(
    val inventorytitle: String = "",
    val quantity: String = "",
    val uom: String = ""
)
