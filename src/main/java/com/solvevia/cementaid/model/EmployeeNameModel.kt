/*
 * Wraps a list of EmployeeModel entries in one immutable value type.
 */
package com.solvevia.cementaid.model

data class EmployeeNameModel (
    val employeelist: List<EmployeeModel>
)
