/*
 * Provides steps that the batching plant and project work tests share, built on the base test
 * helpers. They reach a drawer list after login, start a screen and wait until its RecyclerView
 * has an adapter, walk an item rows screen through its validation messages, and fill a time sheet
 * through Robolectric's shadowed time picker. Each step waits for the adapter to be set rather
 * than for a fixed delay, so callers get a screen whose list is ready to query.
 */
package com.solvevia.cementaid

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog

/** Steps that the batching plant and project work flows share: drawer list, loaded screens, item rows and time sheet. */
abstract class FlowTest : AppTest() {

    /** Logs in as ravi and opens a drawer item as the user does; gives Home once its list has loaded. */
    fun drawer(item: Int): HomeActivity {
        val home = login()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        // The safe call covers the moment before the fragment holding the list is attached; a set
        // adapter is taken to mean the list has loaded.
        waitFor("the list") { home.findViewById<RecyclerView>(R.id.list)?.adapter != null }
        return home
    }

    /** Starts the screen that an intent names and gives it once its list has loaded. */
    fun <T : Activity> startWithList(intent: Intent): T {
        val screen = start<T>(intent)
        waitFor("the list of ${screen.javaClass.simpleName}") { screen.findViewById<RecyclerView>(R.id.list).adapter != null }
        return screen
    }

    /** On an item rows screen whose one row, [row], is half filled: [next] wants every field; once the row is
     *  deleted it wants a row; a new row filled by [fill] and the spare row removed, [next] is pressed again. */
    fun deleteThenRefill(screen: Activity, row: View, next: Int, fill: (View) -> Unit) {
        click(screen, next)
        assertEquals("Please enter all the fields", toast())
        confirmDelete(row)
        assertEquals(0, rows(screen).size)
        click(screen, next)
        assertEquals("Please enter atleast one Items", toast())
        click(screen, R.id.addItems)
        fill(rows(screen)[0])
        // The add button leaves a second, blank row here, so removing it brings the count back to
        // one before next is pressed; otherwise the every-field check would fail again.
        click(rows(screen)[1], R.id.remove)
        assertEquals(1, rows(screen).size)
        click(screen, next)
    }

    fun pickTime(field: View, hour: Int, minute: Int) {
        field.performClick()
        // The cast fails the test if the latest dialog is not a TimePickerDialog. updateTime takes
        // the hour in 24-hour form, so 17 and 15 become 05:15 PM.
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
}
