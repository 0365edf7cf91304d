/*
 * Wraps a list of Inventorylist entries, and that list has no default, so it must be supplied.
 */
package com.solvevia.cementaid.model

data class InvertoryModel (
    val inventorylist: List<Inventorylist>
)
