/*
 * Walks the Batching Plant Mix flow end to end: the list, header, items, employees, time sheet and
 * final summary. Each screen is reached through the helper above it in the chain, so later helpers
 * inherit every earlier step. The tests check the validation toasts in the order each screen
 * checks its fields. They also check the extras passed from screen to screen, the body stored on
 * the server, the approver notification and the cleared draft preferences. Failure cases stop the
 * StubServer or replace the token to reach the error paths.
 */
package com.solvevia.cementaid

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.JsonParser
import com.solvevia.cementaid.activity.BatchPlantEditItemActivity
import com.solvevia.cementaid.activity.BatchingPlantEdit
import com.solvevia.cementaid.activity.BatchingPlantMixFinalActivity
import com.solvevia.cementaid.activity.EmployeeActivity
import com.solvevia.cementaid.activity.TimeSheetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

class BatchingPlantTest : FlowTest() {

    /** The Batching Plant Mix list from the drawer, the row of [plant] tapped: the header screen. */
    fun header(plant: String = "RMC Plant 2 - Oragadam"): BatchingPlantEdit {
        val home = drawer(R.id.batching)
        // Rows are found by plant name rather than by position, so the order of the list does not
        // matter here.
        rows(home).map { it.findViewById<TextView>(R.id.plantname) }.first { it.text == plant }.performClick()
        return start(nextStarted(home))
    }

    /** Fills the header in the order Next checks it, pressing Next before each step when [checks] gives the toast expected. */
    fun items(checks: ((String) -> Unit)? = null): BatchPlantEditItemActivity {
        val edit = header()
        val steps = listOf(
            "Please select the Project..." to { pick(edit.findViewById(R.id.projectName), "Orag", "Oragadam Warehouse Slab") },
            "Please select the Plant Items..." to { pick(edit.findViewById(R.id.plantItem), "M30", "M30 Grade Concrete") },
            "Please select the date..." to { pickDate(edit.findViewById(R.id.date1), 2) },
            "Please enter the quantity..." to { edit.findViewById<TextView>(R.id.quantity).text = "10" })
        // With checks given, Next is pressed before each step while that field is still empty, so
        // the toast must name the first missing field. For example, before the project is picked
        // the toast must be the project message.
        for ((missing, step) in steps) { checks?.let { click(edit, R.id.next); it(missing) }; step() }
        click(edit, R.id.next)
        return startWithList(nextStarted(edit))
    }

    /** One item row: OPC cement, quantity 2.5 (total 25.0), the total then typed by hand as 30, design and supplier. */
    fun fillItem(row: View) {
        pick(row.findViewById(R.id.description), "OPC", "OPC 53 Grade Cement")
        row.findViewById<TextView>(R.id.quantity).text = "2.5"
        // The total follows the quantity as it is typed: 2.5 times the header quantity of 10 gives
        // 25.0.
        assertEquals("25.0", text(row, R.id.totalquantity))
        // The total is then overwritten, so the later checks for 30 prove that the typed total is
        // the one kept.
        row.findViewById<TextView>(R.id.totalquantity).text = "30"
        row.findViewById<TextView>(R.id.design).text = "M30 mix"
        row.findViewById<TextView>(R.id.supplier).text = "UltraTech"
    }

    fun employees(): EmployeeActivity {
        val items = items()
        fillItem(rows(items)[0])
        click(items, R.id.fabNonStock)
        return startWithList(nextStarted(items))
    }

    /**
     * Clicks the checkbox in the row whose name matches, which runs the adapter's click listener.
     */
    fun tick(a: android.app.Activity, name: String) = click(rows(a).first { text(it, R.id.content) == name }, R.id.chkSelected)

    /**
     * Reads the tick state from freshly laid-out rows, so it shows the isSelected value restored
     * when the rows were bound.
     */
    fun ticked(a: android.app.Activity) = rows(a).filter { it.findViewById<CheckBox>(R.id.chkSelected).isChecked }.map { text(it, R.id.content) }

    fun timeSheet(): TimeSheetActivity {
        val employees = employees()
        tick(employees, "Lakshmi R")
        click(employees, R.id.next)
        return start(nextStarted(employees))
    }

