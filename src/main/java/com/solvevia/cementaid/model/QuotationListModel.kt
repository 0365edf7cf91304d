/*
 * Holds one quotation detail line, with its rate and revised rate as strings.
 */
package com.solvevia.cementaid.model

/**
 * Every field defaults to an empty string, so any argument can be omitted.
 */
data class QuotationListModel(
    val description: String = "",
    val dosage: String = "",
    val inventorycode: String = "",
    val quantity: String = "",
    val quotationdetaildid: String = "",
    val rate: String = "",
    val revisedrate: String = "",
    val unit: String = ""
)
