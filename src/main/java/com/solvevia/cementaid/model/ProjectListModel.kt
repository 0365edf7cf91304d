/*
 * Groups inventory, project and structure lists together in one immutable value.
 */
package com.solvevia.cementaid.model

data class ProjectListModel(
        val inventorylist: List<Inventorylist>,
        val projectlist: List<Projectlist>,
        val structurelist: List<Structurelist>
)
