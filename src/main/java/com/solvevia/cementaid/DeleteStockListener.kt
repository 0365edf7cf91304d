/*
 * Callback contract that hands an implementer an Int position with its Stocklist entry.
 */
package com.solvevia.cementaid

import com.solvevia.cementaid.model.Stocklist

interface DeleteStockListener {
    fun onStockItemDEleteClicked(position:Int, obj: Stocklist)
}
