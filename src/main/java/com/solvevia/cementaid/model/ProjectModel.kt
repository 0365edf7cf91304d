/*
 * Holds a mutable row of a plant item, its quantity, structure and remark.
 */
package com.solvevia.cementaid.model

class ProjectModel {
    /**
     * Starts unselected until code sets it.
     */
    var isSelected = false
    var code:String=""
    var plantItem:String=""
    var uom:String=""
    var qTY:String=""
    var structure:String=""
    var structureid:String=""
    var remark:String=""
}
