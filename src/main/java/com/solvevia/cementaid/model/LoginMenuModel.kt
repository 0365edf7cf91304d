/*
 * Wraps one immutable menunames string, which has no default, so it must always be supplied.
 */
package com.solvevia.cementaid.model

data class LoginMenuModel (
    val menunames: String
)
