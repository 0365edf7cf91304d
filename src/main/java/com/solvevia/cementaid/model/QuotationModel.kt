/*
 * Immutable quotation record; every field, including date and version, is a non-null string with
 * no default.
 */
package com.solvevia.cementaid.model

data class QuotationModel(
    val createuserid: String,
    val customername: String,
    val projectid: String,
    val projectname: String,
    val quotationdate: String,
    val quotationid: String,
    val quotationno: String,
    val quotationtitle: String,
    val source: String,
    val version: String
)
