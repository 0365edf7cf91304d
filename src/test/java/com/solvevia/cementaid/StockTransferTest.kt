package com.solvevia.cementaid

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.solvevia.cementaid.activity.HomeFinalActivity
import com.solvevia.cementaid.activity.NonStockItemActivity
import com.solvevia.cementaid.activity.StockItemActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

class StockTransferTest : AppTest() {

    /** Fills the stock transfer form opened from the drawer; before each step, expect(home, toast) may press fabStock. */
    private fun form(expect: (HomeActivity, String) -> Unit = { _, _ -> }): Intent {
        val home = login()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.home, 0)
        val from = home.findViewById<AutoCompleteTextView>(R.id.fromLacation)
        waitFor("locations") { from.adapter != null }
        expect(home, "Please Enter From Location...")
        pick(from, "chennai")
        expect(home, "Please fill To Location...")
        pick(home.findViewById(R.id.toLocation), "TAMBARAM")
        expect(home, "Please select the date...")
        home.findViewById<View>(R.id.date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance()
        day.add(Calendar.DATE, -7)
        assertEquals(SimpleDateFormat("yyyyMMdd").format(day.time), SimpleDateFormat("yyyyMMdd").format(picker.datePicker.minDate))
        day.add(Calendar.DATE, 6)
        picker.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DATE])
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(SimpleDateFormat("dd-MMM-yyyy").format(day.time), text(home, R.id.date))
        expect(home, "Please Select To Notify...")
        layout(home.findViewById<Spinner>(R.id.toNotify)).setSelection(1, false)
        waitFor("notify pick") { home.selectedToNotifyName == "ANITA" }
        expect(home, "Please fill vehicle number...")
        home.findViewById<EditText>(R.id.toVehicle).setText("TN 09 AB 1234")
        home.findViewById<View>(R.id.fabStock).performClick()
        return nextStarted(home)
    }

    /** Types into an autocomplete field and picks its first suggestion. */
    private fun pick(field: AutoCompleteTextView, typed: String) {
        field.setText(typed)
        waitFor("suggestions for $typed") { field.adapter.count > 0 }
        val parent = ListView(field.context)
        field.onItemClickListener.onItemClick(parent, field.adapter.getView(0, null, parent), 0, 0)
    }

    /** Lays a view out as the screen would, so that it has its children. */
    private fun <T : View> layout(view: T): T {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view
    }

    /** The laid-out rows of a list. */
    private fun rows(activity: Activity, id: Int = R.id.list): List<View> {
        val list = layout(activity.findViewById<RecyclerView>(id))
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(row: View, typed: String, quantity: String) {
        pick(row.findViewById(R.id.description), typed)
        row.findViewById<EditText>(R.id.quantity).setText(quantity)
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun confirmDelete(row: View) {
        row.findViewById<View>(R.id.remove).performClick()
        val dialog = alert()
        assertEquals("Are you sure you want to Delete?", message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun stockItems(): StockItemActivity {
        val items = start<StockItemActivity>(form())
        waitFor("stock catalogue") { rows(items).size == 2 }
        return items
    }

    /** Stock and non-stock rows through to the final screen. */
    private fun finalScreen(): HomeFinalActivity {
        val items = stockItems()
        row(rows(items)[0], "opc", "50")
        click(items, R.id.fabNonStock)
        val nonStock = start<NonStockItemActivity>(nextStarted(items))
        row(rows(nonStock)[0], "oil", "4")
        click(nonStock, R.id.fabNonStock)
        return start(nextStarted(nonStock))
    }

    @Test
    fun formChecksFieldsInOrderThenOpensStockItems() {
        val intent = form { home, toast ->
            home.findViewById<View>(R.id.fabStock).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        assertEquals(StockItemActivity::class.java.name, intent.component!!.className)
        assertEquals("Central Store - Chennai", intent.getStringExtra("selectedFromLocation"))
        assertEquals("LOC01", intent.getStringExtra("selectedFromLocationId"))
        assertEquals("LOC02", intent.getStringExtra("selectedToLocationId"))
        assertEquals("2", intent.getStringExtra("selectedToNotify"))
        assertEquals("ANITA", intent.getStringExtra("selectedToNotifyName"))
        assertEquals("TN 09 AB 1234", intent.getStringExtra("selectedVehicleNo"))
    }

    @Test
    fun stockRowsFillFromTheCatalogueAndRemovedRowsNoLongerBlockNext() {
        val items = stockItems()
        row(rows(items)[0], "sand", "5")
        assertEquals("River Sand", text(items, R.id.description))
        assertEquals("m3", text(items, R.id.uomText))
        click(items, R.id.add)
        assertEquals(3, rows(items).size)
        rows(items)[2].findViewById<View>(R.id.remove).performClick()
        assertEquals(2, rows(items).size)
        rows(items)[1].findViewById<EditText>(R.id.description).setText("Hand-typed item")
        click(items, R.id.fabNonStock)
        assertEquals("Please enter all the fields", ShadowToast.getTextOfLatestToast())
        confirmDelete(rows(items)[1])
        confirmDelete(rows(items)[0])
        assertEquals(0, rows(items).size)
        click(items, R.id.fabNonStock)
        val nonStock = start<NonStockItemActivity>(nextStarted(items))
        assertEquals("[]", nonStock.intent.getStringExtra("selectedstockList"))
        click(nonStock, R.id.fabNonStock)
        assertEquals("Please enter atleast one Stock/ Non Stock Items", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nonStockRowsComeFromTheNonStockListAndRemovedRowsNoLongerBlockNext() {
        val items = stockItems()
        row(rows(items)[0], "cement", "50")
        click(items, R.id.fabNonStock)
        val nonStock = start<NonStockItemActivity>(nextStarted(items))
        row(rows(nonStock)[0], "HELMET", "")
        assertEquals("Safety Helmet", text(nonStock, R.id.description))
        assertEquals("Nos", text(nonStock, R.id.uomText))
        click(nonStock, R.id.fabNonStock)
        assertEquals("Please enter all the fields", ShadowToast.getTextOfLatestToast())
        confirmDelete(rows(nonStock)[0])
        click(nonStock, R.id.fabNonStock)
        val next = nextStarted(nonStock)
        assertEquals(HomeFinalActivity::class.java.name, next.component!!.className)
        assertEquals("[]", next.getStringExtra("selectednonstockList"))
    }

    @Test
    fun submitStoresTheTransferNotifiesAndReturnsHome() {
        val final = finalScreen()
        val day = Calendar.getInstance()
        day.add(Calendar.DATE, -1)
        assertEquals("From Location : Central Store - Chennai", text(final, R.id.textView2).trim())
        assertEquals("To Notify : ANITA", text(final, R.id.toNotifyText))
        assertEquals("Vehicle No : TN 09 AB 1234", text(final, R.id.tovehicleText))
        assertEquals("Date : " + SimpleDateFormat("dd-MMM-yyyy").format(day.time), text(final, R.id.toDateText))
        assertEquals("OPC 53 Grade Cement (50 kg bag)", text(final, R.id.description))
        assertEquals("Shuttering Oil", rows(final, R.id.nonStocklist)[0].findViewById<TextView>(R.id.description).text.toString())
        click(final, R.id.next)
        val dialog = alert()
        assertEquals("Success", shadowOf(dialog).title.toString())
        val stored = server.lastStored("stocktransfer")
        assertEquals("Stock transfer " + stored["refno"].asString + " saved and sent to ANITA", message(dialog))
        assertEquals("LOC01", stored["fromlocationcode"].asString)
        assertEquals("LOC02", stored["tolocationcode"].asString)
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(day.time), stored["stockdate"].asString)
        assertEquals("ST001", stored["stocklist"].asJsonArray[0].asJsonObject["code"].asString)
        assertEquals("50", stored["stocklist"].asJsonArray[0].asJsonObject["quantity"].asString)
        assertEquals("NS001", stored["nonstocklist"].asJsonArray[0].asJsonObject["code"].asString)
        val note = server.notificationsOf("ANITA")[0].asJsonObject
        assertEquals(listOf(stored["refno"].asString, "Stock Transfer", "Pending"), listOf(note["id"].asString, note["transfertype"].asString, note["subtype"].asString))
        assertEquals("", final.getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE).getString("selectedFromLocation", null))
        assertEquals("", final.getSharedPreferences("StockListItems", Context.MODE_PRIVATE).getString("selectedstockList", null))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val next = nextStarted(final)
        assertEquals("Home", next.getStringExtra("isFrom"))
        val home = start<HomeActivity>(next)
        assertEquals("Stock Transfer", home.supportActionBar!!.title)
        assertTrue(home.findViewById<View>(R.id.fabStock).isShown)
    }

    @Test
    fun staleTokenOnSubmitGivesTheAlertWhoseOkLogsOut() {
        val final = finalScreen()
        ApplicationSingleton.token = "stale"
        click(final, R.id.next)
        val dialog = alert()
        assertEquals("Alert", shadowOf(dialog).title.toString())
        assertEquals("authentication failed", message(dialog))
        assertEquals(null, server.lastStored("stocktransfer"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, nextStarted(final).component!!.className)
        assertEquals("", ApplicationSingleton.userid)
    }
}
