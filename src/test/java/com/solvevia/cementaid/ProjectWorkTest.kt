/*
 * Walks the project work flow from the drawer: the project list and its search, the inventory rows
 * screen, employee selection, the time sheet, and the final summary that submits to the server.
 * The workRows, employees and timeSheet helpers each build on the one before, so a test can begin
 * at any step with the earlier steps filled in the same way. The last test checks what the server
 * stored, the notification sent to the approver, and that the drafts kept in SharedPreferences are
 * cleared.
 */
package com.solvevia.cementaid

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.solvevia.cementaid.activity.ProjTimeSheetActivity
import com.solvevia.cementaid.activity.ProjectEmployeeActivity
import com.solvevia.cementaid.activity.ProjectWorkEdit
import com.solvevia.cementaid.activity.ProjectWorkFinalActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

class ProjectWorkTest : FlowTest() {

    /** The Project Work list from the drawer, the Tambaram Flyover row tapped: its rows screen, inventory loaded. */
    fun workRows(): ProjectWorkEdit {
        val home = drawer(R.id.projWork)
        click(rows(home)[0], R.id.plantname)
        // Row 0 of the list is the Tambaram Flyover project; its rows screen is returned once its
        // inventory list has an adapter.
        return startWithList(nextStarted(home))
    }

    /** One row: TMT bar (uom Kg), quantity 120, structure Pier Cap P4, a remark. */
    fun fillRow(row: View) {
        pick(row.findViewById(R.id.plantItem), "TMT", "TMT Steel Bar 12 mm")
        // Choosing the item fills the unit field from it, which is checked as Kg before the
        // quantity is typed.
        assertEquals("Kg", text(row, R.id.uomText))
        row.findViewById<TextView>(R.id.quantity).text = "120"
        pick(row.findViewById(R.id.structure), "Pier", "Pier Cap P4")
        row.findViewById<TextView>(R.id.remarkText).text = "Cage tied"
    }

    fun employees(): ProjectEmployeeActivity {
        val edit = workRows()
        // The date picked with offset 1 reappears as day(1, ...) in the summary, and as
        // projectdate in the stored work.
        pickDate(edit.findViewById(R.id.date2), 1)
        fillRow(rows(edit)[0])
        click(edit, R.id.next)
        return startWithList(nextStarted(edit))
    }

    fun timeSheet(): ProjTimeSheetActivity {
        val employees = employees()
        // Row 2 is ticked: the employee that later checks expect as E103.
        click(rows(employees)[2], R.id.chkSelected)
        click(employees, R.id.next)
        return start(nextStarted(employees))
    }

    @Test
    fun listShowsTheProjectsSearchesAndOpensTheRows() {
        val home = drawer(R.id.projWork)
        assertEquals("Project Work", home.supportActionBar!!.title)
        assertEquals(listOf("Tambaram Flyover", "Oragadam Warehouse Slab"), texts(home, R.id.list, R.id.plantname))
        // The mixed-case query still matches, so the search ignores case.
        search(home, "oRAGADAM")
        assertEquals(listOf("Oragadam Warehouse Slab"), texts(home, R.id.list, R.id.plantname))
        click(rows(home)[0], R.id.plantname)
        assertEquals("Oragadam Warehouse Slab", text(start<ProjectWorkEdit>(nextStarted(home)), R.id.projectName))
    }

    @Test
    fun aFailedListSaysSoAndSearchDoesNotCrash() {
        val home = failedList(R.id.projWork)
        assertEquals("Network Connection Error", toast())
        search(home, "Tambaram")
        assertEquals(0, rows(home).size)
    }

