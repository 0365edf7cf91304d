/*
 * Editable item record whose fields all start as empty text, except quantity, which starts as "0".
 */
package com.solvevia.cementaid.model

data class Nonstocklist(
        var code: String = "",
        var description: String = "",
        var purchaseprice: String = "",
        var quantity: String = "0",
        var uom: String = ""
)
