/*
 * Drives the stock transfer flow against the test server AppTest provides: the drawer's form on
 * HomeActivity, the stock item screen, the non-stock item screen and the final summary, whose
 * submit stores the transfer. form() logs in, fills the form in the order its checks run and
 * returns the intent fabStock launched. Each later screen is started from the intent its
 * predecessor launched, so it sees exactly the extras passed along. Tests check toasts, extras,
 * the record and notification the server holds, and the shared preferences left behind.
 */
package com.solvevia.cementaid

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import com.google.android.material.navigation.NavigationView
import com.solvevia.cementaid.activity.HomeFinalActivity
import com.solvevia.cementaid.activity.NonStockItemActivity
import com.solvevia.cementaid.activity.StockItemActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StockTransferTest : AppTest() {

    /** Fills the stock transfer form opened from the drawer; before each step, expect(home, toast) may press fabStock. */
    private fun form(expect: (HomeActivity, String) -> Unit = { _, _ -> }): Intent {
        val home = login()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.home, 0)
        val from = home.findViewById<AutoCompleteTextView>(R.id.fromLacation)
        // pick needs the from-location adapter, which is set only once the locations have loaded.
        waitFor("locations") { from.adapter != null }
        // expect runs before each field is filled, so a fabStock press there meets exactly one
        // empty field: first the from location, then the to location, date, notify person and
        // vehicle number.
        expect(home, "Please Enter From Location...")
        pick(from, "chennai", "Central Store - Chennai")
        expect(home, "Please fill To Location...")
        pick(home.findViewById(R.id.toLocation), "SITE", "Site - Tambaram Flyover")
        expect(home, "Please select the date...")
        assertGoesBack(pickDate(home.findViewById(R.id.date), 1), 7)
        // pickDate and day take the same offset, 1, so the field must show that day as
        // dd-MMM-yyyy.
        assertEquals(day(1, "dd-MMM-yyyy"), text(home, R.id.date))
        expect(home, "Please Select To Notify...")
        layout(home.findViewById<Spinner>(R.id.toNotify)).setSelection(1, false)
        // Spinner selection callbacks run after layout rather than inside setSelection, hence the
        // wait until the activity records ANITA.
        waitFor("notify pick") { home.selectedToNotifyName == "ANITA" }
        expect(home, "Please fill vehicle number...")
        home.findViewById<EditText>(R.id.toVehicle).setText("TN 09 AB 1234")
        click(home, R.id.fabStock)
        return nextStarted(home)
    }

    /** Picks the item that reads [label] in a row's description and enters its quantity. */
    private fun row(row: View, typed: String, label: String, quantity: String) {
        pick(row.findViewById(R.id.description), typed, label)
        row.findViewById<EditText>(R.id.quantity).setText(quantity)
    }

    private fun stockItems(): StockItemActivity {
        val items = start<StockItemActivity>(form())
        waitFor("stock catalogue") { rows(items).size == 2 }
        return items
    }

    /** Stock and non-stock rows through to the final screen. */
    private fun finalScreen(): HomeFinalActivity {
        val items = stockItems()
        row(rows(items)[0], "opc", "OPC 53 Grade Cement (50 kg bag)", "50")
        // fabNonStock is the forward button on both item screens; the stock row is 50 bags of OPC
        // and the non-stock row 4 of Shuttering Oil.
        click(items, R.id.fabNonStock)
        val nonStock = start<NonStockItemActivity>(nextStarted(items))
        row(rows(nonStock)[0], "oil", "Shuttering Oil", "4")
        click(nonStock, R.id.fabNonStock)
        return start(nextStarted(nonStock))
    }

    @Test
    fun formChecksFieldsInOrderThenOpensStockItems() {
        val intent = form { home, expected ->
            click(home, R.id.fabStock)
            assertEquals(expected, toast())
        }
        // With every field filled the press reaches StockItemActivity, and the extras carry
        // location codes and notify id 2 beside the display names.
        assertEquals(StockItemActivity::class.java.name, intent.component!!.className)
        assertEquals("Central Store - Chennai", intent.getStringExtra("selectedFromLocation"))
        assertEquals("LOC01", intent.getStringExtra("selectedFromLocationId"))
        assertEquals("LOC02", intent.getStringExtra("selectedToLocationId"))
        assertEquals("2", intent.getStringExtra("selectedToNotify"))
        assertEquals("ANITA", intent.getStringExtra("selectedToNotifyName"))
        assertEquals("TN 09 AB 1234", intent.getStringExtra("selectedVehicleNo"))
    }

    @Test
    fun aStockCatalogueThatFailsToLoadSaysSo() {
        val intent = form()
        // Stopping the server after the form is built leaves only the catalogue request to fail,
        // and the screen reports it with a toast.
        server.stop()
        start<StockItemActivity>(intent)
        waitFor("the error toast") { toast() == "Network Connection Error" }
    }

    @Test
    fun stockRowsFillFromTheCatalogueAndRemovedRowsNoLongerBlockNext() {
        val items = stockItems()
        row(rows(items)[0], "sand", "River Sand", "5")
        assertEquals("River Sand", text(items, R.id.description))
        assertEquals("m3", text(items, R.id.uomText))
        click(items, R.id.add)
        assertEquals(3, rows(items).size)
        // The added third row is gone as soon as remove is clicked, while rows 0 and 1 go through
        // confirmDelete below.
        click(rows(items)[2], R.id.remove)
        assertEquals(2, rows(items).size)
        rows(items)[1].findViewById<EditText>(R.id.description).setText("Hand-typed item")
        click(items, R.id.fabNonStock)
        // Row 1 has a hand-typed description and no quantity, so moving to the next screen is
        // refused.
        assertEquals("Please enter all the fields", toast())
        confirmDelete(rows(items)[1])
        confirmDelete(rows(items)[0])
        assertEquals(0, rows(items).size)
        click(items, R.id.fabNonStock)
        val nonStock = start<NonStockItemActivity>(nextStarted(items))
        // With every stock row deleted the stock screen still moves on, passing an empty JSON
        // list; the non-stock screen is where having no items at all is refused.
        assertEquals("[]", nonStock.intent.getStringExtra("selectedstockList"))
        click(nonStock, R.id.fabNonStock)
        assertEquals("Please enter atleast one Stock/ Non Stock Items", toast())
    }

    @Test
    fun nonStockRowsComeFromTheNonStockListAndRemovedRowsNoLongerBlockNext() {
        val items = stockItems()
        row(rows(items)[0], "cement", "OPC 53 Grade Cement (50 kg bag)", "50")
        click(items, R.id.fabNonStock)
        val nonStock = start<NonStockItemActivity>(nextStarted(items))
        // Quantity is left empty so the next press is refused.
        row(rows(nonStock)[0], "SAFETY", "Safety Helmet", "")
        assertEquals("Safety Helmet", text(nonStock, R.id.description))
        assertEquals("Nos", text(nonStock, R.id.uomText))
        click(nonStock, R.id.fabNonStock)
        assertEquals("Please enter all the fields", toast())
        confirmDelete(rows(nonStock)[0])
        // With that incomplete row deleted, the cement row from the stock screen is enough to
        // reach HomeFinalActivity, with an empty non-stock list.
        click(nonStock, R.id.fabNonStock)
        val next = nextStarted(nonStock)
        assertEquals(HomeFinalActivity::class.java.name, next.component!!.className)
        assertEquals("[]", next.getStringExtra("selectednonstockList"))
    }

    @Test
    fun submitStoresTheTransferNotifiesAndReturnsHome() {
        val final = finalScreen()
        assertEquals("From Location : Central Store - Chennai", text(final, R.id.textView2).trim())
        assertEquals("To Notify : ANITA", text(final, R.id.toNotifyText))
        assertEquals("Vehicle No : TN 09 AB 1234", text(final, R.id.tovehicleText))
        assertEquals("Date : " + day(1, "dd-MMM-yyyy"), text(final, R.id.toDateText))
        assertEquals("OPC 53 Grade Cement (50 kg bag)", text(final, R.id.description))
        assertEquals("Shuttering Oil", texts(final, R.id.nonStocklist, R.id.description)[0])
        click(final, R.id.next)
        val dialog = alert()
        assertEquals("Success", shadowOf(dialog).title.toString())
        // refno is generated when the transfer is stored, so the message and the notification are
        // checked against the stored value rather than a fixed one.
        val stored = server.lastStored("stocktransfer")
        assertEquals("Stock transfer " + stored["refno"].asString + " saved and sent to ANITA", message(dialog))
        assertEquals("LOC01", stored["fromlocationcode"].asString)
        assertEquals("LOC02", stored["tolocationcode"].asString)
        assertEquals(day(1, "dd/MM/yyyy"), stored["stockdate"].asString)
        assertEquals("ST001", stored["stocklist"].asJsonArray[0].asJsonObject["code"].asString)
        assertEquals("50", stored["stocklist"].asJsonArray[0].asJsonObject["quantity"].asString)
        assertEquals("NS001", stored["nonstocklist"].asJsonArray[0].asJsonObject["code"].asString)
        val note = server.notificationsOf("ANITA")[0].asJsonObject
        assertEquals(listOf(stored["refno"].asString, "Stock Transfer", "Pending"), listOf(note["id"].asString, note["transfertype"].asString, note["subtype"].asString))
        // A successful submit clears the saved form and stock list to empty strings rather than
        // removing them, so getString returns "" and not the null default.
        assertEquals("", final.getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE).getString("selectedFromLocation", null))
        assertEquals("", final.getSharedPreferences("StockListItems", Context.MODE_PRIVATE).getString("selectedstockList", null))
        yes(dialog)
        val next = nextStarted(final)
        // Accepting the dialog returns to HomeActivity with isFrom Home, which shows the transfer
        // form again with fabStock visible.
        assertEquals("Home", next.getStringExtra("isFrom"))
        val home = start<HomeActivity>(next)
        assertEquals("Stock Transfer", home.supportActionBar!!.title)
        assertTrue(home.findViewById<View>(R.id.fabStock).isShown)
    }

    @Test
    fun staleTokenOnSubmitGivesTheAlertWhoseOkLogsOut() {
        val final = finalScreen()
        // A token the server rejects: the submit must end in the authentication alert, whose OK
        // logs out, and nothing may be stored.
        ApplicationSingleton.token = "stale"
        click(final, R.id.next)
        assertAuthenticationFailedLogsOut(final)
        assertEquals(null, server.lastStored("stocktransfer"))
    }
}
