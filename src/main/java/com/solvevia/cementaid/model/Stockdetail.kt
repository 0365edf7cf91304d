/*
 * Immutable inventory title with its quantity and unit, all held as strings.
 */
package com.solvevia.cementaid.model

data class Stockdetail(
    val inventorytitle: String,
    val quantity: String,
    val uom: String
)
