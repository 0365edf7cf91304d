/*
 * Pairs a code string with a location name in an immutable value type.
 */
package com.solvevia.cementaid.model

data class Elist(
    val code: String,
    val locationname: String
)