    fun final(): BatchingPlantMixFinalActivity {
        val sheet = timeSheet()
        confirmTimeSheet(sheet)
        return start(nextStarted(sheet))
    }

    @Test
    fun listShowsThePlantsSearchesWhateverTheCaseAndOpensTheHeader() {
        val home = drawer(R.id.batching)
        assertEquals("Batching Plant Mix", home.supportActionBar!!.title)
        assertEquals(listOf("RMC Plant 1 - Sriperumbudur", "RMC Plant 2 - Oragadam", "Site Batching Plant - Tambaram"), texts(home, R.id.list, R.id.plantname))
        // The lowercase "rmc" must match the two capitalised plant names, and "SITE" the one
        // written in mixed case.
        search(home, "rmc")
        assertEquals(2, rows(home).size)
        search(home, "SITE")
        assertEquals(listOf("Site Batching Plant - Tambaram"), texts(home, R.id.list, R.id.plantname))
        click(rows(home)[0], R.id.plantname)
        val edit = start<BatchingPlantEdit>(nextStarted(home))
        assertEquals("Site Batching Plant - Tambaram", text(edit, R.id.blantName))
    }

    @Test
    fun aFailedListSaysSoAndSearchDoesNotCrash() {
        val home = failedList(R.id.batching)
        assertEquals("Network Connection Error", toast())
        search(home, "RMC")
        // Searching an empty list must leave zero rows and must not throw.
        assertEquals(0, rows(home).size)
    }

    @Test
    fun headerChecksInOrderThenOpensTheItems() {
        val items = items { assertEquals(it, toast()) }
        // The last date dialog shown belongs to the header, and it must let the user go back seven
        // days.
        assertGoesBack(ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().last(), 7)
        val extras = items.intent
        // The header passes the date in two forms: dd-MMM-yyyy for display and dd/MM/yyyy for
        // storage.
        assertEquals(listOf("RMC Plant 2 - Oragadam", "BP02", "Oragadam Warehouse Slab", "PRJ102", "M30 Grade Concrete", "PI02", "m3", "10", day(2, "dd-MMM-yyyy"), day(2, "dd/MM/yyyy")),
            listOf("batchingplantitem", "batchingplantid", "projectItem", "projectId", "plantItem", "plantId", "uomValue", "qntyValue", "selecteddateValue", "selecteddateDBValue").map { extras.getStringExtra(it) })
    }

    @Test
    fun itemsNeedEveryFieldAndOneRowThenOpenTheEmployees() {
        val items = items()
        assertEquals(2, rows(items).size)
        click(items, R.id.fabNonStock)
        assertEquals("Please enter atleast one Items", toast())
        val row = rows(items).single()
        pick(row.findViewById(R.id.description), "fly", "Fly Ash")
        // Picking an item also sets the row's unit from the suggestion.
        assertEquals("Kg", text(row, R.id.uomText))
        deleteThenRefill(items, row, R.id.fabNonStock, ::fillItem)
        val next = nextStarted(items)
        assertEquals(EmployeeActivity::class.java.name, next.component!!.className)
        // The items travel as a JSON array string in the blantListItem extra, and single()
        // requires exactly one item in it.
        val item = JsonParser.parseString(next.getStringExtra("blantListItem")).asJsonArray.single().asJsonObject
        assertEquals(listOf("INV01", "OPC 53 Grade Cement", "Kg", "2.5", "30", "M30 mix", "UltraTech"),
            listOf("inventorycode", "description", "uom", "qty", "totalQTY", "design", "supplier").map { item[it].asString })
    }

    @Test
    fun aQuantityBegunWithADecimalPointLeavesTheTotalBlankUntilItIsANumber() {
        val row = rows(items())[0]
        // Each typed quantity is multiplied by the header's 10: "2" gives 20.0, "." alone is not a
        // number so the total is blank, and ".5" gives 5.0.
        for ((typed, total) in listOf("2" to "20.0", "." to "", ".5" to "5.0")) {
            row.findViewById<TextView>(R.id.quantity).text = typed
            assertEquals(total, text(row, R.id.totalquantity))
        }
    }

