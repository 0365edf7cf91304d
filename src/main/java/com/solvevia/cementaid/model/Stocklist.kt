/*
 * Mutable stock item whose fields default to empty strings, except quantity, which defaults to
 * "0".
 */
package com.solvevia.cementaid.model

data class Stocklist(
    var code: String = "",
    var description: String = "",
    var purchaseprice: String = "",
    var quantity: String = "0",
    var uom: String = ""
)