    @Test
    fun rowsNeedTheDateEveryFieldAndOneRowThenOpenTheEmployees() {
        val edit = workRows()
        assertEquals(2, rows(edit).size)
        click(edit, R.id.next)
        assertEquals("Please select the date...", toast())
        assertGoesBack(pickDate(edit.findViewById(R.id.date2), 1), 7)
        assertEquals(day(1, "dd-MMM-yyyy"), text(edit, R.id.date2))
        click(edit, R.id.next)
        // After this next, a single row is left, and it is half filled with only an item before
        // deleteThenRefill.
        assertEquals("Please enter atleast one Items", toast())
        val row = rows(edit).single()
        pick(row.findViewById(R.id.plantItem), "SHUT", "Shuttering Oil")
        deleteThenRefill(edit, row, R.id.next, ::fillRow)
        val next = nextStarted(edit)
        assertEquals(ProjectEmployeeActivity::class.java.name, next.component!!.className)
        // The rows travel to the employee screen as a JSON string extra; keys such as qTY are read
        // as the intent spells them.
        val item = JsonParser.parseString(next.getStringExtra("inventorylist")).asJsonArray.single().asJsonObject
        assertEquals(listOf("ST005", "TMT Steel Bar 12 mm", "Kg", "120", "Pier Cap P4", "STR01", "Cage tied"),
            listOf("code", "plantItem", "uom", "qTY", "structure", "structureid", "remark").map { item[it].asString })
    }

    @Test
    fun employeesSearchWhateverTheCaseAndLeadOnByTheirTicks() {
        val employees = employees()
        // All four employees are listed, and next with none ticked skips the time sheet and goes
        // straight to the final screen.
        assertEquals(listOf("Murugan S", "Lakshmi R", "Arjun Patel", "Karthik V"), texts(employees, R.id.list, R.id.content))
        click(employees, R.id.next)
        assertEquals(ProjectWorkFinalActivity::class.java.name, nextStarted(employees).component!!.className)
        search(employees, "aRJUN")
        assertEquals(listOf("Arjun Patel"), texts(employees, R.id.list, R.id.content))
        click(rows(employees)[0], R.id.chkSelected)
        click(employees, R.id.next)
        val next = nextStarted(employees)
        assertEquals(ProjTimeSheetActivity::class.java.name, next.component!!.className)
        // Only the ticked employee is passed on, as JSON under employeeListItem.
        assertEquals("E103", JsonParser.parseString(next.getStringExtra("employeeListItem")).asJsonArray.single().asJsonObject["employeeid"].asString)
    }

    @Test
    fun timeSheetWantsTheStartBeforeTheEndThenOpensTheFinal() {
        val sheet = timeSheet()
        // An end time chosen before any start time is refused with a toast, and the end field is
        // left empty.
        pickTime(sheet.findViewById(R.id.endTime), 10, 0)
        assertEquals("Please Select the Start Time", toast())
        assertEquals("", text(sheet, R.id.endTime))
        confirmTimeSheet(sheet)
        val next = nextStarted(sheet)
        assertEquals(ProjectWorkFinalActivity::class.java.name, next.component!!.className)
        // The time sheet forwards its values as string extras; its date is day 0 in dd/MM/yyyy
        // form, unlike the rows screen's picked date.
        assertEquals(listOf("timesheet", "Tambaram Flyover", day(0, "dd/MM/yyyy"), "09:30 AM", "05:15 PM", "30", "Pour done"),
            listOf("From", "projectnames", "date", "startTime", "endTime", "rstMind", "remarkd").map { next.getStringExtra(it) })
    }

    @Test
    fun aPhoneInTamilStillTakesTheEndTime() {
        val sheet = timeSheet()
        val locale = Locale.getDefault()
        // The default locale is switched only around the time picking and restored in finally, so
        // other tests keep the original locale.
        Locale.setDefault(Locale("ta", "IN"))
        try {
            confirmTimeSheet(sheet)
        } finally {
            Locale.setDefault(locale)
        }
        // The end time must still be passed on as 05:15 PM in English form, although it was picked
        // while the Tamil default locale was in force.
        assertEquals("05:15 PM", nextStarted(sheet).getStringExtra("endTime"))
    }