    @Test
    fun employeesThatFailToLoadSaySoAndTheSearchFieldStaysHarmless() {
        val items = items()
        fillItem(rows(items)[0])
        click(items, R.id.fabNonStock)
        val next = nextStarted(items)
        // The server is stopped after the items screen built its intent and before the employee
        // screen starts, so only the employee load fails.
        server.stop()
        val employees = start<EmployeeActivity>(next)
        waitFor("the error toast") { toast() == "Network Connection Error" }
        search(employees, "lak")
        assertEquals(0, rows(employees).size)
    }

    @Test
    fun employeesSearchWhateverTheCaseAndKeepTheirTicks() {
        val employees = employees()
        assertEquals(listOf("Murugan S", "Lakshmi R", "Arjun Patel", "Karthik V"), texts(employees, R.id.list, R.id.content))
        search(employees, "LAKSHMI")
        assertEquals(listOf("Lakshmi R"), texts(employees, R.id.list, R.id.content))
        // The name is ticked while the search is on, and the tick must survive when the search is
        // cleared.
        tick(employees, "Lakshmi R")
        search(employees, "")
        assertEquals(listOf("Lakshmi R"), ticked(employees))
        click(employees, R.id.next)
        val sheet = nextStarted(employees)
        assertEquals(TimeSheetActivity::class.java.name, sheet.component!!.className)
        assertTrue(sheet.getStringExtra("employeeListItem")!!.contains("Lakshmi R"))
        // Restarting from the same intent must show the earlier tick again.
        val again = startWithList<EmployeeActivity>(employees.intent)
        assertEquals(listOf("Lakshmi R"), ticked(again))
        // Unticking leaves no employee selected, and the final screen then hides its employee
        // section.
        tick(again, "Lakshmi R")
        click(again, R.id.next)
        val final = start<BatchingPlantMixFinalActivity>(nextStarted(again))
        assertEquals(View.GONE, final.findViewById<View>(R.id.employeeListLay).visibility)
    }

    @Test
    fun timeSheetChecksTimesAndFieldsInOrder() {
        val sheet = timeSheet()
        // The date starts out as today.
        assertEquals(day(0, "dd/MM/yyyy"), text(sheet, R.id.date))
        sheet.findViewById<TextView>(R.id.date).text = ""
        click(sheet, R.id.confirm)
        assertEquals("Please select the date.....", toast())
        pickDate(sheet.findViewById(R.id.date), 1)
        assertEquals(day(1, "dd/MM/yyyy"), text(sheet, R.id.date))
        click(sheet, R.id.confirm)
        assertEquals("Please select the Start Time.....", toast())
        pickTime(sheet.findViewById(R.id.startTime), 9, 30)
        assertEquals("09:30 AM", text(sheet, R.id.startTime))
        // End times at or before the 9:30 start, here 9:00 and exactly 9:30, are rejected and
        // leave the field empty.
        for (end in listOf(9 to 0, 9 to 30)) {
            pickTime(sheet.findViewById(R.id.endTime), end.first, end.second)
            assertEquals("Please Select Valid Time", toast())
            assertEquals("", text(sheet, R.id.endTime))
        }
        click(sheet, R.id.confirm)
        assertEquals("Please select the End Time.....", toast())
        pickTime(sheet.findViewById(R.id.endTime), 17, 15)
        // 17:15 shows in 12-hour form as 05:15 PM.
        assertEquals("05:15 PM", text(sheet, R.id.endTime))
        click(sheet, R.id.confirm)
        assertEquals("Please select the Rest Mins.....", toast())
        sheet.findViewById<TextView>(R.id.restMin).text = "30"
        click(sheet, R.id.confirm)
        val next = nextStarted(sheet)
        assertEquals(BatchingPlantMixFinalActivity::class.java.name, next.component!!.className)
        // Remarks left empty are passed on as an empty string.
        assertEquals(listOf("timesheet", day(1, "dd/MM/yyyy"), "09:30 AM", "05:15 PM", "30", ""),
            listOf("From", "date", "startTime", "endTime", "rstMind", "remarkd").map { next.getStringExtra(it) })
    }

