/*
 * Pairs the required stock and non-stock item lists in one immutable value.
 */
package com.solvevia.cementaid.model

data class StockModel(
    val nonstocklist: List<Nonstocklist>,
    val stocklist: List<Stocklist>
)
