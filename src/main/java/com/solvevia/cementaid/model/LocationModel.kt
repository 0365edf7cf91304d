/*
 * Groups an Elist list and a Notifylist list, and both default to empty, so either may be omitted.
 */
package com.solvevia.cementaid.model

data class LocationModel (
    val elist: List<Elist> = emptyList(),
    val notifylist: List<Notifylist> = emptyList()
)
