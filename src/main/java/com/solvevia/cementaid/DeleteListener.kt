/*
 * Callback contract that hands an implementer an Int position with its BatchingPlantItemsModel.
 */
package com.solvevia.cementaid

import com.solvevia.cementaid.model.BatchingPlantItemsModel

interface DeleteListener {
    fun onStockItemDEleteClicked(position:Int, obj: BatchingPlantItemsModel)
}
