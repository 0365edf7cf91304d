/*
 * Holds three lists together: batch plants, plant items and projects.
 */
package com.solvevia.cementaid.model

data class batchplant(

    val batchplantlist: List<Batchplantlist>,
    val plantitem: List<Plantitem>,
    val projectlist: List<Projectlist>

)
