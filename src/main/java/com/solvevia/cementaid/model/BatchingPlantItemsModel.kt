package com.solvevia.cementaid.model

/**
 * This is a plain class, so two instances with equal fields are still unequal.
 */
class BatchingPlantItemsModel {
    var isSelected: Boolean=false
    var inventorycode :String =""
    var Description :String =""
    var UOM :String =""
    /**
     * Quantities are stored as text and must be parsed before any arithmetic.
     */
    var QTY :String=""
    var TotalQTY :String =""
    var Design :String=""
    var Supplier :String=""
}
