/*
 * Collects the time-sheet part of a batching-plant mix entry (a date, start and end times, rest
 * minutes and remarks) and passes it on together with the values this screen received. onCreate
 * reads ten string extras, restores the last confirmed entry from the "BatchPlantTimesheet"
 * preferences, and wires picker dialogs to the date and time fields. Both time pickers take their
 * opening position from calendarHour and calendarMinute and keep the picked times in startcalendar
 * and endcalendar; the end picker checks its result against the text in the start field. Confirm
 * validates the fields, writes them back to the same preferences and starts
 * BatchingPlantMixFinalActivity with everything.
 */
package com.solvevia.cementaid.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimeSheetActivity : AppCompatActivity() {
    /**
     * Holds whichever time dialog was built last; the end picker's callback dismisses through this
     * reference.
     */
    var timepickerdialog: TimePickerDialog? = null

    /**
     * Opening hour (0–23) for the next time dialog, set by the start or end click listener just
     * before the dialog is built.
     */
    @JvmField
    var calendarHour: Int = 0

    @JvmField
    var calendarMinute: Int = 0
    private var CalendarHour: Int = 0
    var CalendarMinute: Int = 0
    private val format = ""
    /**
     * Last picked start time; only its hour and minute matter. The end picker also opens at this
     * time while toTime is empty.
     */
    var startcalendar: Calendar = Calendar.getInstance()
    /**
     * Last picked end time, used for the end picker's position only when toTime is not empty.
     */
    var endcalendar: Calendar = Calendar.getInstance()

    var dateValue: String = "";
    var batchingplantitem: String = "";
    var batchingplantid: String = "";
    var projectItem: String = "";
    var projectId: String = "";
    var plantItem: String = "";
    var plantId: String = "";
    var uomValue: String = "";
    var qntyValue: String = "";
    var blantListItem: String = "";
    var employeeListItem: String = "";
    /**
     * When not empty, parsed as "hh:mm a" to position the start picker instead of startcalendar's
     * current time.
     */
    var startTimeValue: String = "";
    var toTime: String = "";

    /**
     * Closes this screen and then lets the default back handling run; the toolbar's up arrow also
     * lands here.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.time_sheet)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Batching Plant Mix-Time Sheet")

        // Each of these ten extras must be present, because !! throws on a missing one. None is
        // shown on screen; all are forwarded unchanged on confirm.
        batchingplantitem = intent.getStringExtra("batchingplantitem")!!
        batchingplantid = intent.getStringExtra("batchingplantid")!!
        projectItem = intent.getStringExtra("projectItem")!!
        projectId = intent.getStringExtra("projectId")!!
        plantItem = intent.getStringExtra("plantItem")!!
        plantId = intent.getStringExtra("plantId")!!
        uomValue = intent.getStringExtra("uomValue")!!
        qntyValue = intent.getStringExtra("qntyValue")!!
        blantListItem = intent.getStringExtra("blantListItem")!!
        employeeListItem = intent.getStringExtra("employeeListItem")!!

        // Restores the last confirmed entry; any key never saved comes back as an empty string.
        val preferences: SharedPreferences =
            getSharedPreferences("BatchPlantTimesheet", Context.MODE_PRIVATE)
        var date: String? = preferences.getString("date", "");
        var startTime: String? = preferences.getString("startTime", "")
        var endTime: String? = preferences.getString("endTime", "")
        var rstMind: String? = preferences.getString("rstMind", "")
        var remarkd: String? = preferences.getString("remarkd", "")

        findViewById<TextInputEditText>(R.id.date).setText(date)
        findViewById<TextInputEditText>(R.id.startTime).setText(startTime)
        findViewById<TextInputEditText>(R.id.endTime).setText(endTime)
        findViewById<TextInputEditText>(R.id.restMin).setText(rstMind)
        findViewById<TextInputEditText>(R.id.remarks).setText(remarkd)


        // The restored date is replaced at once by today's date, so the date field always starts
        // filled.
        val current = Calendar.getInstance().time // Capture the current date
        val form = SimpleDateFormat("dd/MM/yyyy") // Date Format
        val wom_due_date = form.format(current) // Convert the date to String format at the desired format
        findViewById<TextInputEditText>(R.id.date).setText(wom_due_date) // Assign the value to the date field.

        // The dialog always opens on today's date, whatever the field currently shows.
        findViewById<TextInputEditText>(R.id.date).setOnClickListener {
            val c: Calendar = Calendar.getInstance()
            val mYear: Int = c.get(Calendar.YEAR)
            val mMonth: Int = c.get(Calendar.MONTH)
            val mDay: Int = c.get(Calendar.DAY_OF_MONTH)
            val datePickerDialog = DatePickerDialog(this,
                { view, year, monthOfYear, dayOfMonth ->
                    if ((monthOfYear + 1) <= 9 && dayOfMonth <= 9) {
                        date = year.toString() + "-" + "0" + (monthOfYear + 1)
                            .toString() + "-" + "0" + dayOfMonth
                    } else if (dayOfMonth <= 9 && (monthOfYear + 1) > 9) {
                        date = year.toString() + "-" + (monthOfYear + 1)
                            .toString() + "-" + "0" + dayOfMonth
                    } else if (dayOfMonth > 9 && (monthOfYear + 1) > 9) {
                        date = year.toString() + "-" + (monthOfYear + 1)
                            .toString() + "-" + dayOfMonth
                    } else {
                        date = year.toString() + "-" + "0" + (monthOfYear + 1)
                            .toString() + "-" + dayOfMonth
                    }
                    // Round-trips the string through a Date to show it as dd/MM/yyyy, so
                    // year-01-15 becomes 15/01/year.
                    val inputFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                    var date3: Date? = null
                    try {
                        date3 = inputFormat.parse(date)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val outputFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy") // You can change format of output here
                    val wo_due_date = outputFormat.format(date3)
                    findViewById<TextInputEditText>(R.id.date).setText(
                        wo_due_date
                    )
                }, mYear, mMonth, mDay
            )

            // Days after today cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis())
            datePickerDialog.show()
        }

        findViewById<AppCompatButton>(R.id.confirm).setOnClickListener {
            // The checks run in field order and only the first empty field is reported. Remarks
            // are optional and never checked. The end must still be later than the start, which
            // may have been changed after the end was picked.
            val timeFormat = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
            when {
                findViewById<TextInputEditText>(R.id.date).text.toString().trim().toString() == "" -> {
                    Toast.makeText(this, "Please select the date.....", Toast.LENGTH_SHORT).show()
                }
                findViewById<TextInputEditText>(R.id.startTime).text.toString().trim().toString() == "" -> {
                    Toast.makeText(this, "Please select the Start Time.....", Toast.LENGTH_SHORT).show()
                }
                findViewById<TextInputEditText>(R.id.endTime).text.toString().trim().toString() == "" -> {
                    Toast.makeText(this, "Please select the End Time.....", Toast.LENGTH_SHORT).show()
                }
                !LocalTime.parse(findViewById<TextInputEditText>(R.id.startTime).text.toString().trim(), timeFormat)
                    .isBefore(LocalTime.parse(findViewById<TextInputEditText>(R.id.endTime).text.toString().trim(), timeFormat)) -> {
                    Toast.makeText(this, "Please Select Valid Time", Toast.LENGTH_SHORT).show()
                }
                findViewById<TextInputEditText>(R.id.restMin).text.toString().trim().toString() == "" -> {
                    Toast.makeText(this, "Please select the Rest Mins.....", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    val preferences: SharedPreferences =
                        getSharedPreferences("BatchPlantTimesheet", Context.MODE_PRIVATE)
                    val editor = preferences.edit()
                    // Saves the confirmed values so the next onCreate can restore them; apply()
                    // writes asynchronously and does not block the click.
                    editor.putString("date", ""+findViewById<TextInputEditText>(R.id.date).text.toString().trim())
                    editor.putString("startTime", ""+findViewById<TextInputEditText>(R.id.startTime).text.toString().trim())
                    editor.putString("endTime", ""+findViewById<TextInputEditText>(R.id.endTime).text.toString().trim())
                    editor.putString("rstMind", ""+findViewById<TextInputEditText>(R.id.restMin).text.toString().trim())
                    editor.putString("remarkd", ""+findViewById<TextInputEditText>(R.id.remarks).text.toString().trim())
                    editor.apply()

                    // The "From" extra tells the next screen this entry came from the time sheet.
                    // The ten received values and the five field values follow, each prefixed with
                    // "" so every extra is a non-null String.
                    val intent = Intent(this@TimeSheetActivity, BatchingPlantMixFinalActivity::class.java)
                    intent.putExtra("From", "timesheet")
                    intent.putExtra("batchingplantitem", "" + batchingplantitem)
                    intent.putExtra("batchingplantid", "" + batchingplantid)
                    intent.putExtra("projectItem", "" + projectItem)
                    intent.putExtra("projectId", "" + projectId)
                    intent.putExtra("plantItem", "" + plantItem)
                    intent.putExtra("plantId", "" + plantId)
                    intent.putExtra("uomValue", "" + uomValue)
                    intent.putExtra("qntyValue", "" + qntyValue)
                    intent.putExtra("blantListItem", "" + blantListItem)
                    intent.putExtra("employeeListItem", "" + employeeListItem)
                    intent.putExtra("date", ""+findViewById<TextInputEditText>(R.id.date).text.toString().trim())
                    intent.putExtra("startTime", ""+findViewById<TextInputEditText>(R.id.startTime).text.toString().trim())
                    intent.putExtra("endTime", ""+findViewById<TextInputEditText>(R.id.endTime).text.toString().trim())
                    intent.putExtra("rstMind", ""+findViewById<TextInputEditText>(R.id.restMin).text.toString().trim())
                    intent.putExtra("remarkd", ""+findViewById<TextInputEditText>(R.id.remarks).text.toString().trim())
                    startActivity(intent)
                }
            }
        }

        // Fresh instances, so both pickers first open at the current time until a value is picked.
        startcalendar = Calendar.getInstance()
        endcalendar = Calendar.getInstance()

        findViewById<TextInputEditText>(R.id.startTime).setOnClickListener {
            val dateFormat = SimpleDateFormat("hh:mm a")
            var date3: Date? = null
            // With no stored start text, the dialog opens at startcalendar, which is either now or
            // the last picked start.
            if (startTimeValue == "") {
                calendarHour = startcalendar[Calendar.HOUR_OF_DAY]
                calendarMinute = startcalendar[Calendar.MINUTE]
            } else {
                try {
                    date3 = dateFormat.parse("" + startTimeValue)
                } catch (e: ParseException) {
                }
                startcalendar.time = date3
                calendarHour = startcalendar[Calendar.HOUR_OF_DAY]
                calendarMinute = startcalendar[Calendar.MINUTE]
            }
            // The final false asks for a 12-hour dialog; its result still arrives as hourOfDay
            // 0–23.
            timepickerdialog = TimePickerDialog(this@TimeSheetActivity,
                OnTimeSetListener { timePicker, hourOfDay, minute ->
                    startcalendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    startcalendar[Calendar.MINUTE] = minute
                    var dialog = "AM"
                    // AM_PM and HOUR are recomputed from the HOUR_OF_DAY just set: hourOfDay 13
                    // gives PM and HOUR 1.
                    if (startcalendar[Calendar.AM_PM] == Calendar.AM) {
                    } else {
                        dialog = "PM"
                    }
                    // HOUR runs 0–11, so midnight and noon (HOUR 0) are shown as 12; for example,
                    // hourOfDay 0 and minute 5 are shown with hour 12 and AM.
                    findViewById<TextInputEditText>(R.id.startTime).setText(
                        "" + DataUtils.checkDigit(
                            if (startcalendar[Calendar.HOUR] == 0) 12 else startcalendar[Calendar.HOUR]
                        ) + ":" + DataUtils.checkDigit(startcalendar[Calendar.MINUTE]) + " " + dialog
                    )
                }, calendarHour, calendarMinute, false)
            timepickerdialog!!.show()
        }

        findViewById<TextInputEditText>(R.id.endTime).setOnClickListener {
            val dateFormat = SimpleDateFormat("hh:mm a")
            var date3: Date? = null
            // With no stored end text, the end dialog opens at the start time rather than the last
            // picked end.
            if (toTime == "") {
                calendarHour = startcalendar[Calendar.HOUR_OF_DAY]
                calendarMinute = startcalendar[Calendar.MINUTE]
            } else {
                try {
                    date3 = dateFormat.parse("" + toTime)
                } catch (e: ParseException) {
                }
                endcalendar.time = date3
                calendarHour = endcalendar[Calendar.HOUR_OF_DAY]
                calendarMinute = endcalendar[Calendar.MINUTE]
            }
            timepickerdialog = TimePickerDialog(this@TimeSheetActivity,
                OnTimeSetListener { timePicker, hourOfDay, minute ->
                    endcalendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    endcalendar[Calendar.MINUTE] = minute
                    var dialog = "AM"
                    if (endcalendar[Calendar.AM_PM] == Calendar.AM) {
                    } else {
                        dialog = "PM"
                    }
                    val TIME =
                        "" + DataUtils.checkDigit(if (endcalendar[Calendar.HOUR] == 0) 12 else endcalendar[Calendar.HOUR]) + ":" + DataUtils.checkDigit(
                            endcalendar[Calendar.MINUTE]
                        ) + " " + dialog
                    val from = findViewById<TextInputEditText>(R.id.startTime)
                    // An end time is accepted only after a start time exists, so the end field is
                    // cleared and the dialog closed.
                    if (from.text.toString().trim { it <= ' ' } == "") {
                        findViewById<TextInputEditText>(R.id.endTime).setText("")
                        Toast.makeText(this@TimeSheetActivity, "Please Select the Start Time", Toast.LENGTH_SHORT)
                            .show()
                        timepickerdialog!!.dismiss()
                    } else {
                        val formatter: DateTimeFormatter =
                            DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("hh:mm a").toFormatter(Locale.ENGLISH)

                        var currentTime: LocalTime?
                        var checkIn: LocalTime?
                        try {
                            // Both times are parsed with a case-insensitive "hh:mm a" pattern,
                            // its AM/PM in English as the pickers write it whatever the device
                            // language. If that throws, the same text is parsed again in lower
                            // case, and a second failure is not caught here.
                            currentTime = LocalTime.parse(from.text.toString().trim { it <= ' ' }, formatter)
                            checkIn = LocalTime.parse(TIME, formatter)
                        } catch (e: Exception) {
                            // Retry with lower-case input
                            currentTime =
                                LocalTime.parse(from.text.toString().trim { it <= ' ' }.lowercase(Locale.getDefault()),
                                    formatter)
                            checkIn = LocalTime.parse(TIME.lowercase(Locale.getDefault()), formatter)
                        }


                        // The end must be strictly later than the start on the same day. For
                        // example, start 09:30 AM with end 09:30 AM or 08:00 AM clears the field,
                        // and start 10:00 PM with end 02:00 AM is also rejected because LocalTime
                        // does not wrap past midnight.
                        if (currentTime!!.isAfter(checkIn)) {
                            findViewById<TextInputEditText>(R.id.endTime).setText("")
                            Toast.makeText(this@TimeSheetActivity, "Please Select Valid Time", Toast.LENGTH_SHORT)
                                .show()
                        } else if (currentTime == checkIn) {
                            findViewById<TextInputEditText>(R.id.endTime).setText("")
                            Toast.makeText(this@TimeSheetActivity, "Please Select Valid Time", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            findViewById<TextInputEditText>(R.id.endTime).setText(TIME)
                            timepickerdialog!!.dismiss()
                        }
                    }
                }, calendarHour, calendarMinute, false)
            timepickerdialog!!.show()
        }
    }

    /**
     * The up arrow enabled in onCreate has the id android.R.id.home and is handled like the back
     * button; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }
}
