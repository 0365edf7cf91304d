/*
 * Lets the user pick a date on HomeActivity that is no earlier than a set number of days before
 * today. Each click recomputes activity.c1 from daycount and opens a picker that starts on today.
 * The picked date is stored on the activity in three formats: yyyy-MM-dd in dateValue, dd-MMM-yyyy
 * in selecteddateValue (also shown in the date field) and dd/MM/yyyy in selecteddateDBValue.
 * daycount must convert through toInt.
 */
package com.solvevia.cementaid

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.EditText

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class OnCreateDateClickListener(private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.c1 = Calendar.getInstance()
        // The count is negated to move the calendar backward. For example, a daycount of 7 on the
        // 10th sets c1 to the 3rd of the same month.
        activity.c1.add(Calendar.DATE, -(activity.daycount.toInt()))
        val cal = Calendar.getInstance()
        // The picker opens on today; Calendar.MONTH is zero-based, which matches what
        // DatePickerDialog expects.
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DATE]
        val datePickerDialog= DatePickerDialog(activity, object: DatePickerDialog.OnDateSetListener{
            override fun onDateSet(view: DatePicker, year1: Int, monthOfYear: Int, dayOfMonth: Int) {
                // Builds a yyyy-MM-dd string, zero-padding month and day where needed
                val m = monthOfYear + 1
                // Example: monthOfYear 2 and dayOfMonth 5 give m 3, so the first branch yields
                // "<year>-03-05".
                activity.dateValue = if (dayOfMonth <= 9 && m <= 9) "$year1-0$m-0$dayOfMonth"
                else if (dayOfMonth <= 9) "$year1-$m-0$dayOfMonth"
                else if (m >9) "$year1-$m-$dayOfMonth"
                else "$year1-0$m-$dayOfMonth"

                val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                var date: Date? = null
                try {
                    // The padded string is parsed back into a Date so it can be reformatted in the
                    // two patterns below.
                    date = inputFormat.parse(activity.dateValue)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                // MMM produces the abbreviated month name in the default locale.
                val outputFormat = SimpleDateFormat("dd-MMM-yyyy")
                val selectedDate = outputFormat.format(date)
                activity.selecteddateValue = selectedDate
                val outputdbFormat = SimpleDateFormat("dd/MM/yyyy")
                val selectedDBDate = outputdbFormat.format(date)
                activity.selecteddateDBValue = selectedDBDate
                val dateTextView = activity.findViewById<EditText>(R.id.date)
                dateTextView.setText(selectedDate)
            }
        }, year, month, day)
        val datePicker = datePickerDialog.datePicker
        // Only a minimum is set, so later dates remain selectable. The limit carries c1's current
        // time of day.
        datePicker.minDate = activity.c1.timeInMillis
        datePickerDialog.show()
    }
}
