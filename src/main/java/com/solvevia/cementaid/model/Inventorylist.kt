/*
 * Holds one inventory entry as three immutable strings: code, item and uom.
 */
package com.solvevia.cementaid.model

data class Inventorylist(
    val inventorycode: String,
    val inventoryitem: String,
    val uom: String
)
