@file:JvmName("StockItemListDialogFragmentKt")

package com.solvevia.cementaid

/**
 * Bundle key shared by newInstance and onViewCreated for the row count.
 */
const val ARG_ITEM_COUNT = "item_count"
