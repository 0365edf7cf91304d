/*
 * Holds one project as an immutable pair of id and name strings.
 */
package com.solvevia.cementaid.model

data class AllProjectlist(
    val projectid: String,
    val projectnames: String
)