    @Test
    fun withTheNetworkLostTheEmployeesSearchAndTheRowsNextStillWork() {
        val edit = workRows()
        pickDate(edit.findViewById(R.id.date2), 1)
        fillRow(rows(edit)[0])
        click(edit, R.id.next)
        val next = nextStarted(edit)
        ApplicationSingleton.API_URL_NEW = "http://127.0.0.1:1/"  // nothing answers there
        // The address changes only after the rows screen has moved on, so only the employee
        // screen's request fails.
        val employees = start<ProjectEmployeeActivity>(next)
        waitFor("the request to fail") { !ShadowDialog.getLatestDialog().isShowing }
        search(employees, "arjun")
        // With no employee list loaded, search must not throw and must show nothing.
        assertEquals(0, rows(employees).size)
        val again = start<ProjectWorkEdit>(edit.intent)  // the project opened again: its saved row and two blank ones
        waitFor("the request to fail") { !ShadowDialog.getLatestDialog().isShowing }
        // Next still works on the reopened rows screen, using the row saved earlier, despite the
        // failed request.
        click(again, R.id.next)
        assertEquals(ProjectEmployeeActivity::class.java.name, nextStarted(again).component!!.className)
    }

    @Test
    fun submitStoresTheWorkNotifiesTheApproverAndClearsTheDraft() {
        val sheet = timeSheet()
        confirmTimeSheet(sheet)
        val final = start<ProjectWorkFinalActivity>(nextStarted(sheet))
        // Two dates appear: the picked work date in dd-MMM-yyyy form and the time sheet's day 0 in
        // dd/MM/yyyy form.
        assertEquals(listOf("Project Name : Tambaram Flyover", "Date : " + day(1, "dd-MMM-yyyy"), "Date : " + day(0, "dd/MM/yyyy"),
            "Start Time : 09:30 AM", "End Time : 05:15 PM", "Rest Mins : 30", "Remark : Pour done"),
            listOf(R.id.textView2, R.id.datetextView2, R.id.date, R.id.startTime, R.id.endTime, R.id.restMins, R.id.remark).map { text(final, it) })
        val row = rows(final)[0]
        assertEquals(listOf("Inventory Name : TMT Steel Bar 12 mm", "Structure Name : Pier Cap P4", "Quantity : 120", "UOM : Kg", "Remark : Cage tied"),
            listOf(R.id.plantItemText, R.id.structure, R.id.textView3, R.id.uom, R.id.remark).map { text(row, it) })
        assertEquals(listOf("Arjun Patel"), texts(final, R.id.employeelist, R.id.plantname))
        click(final, R.id.next)
        val done = alert()
        assertEquals("Success", shadowOf(done).title)
        val stored = server.lastStored("projectwork")!!
        // The stored work carries the picked date, not the time sheet's, as projectdate, and names
        // the second user as notifyuserid.
        assertEquals(listOf("PRJ101", "Tambaram Flyover", day(1, "dd/MM/yyyy"), "09:30 AM", "05:15 PM", "30", "Pour done", "ANITA"),
            listOf("projectid", "projectnames", "projectdate", "starttime", "endtime", "restmin", "remarks", "notifyuserid").map { stored[it].asString })
        val item = stored["inventorylist"].asJsonArray.single().asJsonObject
        assertEquals(listOf("ST005", "120", "STR01", "Cage tied"), listOf("code", "quantity", "structureid", "inventoryremarks").map { item[it].asString })
        assertEquals("E103", stored["employeelist"].asJsonArray.single().asJsonObject["employeeid"].asString)
        // The success message names the refno that the server gave the stored work.
        assertEquals("Project work ${stored["refno"].asString} saved", message(done))
        val notice = server.notificationsOf("ANITA")[0].asJsonObject
        assertEquals(listOf("Project Work", "Pending"), listOf(notice["transfertype"].asString, notice["subtype"].asString))
        val prefs = RuntimeEnvironment.getApplication()
        // Submitting empties the three drafts the flow kept in SharedPreferences, so each key read
        // here is back to an empty string.
        assertEquals(listOf("", "", ""), listOf("ProjectWorkEdit" to "inventorylist", "ProjectEmployee" to "employeeListItem", "ProjectTimesheet" to "startTime")
            .map { prefs.getSharedPreferences(it.first, Context.MODE_PRIVATE).getString(it.second, null) })
        yes(done)
        val home = nextStarted(final)
        // Closing the alert opens Home with isFrom set to Project, which titles it Project Work.
        assertEquals("Project", home.getStringExtra("isFrom"))
        assertEquals("Project Work", start<HomeActivity>(home).supportActionBar!!.title)
    }
}
