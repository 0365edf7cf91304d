/*
 * Drives the notification screens: the list and its search, the detail screen for stock transfer,
 * batching plant and project work entries, accepting and rejecting a transfer, and the path from
 * quotation approval to price revision. Entries are first posted straight to the server over HTTP
 * with OkHttp as another user, so the app only ever reads them back. Each test opens the list from
 * the drawer or the badge, taps a row and starts the activity the tap queued. It then checks both
 * that screen and what the server last stored.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.solvevia.cementaid.activity.NotificationViewEdit
import com.solvevia.cementaid.activity.QuatationApprovalActivity
import com.solvevia.cementaid.activity.QuatationFinalActivity
import com.solvevia.cementaid.fragment.NotificationFragment
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

class NotificationTest : AppTest() {

    /**
     * A stock transfer body addressed to the second user; a test that needs it addressed to the
     * default user swaps the tonotify value with replace.
     */
    private val stock = """{"fromlocation":"Central Store - Chennai","fromlocationcode":"LOC01","tolocation":"Site - Tambaram Flyover",
        "tolocationcode":"LOC02","tonotify":"ANITA","vehicleno":"TN01AB1234","stockdate":"12/03/2024",
        "stocklist":[{"code":"ST001","description":"OPC 53 Grade Cement (50 kg bag)","uom":"Bag","quantity":"40","purchaseprice":"385.00"}],
        "nonstocklist":[{"code":"NS002","description":"Safety Helmet","uom":"Nos","quantity":"5","purchaseprice":"180.00"}]}"""
    /**
     * Shared time-sheet fields, written without surrounding braces so they can be spliced into the
     * batching plant and project work bodies as extra members.
     */
    private val sheet = """"employeelist":[{"employeeid":"E101","employeename":"Murugan S"}],"date":"12/03/2024",
        "starttime":"09:00","endtime":"17:00","restmin":"30","remarks":"Night pour""""
    private val plant = """{"batchingplantid":"BP01","batchingplantitem":"RMC Plant 1 - Sriperumbudur","plantid":"PI02",
        "plantitem":"M30 Grade Concrete","projectid":"PRJ101","projectname":"Tambaram Flyover","uom":"m3","quantity":"12",
        "plantdate":"12/03/2024","inventorylist":[{"inventorycode":"INV02","inventorydescription":"Fly Ash","uom":"Kg",
        "quantity":"80","totquantity":"960","designer":"Lakshmi R","supplier":"Ultratech"}],$sheet}"""
    private val work = """{"projectid":"PRJ102","projectnames":"Oragadam Warehouse Slab","projectdate":"12/03/2024",
        "inventorylist":[{"code":"ST003","description":"River Sand","uom":"m3","quantity":"6","structureid":"STR02",
        "structurename":"Deck Slab Span 3","inventoryremarks":""}],$sheet}"""

    /** Sends an entry straight to the stand-in as that user (logged in there), with the body the app's final screen sends. */
    private fun sendAs(user: String, call: String, body: String) {
        // This login makes the server issue the user a token, which is then read back with
        // tokenOf. anEndedSessionOnAcceptLeadsBackToLogin uses the same kind of login to end the
        // app's own session.
        post("login", """{"username":"${user.lowercase()}","password":"${user.lowercase()}@123","companyid":"cementuat"}""")
        val json = JsonParser.parseString(body).asJsonObject
        // userid and token are added to the parsed body in the same way the app's request carries
        // them, and the server must answer isSaved "true".
        json.addProperty("userid", user)
        json.addProperty("token", server.tokenOf(user))
        assertEquals("true", post(call, json.toString())["isSaved"].asString)
    }

    private fun post(call: String, body: String): JsonObject {
        val request = Request.Builder().url(server.baseUrl() + call)
            .post(RequestBody.create(MediaType.get("application/json"), body)).build()
        // use closes the response once its body is read; a missing body fails on the !! instead of
        // returning.
        OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    /** Opens Notifications from the drawer item or the badge (or finds them open) and gives the loaded list. */
    private fun notifications(home: HomeActivity, via: String = "drawer"): RecyclerView {
        // With via set to "open", neither branch fires and only the list already on screen is
        // awaited.
        if (via == "badge") badge(home).performClick()
        if (via == "drawer") home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.notification, 0)
        var list: RecyclerView? = null
        waitFor("the notifications") {
            // The NotificationFragment in content_frame is looked up on every pass, so a fragment
            // attached after the click is still found.
            list = (home.supportFragmentManager.findFragmentById(R.id.content_frame) as? NotificationFragment)
                ?.view?.findViewById(R.id.list)
            list?.adapter != null
        }
        return list!!
    }

    /** Taps a notification row and starts the screen it opens. */
    private fun <T : android.app.Activity> open(home: HomeActivity, list: RecyclerView, row: Int): T {
        rows(list)[row].findViewById<View>(R.id.viewLayout).performClick()
        // The row click queues the next activity on Home's shadow, and that queued intent is then
        // started.
        return start(nextStarted(home))
    }

    /**
     * Visibility of the accept and reject bar; the tests expect VISIBLE only for a pending stock
     * transfer seen by the user it was sent to.
     */
    private fun bar(activity: android.app.Activity) = activity.findViewById<View>(R.id.constraintLayout).visibility

    @Test
    fun notificationListShowsRowsSearchesAndOpensByType() {
        // The second user's transfer is redirected to the default user, so the list shows it above
        // the quotation entry that user already has.
        sendAs("ANITA", "stocktransfer", stock.replace("\"ANITA\"", "\"RAVI\""))
        val home = login()
        val list = notifications(home)
        assertEquals(listOf("Date : 12/03/2024", "Date : 12/03/2024"), texts(list, R.id.date))
        assertEquals(listOf("Type : Stock Transfer", "Type : Quotation Approval"), texts(list, R.id.stackTransfer))
        assertEquals(listOf("Status : Pending", "Status : Pending"), texts(list, R.id.status))
        assertTrue(texts(list, R.id.detaild)[0].startsWith("Stock transfer ST-1001 from Central Store"))
        search(home, "PRICE REVISION")
        waitFor("the search") { texts(list, R.id.stackTransfer) == listOf("Type : Quotation Approval") }
        // After the search, row 0 is the quotation, so the tap opens QuatationApprovalActivity.
        // Clearing the search brings back both rows, and row 0 is the transfer again.
        assertTrue(open<android.app.Activity>(home, list, 0) is QuatationApprovalActivity)
        search(home, "")
        waitFor("the full list") { texts(list, R.id.date).size == 2 }
        val view = open<android.app.Activity>(home, list, 0)
        assertTrue(view is NotificationViewEdit)
        // The detail screen takes its refno from the tapped row.
        assertEquals("ST-1001", (view as NotificationViewEdit).refno)
    }

    @Test
    fun searchAfterTheListFailedDoesNotCrash() {
        // failedList leaves the notification list without data; searching it must not throw and
        // must show no rows.
        val home = failedList(R.id.notification)
        search(home, "stock")
        assertEquals(0, rows(home).size)
    }

    @Test
    fun detailsShowTheSectionAndListsOfEachType() {
        sendAs("RAVI", "stocktransfer", stock)
        sendAs("RAVI", "batchingplantmix", plant)
        sendAs("RAVI", "projectwork", work)
        // The three entries sent by the default user reach the second user newest first: project
        // work, batching plant, then stock transfer.
        val home = login("anita", "anita@123")
        val list = notifications(home, "badge")

        val project = open<NotificationViewEdit>(home, list, 0)
        waitFor("the project work") { text(project, R.id.projectName).contains("Oragadam") }
        assertEquals(View.VISIBLE, project.findViewById<View>(R.id.projWorkLay).visibility)
        assertEquals(listOf("Inventory Name : River Sand"), texts(project, R.id.projlist, R.id.projplantItemText))
        assertEquals(listOf("Structure Name : Deck Slab Span 3"), texts(project, R.id.projlist, R.id.projstructure))
        assertEquals(listOf("Murugan S"), texts(project, R.id.projemployeelist, R.id.employeeName))
        // Project work and batching plant entries never show the accept and reject bar.
        assertEquals(View.GONE, bar(project))

        val batch = open<NotificationViewEdit>(home, list, 1)
        waitFor("the batching plant") { text(batch, R.id.batchPlantName).contains("RMC Plant 1") }
        assertEquals(View.VISIBLE, batch.findViewById<View>(R.id.batchingLay).visibility)
        assertTrue(text(batch, R.id.plantName).contains("M30 Grade Concrete"))
        assertEquals(listOf("Fly Ash"), texts(batch, R.id.batchlist, R.id.notifydescription))
        // The batching row shows the total quantity, 960, which the body gives as totquantity,
        // rather than the per-unit 80.
        assertEquals(listOf("960"), texts(batch, R.id.batchlist, R.id.notifytotalQty))
        assertEquals(listOf("Remarks : Night pour"), texts(batch, R.id.employeelist, R.id.remark))
        assertEquals(View.GONE, bar(batch))

        val transfer = open<NotificationViewEdit>(home, list, 2)
        waitFor("the stock transfer") { text(transfer, R.id.textView2).contains("Central Store") }
        assertEquals(View.VISIBLE, transfer.findViewById<View>(R.id.stackTransferLay).visibility)
        assertEquals("Vehicle No : TN01AB1234", text(transfer, R.id.tovehicleText))
        assertEquals("Status : Pending", text(transfer, R.id.statusText))
        assertEquals(listOf("OPC 53 Grade Cement (50 kg bag)"), texts(transfer, R.id.list, R.id.description))
        assertEquals(listOf("Safety Helmet"), texts(transfer, R.id.nonStocklist, R.id.description))
        assertEquals(View.VISIBLE, bar(transfer))
    }

    @Test
    fun acceptOrRejectAStockTransferAsksThenRecordsAndGoesBack() {
        sendAs("RAVI", "stocktransfer", stock)
        // Two identical transfers are sent so that one can be accepted and the other rejected; the
        // newest is row 0.
        sendAs("RAVI", "stocktransfer", stock)
        val home = login("anita", "anita@123")
        val list = notifications(home)
        val newest = open<NotificationViewEdit>(home, list, 0)
        waitFor("the bar") { bar(newest) == View.VISIBLE }
        click(newest, R.id.accept)
        answer("Are You sure, you want to Accept?", yes = false)
        // Answering no sends nothing, so the last stored transfer is still Pending and the screen
        // stays open.
        assertEquals("Pending", server.lastStored("stocktransfer")!!["status"].asString)
        assertTrue(!newest.isFinishing)
        click(newest, R.id.accept)
        answer("Are You sure, you want to Accept?")
        waitFor("the screen to go back") { newest.isFinishing }
        // lastStored returns the newest transfer, which is the one just accepted.
        assertEquals("Approved", server.lastStored("stocktransfer")!!["status"].asString)

        val older = open<NotificationViewEdit>(home, list, 1)
        waitFor("the bar") { bar(older) == View.VISIBLE }
        click(older, R.id.reject)
        answer("Are You sure, you want to Reject?")
        waitFor("the screen to go back") { older.isFinishing }
        // The recipient's notifications now read Approved for the newest and Reject for the older,
        // in list order.
        assertEquals(listOf("Approved", "Reject"), server.notificationsOf("ANITA").map { it.asJsonObject["subtype"].asString })

        val again = open<NotificationViewEdit>(home, list, 0)
        waitFor("the status") { text(again, R.id.statusText) == "Status : Approved" }
        // Once approved, the entry shows its new status and no longer offers the bar.
        assertEquals(View.GONE, bar(again))
    }

    @Test
    fun theSenderSeesTheTransferWithoutTheBar() {
        sendAs("RAVI", "stocktransfer", stock)
        val home = login()
        // As a notification row leaves them for the detail screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE).edit()
            .putString("refno", "ST-1001").putString("transfertype", "Stock Transfer").putString("status", "Pending").apply()
        // With these prefs set, a plain intent is enough to open the detail screen. The entry is
        // shown to its sender, not to the user it is addressed to, so no bar appears.
        val view = start<NotificationViewEdit>(android.content.Intent(home, NotificationViewEdit::class.java))
        waitFor("the stock transfer") { text(view, R.id.statusText) == "Status : Pending" }
        assertEquals(View.GONE, bar(view))
    }

    @Test
    fun anEndedSessionOnAcceptLeadsBackToLogin() {
        sendAs("RAVI", "stocktransfer", stock)
        val home = login("anita", "anita@123")
        val view = open<NotificationViewEdit>(home, notifications(home), 0)
        waitFor("the bar") { bar(view) == View.VISIBLE }
        post("login", """{"username":"anita","password":"anita@123","companyid":"cementuat"}""")  // a login elsewhere ends this session
        click(view, R.id.accept)
        answer("Are You sure, you want to Accept?")
        // The accept fails authentication, so the screen logs out and the transfer on the server
        // stays Pending.
        assertAuthenticationFailedLogsOut(view)
        assertEquals("Pending", server.lastStored("stocktransfer")!!["status"].asString)
    }

    /** Logs RAVI in and goes from the quotation notification through the approval summary to the price revision. */
    private fun revision(): QuatationFinalActivity {
        val home = login()
        val approval = open<QuatationApprovalActivity>(home, notifications(home), 0)
        // The summary is filled from a request, so the quotation number is polled before the other
        // fields are read.
        waitFor("the quotation") { text(approval, R.id.quotNo) == "QT/2024/017" }
        assertEquals("PRJ102", text(approval, R.id.project_id))
        assertEquals("Oragadam Warehouse Slab", text(approval, R.id.projectName))
        assertEquals("M30 RMC supply - Sobha Towers", text(approval, R.id.quotTitle))
        assertEquals("10/03/2024", text(approval, R.id.quotDate))
        assertEquals("Sobha Developers Ltd", text(approval, R.id.cusName))
        assertEquals("ANITA", text(approval, R.id.createdBy))
        approval.findViewById<View>(R.id.next).performClick()
        // Next queues the revision screen, whose line list loads separately and is awaited below.
        val final = start<QuatationFinalActivity>(nextStarted(approval))
        waitFor("the revision lines") { final.findViewById<RecyclerView>(R.id.quotlist).adapter != null }
        return final
    }

    /** Clicks that button of the revision screen, checks the confirm text and answers it. */
    private fun decide(final: QuatationFinalActivity, button: Int, question: String, yes: Boolean) {
        final.findViewById<View>(button).performClick()
        // The button constants come from DialogInterface, so the framework class's values also
        // select this AppCompat dialog's buttons.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(question, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
    }

    @Test
    fun quotationApprovalThenPriceRevisionAcceptIsRecordedAndHomeOpensOnNotifications() {
        val final = revision()
        val lines = final.findViewById<RecyclerView>(R.id.quotlist)
        assertEquals(listOf("M30 Grade Concrete", "PCE Admixture", "Concrete Pumping"), texts(lines, R.id.description))
        // rateValue holds the current rates and rateDate the revised ones; accepting sends the
        // revised rates and rejecting sends the current ones.
        assertEquals(listOf("5200.00", "95.00", "350.00"), texts(lines, R.id.rateValue))
        assertEquals(listOf("5050.00", "90.00", "320.00"), texts(lines, R.id.rateDate))
        decide(final, R.id.reject, "Are You sure, you want to Reject?", yes = false)
        // Declining the reject dialog stores nothing under notificationaccept.
        assertEquals(null, server.lastStored("notificationaccept"))
        decide(final, R.id.accept, "Are You sure, you want to Accept?", yes = true)
        // After accepting, Home opens titled Notifications, and its list shows the quotation as
        // Approved.
        val home = start<HomeActivity>(nextStarted(final))
        val stored = server.lastStored("notificationaccept")!!
        assertEquals("Approved", stored["status"].asString)
        assertEquals("QT/2024/017", stored["quotationno"].asString)
        assertEquals("2", stored["version"].asString)
        assertEquals(listOf("5050.00", "90.00", "320.00"), stored["quotationlist"].asJsonArray.map { it.asJsonObject["revisedrate"].asString })
        assertEquals("Notifications", home.supportActionBar!!.title)
        val list = notifications(home, "open")
        assertEquals(listOf("Status : Approved"), texts(list, R.id.status))
    }

    @Test
    fun anEmptyQuotationReplyLeavesTheSummaryBlank() {
        val home = login()
        val list = notifications(home)
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)  // a server whose quotation array is empty
        empty.createContext("/") { ex ->
            val out = """{"isSaved":"true","message":"Quotation","quotation":[]}""".toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        empty.start()
        // API_URL_NEW is pointed at this local server so the approval screen's request gets the
        // empty array; port 0 let the OS choose a free port, which is read back from address.
        ApplicationSingleton.API_URL_NEW = "http://127.0.0.1:${empty.address.port}/"
        try {
            val approval = open<QuatationApprovalActivity>(home, list, 0)
            // The latest shown dialog closing marks the reply as handled, after which both fields
            // must be blank.
            waitFor("the reply") { !ShadowDialog.getLatestDialog().isShowing }
            assertEquals(listOf("", ""), listOf(text(approval, R.id.quotNo), text(approval, R.id.projectName)))
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            empty.stop(0)
        }
    }

    @Test
    fun rejectingARevisionSendsTheCurrentRates() {
        val final = revision()
        decide(final, R.id.reject, "Are You sure, you want to Reject?", yes = true)
        // The screen queued after rejecting is taken off the shadow but not started; only the
        // stored reply is checked.
        nextStarted(final)
        val stored = server.lastStored("notificationaccept")!!
        assertEquals("Rejected", stored["status"].asString)
        assertEquals(listOf("5200.00", "95.00", "350.00"), stored["quotationlist"].asJsonArray.map { it.asJsonObject["revisedrate"].asString })
    }
}
