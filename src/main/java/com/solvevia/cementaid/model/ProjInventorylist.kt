/*
 * Holds one inventory item's code, description, purchase price and unit as strings.
 */
package com.solvevia.cementaid.model

data class ProjInventorylist(
        val code: String,
        val description: String,
        val purchaseprice: String,
        val uom: String
)
