/*
 * Collects a timesheet entry for one project: a date, a start time, an end time, rest minutes and
 * remarks. It then stores them and passes them on, with the project and list values it was
 * launched with, to ProjectWorkFinalActivity. The fields start from the "ProjectTimesheet" shared
 * preferences, except the date, which is reset to today. Date and time pickers fill the fields.
 * The end-time listener reads the start field, so a start time must be chosen before an end time.
 * On confirm, the values are checked in order, written back to the same preference keys, and sent
 * as intent extras.
 */
package com.solvevia.cementaid.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatterBuilder

/**
 * Screen for entering one project timesheet. All of its logic is wired up in onCreate through
 * click listeners that share the calendar and picker fields below.
 */
class ProjTimeSheetActivity : AppCompatActivity() {

    private var CalendarHour = 0
    var CalendarMinute = 0
    /**
     * Hour and minute at which the next time picker opens. Both the start and end listeners set
     * them just before they build their dialog.
     */
    private var calendarHour = 0
    private var calendarMinute = 0
    /**
     * Holds the most recently built time picker, so the end-time callback can dismiss the dialog
     * that invoked it.
     */
    var timepickerdialog: TimePickerDialog? = null
    /**
     * Launch extras held so that confirm can forward them unchanged to the next screen.
     */
    var projectnames = ""
    var projectid = ""
    var inventoryList = ""
    var employeeListItem = ""
    var dateValue = ""
    var startTimeValue = ""
    var toTime = ""
    /**
     * Carry the chosen start and end times between picker openings. Only their hour, minute and
     * derived AM/PM fields are used.
     */
    var startcalendar: Calendar = Calendar.getInstance()
    var endcalendar: Calendar = Calendar.getInstance()
    private val format = ""

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.time_sheet)

        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Project Work");

        // These keys are read back under the same names when the values are forwarded in the
        // confirm handler, where "inventorylist" is paired with the inventoryList field.
        projectnames = intent.getStringExtra("projectnames")
        projectid = intent.getStringExtra("projectid")
        inventoryList = intent.getStringExtra("inventorylist")
        employeeListItem = intent.getStringExtra("employeeListItem")

        // Restores the draft saved by the last confirm. Each key defaults to an empty string, so
        // the fields stay blank on first use.
        val sharedPref: SharedPreferences =
            getSharedPreferences("ProjectTimesheet", Context.MODE_PRIVATE)
        // This local shadows the dateValue property. The date picker callback below writes into
        // this local, not the field.
        var dateValue: String? = sharedPref.getString("date", "")
        val startTime: String? = sharedPref.getString("startTime", "")
        val endTime: String? = sharedPref.getString("endTime", "")
        val rstMind: String? = sharedPref.getString("rstMind", "")
        val remarkd: String? = sharedPref.getString("remarkd", "")

        findViewById<TextInputEditText>(R.id.date).setText(dateValue)
        findViewById<TextInputEditText>(R.id.startTime).setText(startTime)
        findViewById<TextInputEditText>(R.id.endTime).setText(endTime)
        findViewById<TextInputEditText>(R.id.restMin).setText(rstMind)
        findViewById<TextInputEditText>(R.id.remarks).setText(remarkd)

        // Today's date in dd/MM/yyyy overwrites the restored date, so a saved date is never shown
        // when the screen opens.
        val calendar = Calendar.getInstance()
        val date2 = calendar.time
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val currenttDate = sdf.format(date2)

        findViewById<TextInputEditText>(R.id.date).setText(currenttDate)

        findViewById<TextInputEditText>(R.id.date).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // The picker opens on today. Its callback receives a zero-based month, which is
                // why month is incremented first.
                val dialog = DatePickerDialog(
                    this@ProjTimeSheetActivity,
                    DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        var month = month + 1
                        // The four branches zero-pad the day and month when they are 9 or less.
                        // For example, month index 2 and day 5 become month 3 and the text
                        // "-03-05" after the year.
                        if (dayOfMonth <= 9 && month <= 9) {
                            dateValue = "" + year + "-" + "0" + month + "-" + "0" + dayOfMonth
                        } else if (dayOfMonth <= 9 && month > 9) {
                            dateValue = "" + year + "-" + month + "-" + "0" + dayOfMonth
                        } else if (dayOfMonth > 9 && month > 9) {
                            dateValue = "" + year + "-" + month + "-" + dayOfMonth
                        } else {
                            dateValue = "" + year + "-" + "0" + month + "-" + dayOfMonth
                        }
                        // The yyyy-MM-dd string is parsed back into a Date only so it can be shown
                        // in the same dd/MM/yyyy form used for today's date. For example, day 5 of
                        // month 3 is shown as "05/03/" followed by the year.
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        var date: Date? = null
                        try {
                            date = sdf.parse(dateValue)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                        val sdf2 = SimpleDateFormat("dd/MM/yyyy")
                        val currenttDate = sdf2.format(date)
                        findViewById<TextInputEditText>(R.id.date).setText(currenttDate)

                    },
                    year,
                    month,
                    day
                )
                // Limits the picker to today or earlier, so no future date can be chosen.
                dialog.datePicker.maxDate = System.currentTimeMillis()
                dialog.show()
            }
        })

        startcalendar = Calendar.getInstance()
        endcalendar = Calendar.getInstance()
        findViewById<TextInputEditText>(R.id.startTime).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // "hh:mm a" is the same 12-hour text the start callback writes, so a saved value
                // can be parsed back into startcalendar.
                val sdf = SimpleDateFormat("hh:mm a")
                var startTime: Date? = null
                // With no stored start text, the picker opens at startcalendar's current hour and
                // minute, which is the time of day the screen was created.
                if (startTimeValue == "") {
                    calendarHour = startcalendar.get(Calendar.HOUR_OF_DAY)
                    calendarMinute = startcalendar.get(Calendar.MINUTE)
                } else {
                    try {
                        startTime = sdf.parse("" + startTimeValue)
                    } catch (e: ParseException) {
                    }
                    startcalendar.time = startTime
                    calendarHour = startcalendar.get(Calendar.HOUR_OF_DAY)
                    calendarMinute = startcalendar.get(Calendar.MINUTE)
                }
                // The final false gives a 12-hour picker, matching the AM/PM text written into the
                // field.
                timepickerdialog = TimePickerDialog(
                    this@ProjTimeSheetActivity,
                    TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                        startcalendar.set(Calendar.HOUR_OF_DAY, hour)
                        startcalendar.set(Calendar.MINUTE, minute)
                        // AM_PM is read after HOUR_OF_DAY is set, so it reflects the chosen hour.
                        // For example, hour 15 gives PM and Calendar.HOUR 3.
                        val amPm = if (startcalendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
                        // Calendar.HOUR is 0 for midnight and noon, so 0 is shown as 12. For
                        // example, hour 0 becomes "12" with AM.
                        findViewById<TextInputEditText>(R.id.startTime).setText(
                            DataUtils.checkDigit(
                                if (startcalendar.get(Calendar.HOUR) === 0) 12 else startcalendar.get(
                                    Calendar.HOUR
                                )
                            ) +
                                    ":" + DataUtils.checkDigit(startcalendar.get(Calendar.MINUTE)) + " " + amPm
                        )
                    },
                    calendarHour,
                    calendarMinute,
                    false
                )
                timepickerdialog!!.show()
            }
        })


        findViewById<TextInputEditText>(R.id.endTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val sdf = SimpleDateFormat("hh:mm a")
                var endTime: Date? = null
                // With no stored end text, the end picker opens at the start calendar's time, so
                // it begins at the chosen start.
                if(toTime == "")
                {
                    calendarHour = startcalendar.get(Calendar.HOUR_OF_DAY)
                    calendarMinute = startcalendar.get(Calendar.MINUTE)
                }
                else{
                    try {
                        endTime = sdf.parse("" + toTime)
                    } catch (e: ParseException) {
                    }
                    endcalendar.time = endTime
                    calendarHour = endcalendar.get(Calendar.HOUR_OF_DAY)
                    calendarMinute = endcalendar.get(Calendar.MINUTE)
                }

                timepickerdialog = TimePickerDialog(
                    this@ProjTimeSheetActivity,
                    TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->

                        endcalendar.set(Calendar.HOUR_OF_DAY, hour)
                        endcalendar.set(Calendar.MINUTE, minute)
                        val amPm = if (endcalendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"

                        // Built the same way as the start label, so both strings fit the single
                        // "hh:mm a" formatter used for the comparison below.
                        val endTimeHour =
                                DataUtils.checkDigit(if(endcalendar.get(Calendar.HOUR) === 0) 12  else endcalendar.get(Calendar.HOUR)  ) + ":" + DataUtils.checkDigit(endcalendar.get(Calendar.MINUTE)) + " " + amPm
                        // The trim drops every character at or below a space, including control
                        // characters, before the emptiness check.
                        var sTime = findViewById<TextInputEditText>(R.id.startTime).text.toString().trim { it <= ' ' }
                        // The end time can only be validated against a start time. Without one,
                        // the end field is cleared and the dialog is dismissed.
                        if(sTime == ""){
                            findViewById<TextInputEditText>(R.id.endTime).setText("")
                            Toast.makeText(this@ProjTimeSheetActivity, "Please Select the Start Time", Toast.LENGTH_SHORT).show()
                            timepickerdialog!!.dismiss()
                        }
                        else{
                            // Case-insensitive parsing lets "AM" and "am" both match the "hh:mm a"
                            // pattern. The English locale reads the AM/PM written above whatever
                            // the device's language.
                            val dtf = DateTimeFormatterBuilder().parseCaseInsensitive()
                                    .appendPattern(
                                        "hh:mm a"
                                    ).toFormatter(Locale.ENGLISH)
                            var time: LocalTime
                            var endTime: LocalTime
                            // The first attempt parses the text as written. On any exception it
                            // retries with both strings lowercased.
                            try {
                                sTime = findViewById<TextInputEditText>(R.id.startTime).text.toString().trim { it <= ' ' }


                                time = LocalTime.parse(sTime, dtf)
                                endTime = LocalTime.parse(endTimeHour, dtf)

                            }
                            catch(e: Exception)
                            {
                                sTime = findViewById<TextInputEditText>(R.id.startTime).text.toString().trim { it <= ' ' }.toLowerCase()

                                time = LocalTime.parse(sTime, dtf)
                                endTime = LocalTime.parse(endTimeHour.toLowerCase(), dtf)
                            }

                            // The end time has to be later than the start time
                            if(time.isAfter(endTime))
                            {
                                // Both times are same-day LocalTime values, so an end time past
                                // midnight is rejected. For example, a start of 10:00 PM is after
                                // an end of 02:00 AM.
                                findViewById<TextInputEditText>(R.id.endTime).setText("")
                                Toast.makeText(this@ProjTimeSheetActivity, "Please Select Valid Time", Toast.LENGTH_SHORT).show()
                            }
                            else if(time == endTime){
                                findViewById<TextInputEditText>(R.id.endTime).setText("")
                                Toast.makeText(this@ProjTimeSheetActivity, "Please Select Valid Time", Toast.LENGTH_SHORT).show()
                            }
                            else {


                                // Writes the same text as endTimeHour, and only after the end time
                                // has passed the comparison.
                                findViewById<TextInputEditText>(R.id.endTime).setText(
                                        DataUtils.checkDigit(if(endcalendar.get(Calendar.HOUR) === 0) 12  else endcalendar.get(Calendar.HOUR)  ) + ":" + DataUtils.checkDigit(endcalendar.get(
                                            Calendar.MINUTE
                                        )) +
                                                " " + amPm
                                )
                                timepickerdialog!!.dismiss()
                            }
                        }
                    },
                    calendarHour, calendarMinute,
                    false
                )
                timepickerdialog!!.show()

            }
        })


        // Confirm validates the fields, persists them as the draft and moves to the final project
        // work screen.
        findViewById<AppCompatButton>(R.id.confirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val date: String =
                    findViewById<TextInputEditText>(R.id.date).text.toString().trim()
                val startTime: String =
                    findViewById<TextInputEditText>(R.id.startTime).text.toString().trim()
                val endTime: String =
                    findViewById<TextInputEditText>(R.id.endTime).text.toString().trim()
                val restMin: String =
                    findViewById<TextInputEditText>(R.id.restMin).text.toString().trim()
                // The checks run in field order, and only the first empty field is reported.
                // Remarks is not checked, so it may be blank.
                if (date == "") {
                    Toast.makeText(
                        this@ProjTimeSheetActivity,
                        "Please select the date.....",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (startTime == "") {
                    Toast.makeText(
                        this@ProjTimeSheetActivity,
                        "Please select the Start Time.....",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (endTime == "") {
                    Toast.makeText(
                        this@ProjTimeSheetActivity,
                        "Please select the End Time.....",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (restMin == "") {
                    Toast.makeText(
                        this@ProjTimeSheetActivity,
                        "Please select the Rest Mins.....",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Saved under the same keys onCreate reads, so reopening the screen restores
                    // the start time, end time, rest minutes and remarks.
                    val sharedPref: SharedPreferences =
                        getSharedPreferences("ProjectTimesheet", Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = sharedPref.edit()
                    editor.putString(
                        "date",
                        "" + findViewById<TextInputEditText>(R.id.date).text.toString().trim()
                    )
                    editor.putString(
                        "startTime",
                        "" + findViewById<TextInputEditText>(R.id.startTime).text.toString().trim()
                    )
                    editor.putString(
                        "endTime",
                        "" + findViewById<TextInputEditText>(R.id.endTime).text.toString().trim()
                    )
                    editor.putString(
                        "rstMind",
                        "" + findViewById<TextInputEditText>(R.id.restMin).text.toString().trim()
                    )
                    editor.putString(
                        "remarkd",
                        "" + findViewById<TextInputEditText>(R.id.remarks).text.toString().trim()
                    )
                    // apply commits the edits in the background. The next activity receives the
                    // values through the intent, not the preferences.
                    editor.apply()
                    val intent = Intent(
                        this@ProjTimeSheetActivity,
                        ProjectWorkFinalActivity::class.java
                    )
                    // "From" carries "timesheet" into ProjectWorkFinalActivity. The "" + prefixes
                    // turn each value into a String before it is added as an extra.
                    intent.putExtra("From", "timesheet")
                    intent.putExtra("projectnames", ""+projectnames)
                    intent.putExtra("projectid",""+projectid)
                    intent.putExtra("inventorylist",""+inventoryList)
                    intent.putExtra("employeeListItem",""+employeeListItem)
                    intent.putExtra(
                        "date",
                        "" + findViewById<TextInputEditText>(R.id.date).text.toString().trim()
                    )
                    intent.putExtra(
                        "startTime",
                        "" + findViewById<TextInputEditText>(R.id.startTime).text.toString().trim()
                    )
                    intent.putExtra(
                        "endTime",
                        "" + findViewById<TextInputEditText>(R.id.endTime).text.toString().trim()
                    )
                    intent.putExtra(
                        "rstMind",
                        "" + findViewById<TextInputEditText>(R.id.restMin).text.toString().trim()
                    )
                    intent.putExtra(
                        "remarkd",
                        "" + findViewById<TextInputEditText>(R.id.remarks).text.toString().trim()
                    )
                    // This activity is not finished here, so it stays on the back stack behind the
                    // final screen.
                    startActivity(intent)
                }
            }
        })


    }

    /**
     * Finishes this screen explicitly, then lets the default back handling run.
     */
    override fun onBackPressed() {

        finish()
        super.onBackPressed()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // The up arrow enabled in onCreate is routed through the same back handling, so it
            // closes this screen rather than navigating to a parent.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
