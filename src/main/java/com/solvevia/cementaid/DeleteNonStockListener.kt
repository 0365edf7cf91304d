/*
 * Callback contract that hands an implementer an Int position with its Nonstocklist entry.
 */
package com.solvevia.cementaid

import com.solvevia.cementaid.model.Nonstocklist

interface DeleteNonStockListener {
    fun onStockItemDEleteClicked(position:Int, obj: Nonstocklist)
}
