/*
 * Pairs a project's id with its name, both kept as strings.
 */
package com.solvevia.cementaid.model

data class Projectlist(
    val projectid: String,
    val projectname: String
)
