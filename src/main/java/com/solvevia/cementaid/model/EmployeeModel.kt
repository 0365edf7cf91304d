/*
 * Mutable employee entry where every field has a default, so it can be built with no arguments.
 */
package com.solvevia.cementaid.model

data class EmployeeModel (
   var isSelected: Boolean =false,
   var  employeeid: String ="",
    var employeename: String =""
)
