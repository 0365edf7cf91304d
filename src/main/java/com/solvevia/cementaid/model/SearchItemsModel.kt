/*
 * Mutable, selectable search row; its fields start as false or empty strings.
 */
package com.solvevia.cementaid.model

class SearchItemsModel {
    var isSelected:Boolean = false
    var id: String = ""
    var Description: String = ""
    var UOM: String = ""
    var QTY: String = ""
}
