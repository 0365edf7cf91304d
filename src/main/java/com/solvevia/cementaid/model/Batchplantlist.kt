/*
 * Holds one batching plant entry as an immutable id and item string pair.
 */
package com.solvevia.cementaid.model

data class Batchplantlist(
    val batchingplantid: String,
    val batchingplantitem: String
)
