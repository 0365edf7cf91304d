package com.solvevia.cementaid

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Helpers for the batching plant and project work flows: drawer, lists, autocompletes and pickers. */
abstract class FlowTest : AppTest() {

    /** Logs in as ravi and opens a drawer item as the user does; gives Home once its list has loaded. */
    fun drawer(item: Int): HomeActivity {
        val home = login()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        waitFor("the list") { home.findViewById<RecyclerView>(R.id.list)?.adapter != null }
        return home
    }

    /** Lays the recycler out and gives its row views. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun rows(a: Activity, list: Int = R.id.list) = rows(a.findViewById<RecyclerView>(list))

    fun texts(a: Activity, list: Int, id: Int) = rows(a, list).map { it.findViewById<TextView>(id).text.toString() }

    fun search(a: Activity, query: String) {
        a.findViewById<SearchView>(R.id.search).setQuery(query, false)
        waitFor("the filter") { true }
    }

    fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); waitFor("the click") { true } }

    fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); waitFor("the click") { true } }

    /** Presses the positive button of a dialog (its click is posted to the main looper). */
    fun yes(dialog: AlertDialog) { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); waitFor("the dialog") { true } }

    fun toast(): String = ShadowToast.getTextOfLatestToast()?.toString() ?: ""

    /** Types into an autocomplete and picks the suggestion that reads [label], as a tap on it does;
     *  the typed text must show underlined at the start of that suggestion, whatever its case. */
    fun pick(field: AutoCompleteTextView, typed: String, label: String) {
        field.requestFocus()
        field.setText(typed)
        lateinit var row: View
        waitFor("suggestion $label") {
            val a = field.adapter
            (0 until a.count).map { a.getView(it, null, field.parent as ViewGroup) }
                .firstOrNull { it.findViewById<TextView>(R.id.lbl_name).text.toString() == label }?.also { row = it } != null
        }
        val text = row.findViewById<TextView>(R.id.lbl_name).text as? Spanned
        assertTrue("$typed underlined in $label", text?.getSpans(0, typed.length, UnderlineSpan::class.java)?.any { text.getSpanEnd(it) == typed.length } == true)
        field.onItemClickListener.onItemClick(null, row, 0, 0)
        waitFor("the pick") { true }
    }

    /** Opens the date picker of [field], picks the day [daysBack] days before today and gives the dialog. */
    fun pickDate(field: View, daysBack: Int): DatePickerDialog {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        yes(dialog)
        return dialog
    }

    /** The picker lets the user go back [days] days and no further. */
    fun assertGoesBack(dialog: DatePickerDialog, days: Int) {
        val limit = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.timeInMillis
        assertTrue(dialog.datePicker.minDate in limit - 60000..limit)
    }

    fun pickTime(field: View, hour: Int, minute: Int) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        yes(dialog)
    }

    /** Fills a time sheet (09:30 AM to 05:15 PM, 30 rest minutes) and confirms it. */
    fun confirmTimeSheet(sheet: Activity) {
        pickTime(sheet.findViewById(R.id.startTime), 9, 30)
        pickTime(sheet.findViewById(R.id.endTime), 17, 15)
        sheet.findViewById<TextView>(R.id.restMin).text = "30"
        sheet.findViewById<TextView>(R.id.remarks).text = "Pour done"
        click(sheet, R.id.confirm)
    }

    fun day(daysBack: Int, pattern: String): String =
        java.text.SimpleDateFormat(pattern).format(Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }.time)
}
