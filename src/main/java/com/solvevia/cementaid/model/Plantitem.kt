/*
 * Holds a plant id, item and uom as required strings.
 */
package com.solvevia.cementaid.model

data class Plantitem(
    val plantid: String,
    val plantitem: String,
    val uom: String
)
