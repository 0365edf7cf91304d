/*
 * Mutable item record with a selection flag that starts false and string fields that all start
 * empty, so it can be built without arguments.
 */
package com.solvevia.cementaid.model

class BatchingPlantItemsModel {
    var isSelected: Boolean=false
    var inventorycode :String =""
    var description :String =""
    var uom :String =""
    var qty :String=""
    var totalQTY :String =""
    var design :String=""
    var supplier :String=""
}
