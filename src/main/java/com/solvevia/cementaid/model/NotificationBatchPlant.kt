/*
 * Read-only record of an inventory item with its supplier, designer, quantities and unit; every
 * field is a string that defaults to empty.
 */
package com.solvevia.cementaid.model

data class NotificationBatchPlant(
        val designer: String="",
        val inventoryitem: String="",
        val quantity: String="",
        val supplier: String="",
        val totalquantity: String="",
        val uom: String=""
)
