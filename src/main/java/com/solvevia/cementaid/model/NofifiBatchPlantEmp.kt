/*
 * Holds an employee's date, start and end times, rest minutes and remarks, all as plain strings.
 */
package com.solvevia.cementaid.model

data class NofifiBatchPlantEmp(
    val date: String,
    val employeename: String,
    val endtime: String,
    val remarks: String,
    val restminutes: String,
    val starttime: String
)
