/*
 * Callback contract that hands an implementer an Int position with its ProjectModel.
 */
package com.solvevia.cementaid

import com.solvevia.cementaid.model.ProjectModel

interface DeleteProjectListener {
    fun onStockItemDEleteClicked(position:Int, obj: ProjectModel)
}
