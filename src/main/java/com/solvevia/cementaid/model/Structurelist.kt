/*
 * Immutable code and description pair, both required non-null strings.
 */
package com.solvevia.cementaid.model

data class Structurelist(
    val code: String,
    val description: String
)
