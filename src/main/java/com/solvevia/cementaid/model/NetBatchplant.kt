/*
 * Groups the batch plant, plant item and project lists into one read-only holder.
 */
package com.solvevia.cementaid.model

data class NetBatchplant(
    val batchplantlist: List<Batchplantlist>,
    val plantitem: List<Plantitem>,
    val projectlist: List<Projectlist>
)