    @Test
    fun timeSheetChecksTheEndWhateverTheDeviceLanguage() {
        val sheet = timeSheet()
        val locale = Locale.getDefault()
        // Under a Japanese default locale the AM/PM markers change, yet the end check must still
        // reject 9:00 and the field must still show 05:15 PM.
        Locale.setDefault(Locale.JAPAN)
        try {
            pickTime(sheet.findViewById(R.id.startTime), 9, 30)
            pickTime(sheet.findViewById(R.id.endTime), 9, 0)
            assertEquals(listOf("Please Select Valid Time", ""), listOf(toast(), text(sheet, R.id.endTime)))
            pickTime(sheet.findViewById(R.id.endTime), 17, 15)
            assertEquals("05:15 PM", text(sheet, R.id.endTime))
        } finally {
            // Restored in finally, so the changed default locale does not carry into later tests.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun submitStoresTheMixNotifiesTheApproverAndClearsTheDraft() {
        val final = final()
        assertEquals(listOf("Batch Plant Name : RMC Plant 2 - Oragadam", "Project Name : Oragadam Warehouse Slab", "Plant Item : M30 Grade Concrete",
            "Quantity : 10", "UOM : m3", "Date : " + day(2, "dd-MMM-yyyy"), "Start Time : 09:30 AM", "End Time : 05:15 PM", "Rest Mins : 30", "Remark : Pour done"),
            listOf(R.id.textView2, R.id.projName, R.id.plantName, R.id.quantity, R.id.uom, R.id.dateText, R.id.startTime, R.id.endTime, R.id.restMins, R.id.remark).map { text(final, it) })
        assertEquals(listOf("OPC 53 Grade Cement"), texts(final, R.id.list, R.id.description))
        assertEquals(listOf("30"), texts(final, R.id.list, R.id.totalQty))
        assertEquals(listOf("Lakshmi R"), texts(final, R.id.employeelist, R.id.plantname))
        click(final, R.id.next)
        val done = alert()
        assertEquals("Success", shadowOf(done).title)
        // Takes the latest body that the server stored under this name.
        val stored = server.lastStored("batchingplantmix")!!
        // The stored date uses dd/MM/yyyy, while the summary shows dd-MMM-yyyy.
        assertEquals(listOf("BP02", "PRJ102", "PI02", "10", "m3", day(2, "dd/MM/yyyy"), "09:30 AM", "05:15 PM", "30", "Pour done", "ANITA"),
            listOf("batchingplantid", "projectid", "plantid", "quantity", "uom", "plantdate", "starttime", "endtime", "restmin", "remarks", "notifyuserid").map { stored[it].asString })
        // The typed total of 30 is stored, not the computed 25.0.
        assertEquals("30", stored["inventorylist"].asJsonArray[0].asJsonObject["totquantity"].asString)
        assertEquals("E102", stored["employeelist"].asJsonArray.single().asJsonObject["employeeid"].asString)
        // The reference number is read from the stored body, so the message is checked without
        // fixing that number.
        assertEquals("Batching plant mix ${stored["refno"].asString} saved", message(done))
        val notice = server.notificationsOf("ANITA")[0].asJsonObject
        assertEquals(listOf("Batching Plant", "Pending"), listOf(notice["transfertype"].asString, notice["subtype"].asString))
        val prefs = RuntimeEnvironment.getApplication()
        // After the submit, each screen's draft file must hold an empty string under its key. A
        // null here would mean the key is absent, and the check fails.
        assertEquals(listOf("", "", "", ""), listOf("BatchPlantEdit" to "projectItem", "BatchPlantEditItem" to "blantListItem", "BatchPlantEmployee" to "employeeListItem", "BatchPlantTimesheet" to "startTime")
            .map { prefs.getSharedPreferences(it.first, Context.MODE_PRIVATE).getString(it.second, null) })
        yes(done)
        val home = nextStarted(final)
        // Home is reopened with isFrom set to BatchPlant, and it shows the Batching Plant Mix
        // list.
        assertEquals("BatchPlant", home.getStringExtra("isFrom"))
        assertEquals("Batching Plant Mix", start<HomeActivity>(home).supportActionBar!!.title)
    }

    @Test
    fun anExpiredSessionOnSubmitLogsOut() {
        val final = final()
        // The token is replaced just before the submit, so only the save request carries it.
        ApplicationSingleton.token = "expired"
        click(final, R.id.next)
        assertAuthenticationFailedLogsOut(final)
        // Nothing may be stored when the session is rejected.
        assertEquals(null, server.lastStored("batchingplantmix"))
    }
}
