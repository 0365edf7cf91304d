/*
 * Checks the home screen after login: the drawer's menu items for each user, the
 * pending-notification badge and the list it opens, asked-for and forced logouts, the push token
 * reaching the server, push messages posted by FCMService, and the item sheets behind the floating
 * buttons. Most tests start from login() and then poll a view condition with waitFor, because the
 * screens fill from replies that arrive asynchronously. Server state is read back through the
 * server helper so that the screen can be compared with what was stored.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.service.FCMService
import com.solvevia.cementaid.service.NotificationChannelConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    /**
     * Returns the drawer's Menu so items can be fired with performIdentifierAction or their
     * visibility checked, without opening the drawer.
     */
    private fun drawer(home: HomeActivity) = home.findViewById<NavigationView>(R.id.nav_view).menu

    @Test
    fun homeShowsTheLoginMenusUserAndBadgeWhichOpensTheSearchableNotifications() {
        val home = login()
        val pending = server.notificationsOf("RAVI")
        waitFor("the badge") { badge(home).findViewById<View>(R.id.alert_badge).isShown }
        // The badge counts the user's notifications whose subtype is Pending, so two Pending
        // entries make it read "2".
        assertEquals("${pending.count { it.asJsonObject["subtype"].asString == "Pending" }}", text(home, R.id.alert_badge))
        assertEquals("Logged in user - RAVI", text(home, R.id.username))
        assertTrue(listOf(R.id.home, R.id.batching, R.id.projWork, R.id.notification, R.id.logout).all { drawer(home).findItem(it).isVisible })

        badge(home).performClick()
        waitFor("the notifications") { home.findViewById<RecyclerView>(R.id.list)?.adapter != null }
        val list = home.findViewById<RecyclerView>(R.id.list)
        assertEquals("Notifications", home.supportActionBar!!.title)
        val first = pending[0].asJsonObject
        // The list opened from the badge holds a single row, the first pending entry, which is why
        // each texts() call expects a one-element list.
        assertEquals(listOf("Type : " + first["transfertype"].asString), texts(list, R.id.stackTransfer))
        assertEquals(listOf("Status : Pending"), texts(list, R.id.status))
        assertEquals(listOf("Date : " + first["date"].asString), texts(list, R.id.date))
        assertFalse(badge(home).findViewById<View>(R.id.alert_badge).isShown)

        search(home, "SOBHA towers")
        // The item count is polled rather than read at once, so the filter has time to apply: one
        // match for the known text, none for text found nowhere.
        waitFor("the filter") { list.adapter!!.itemCount == 1 }
        search(home, "no such text")
        waitFor("the filter") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun leavingListsWhileTheyLoadClosesTheirSpinners() {
        val home = login()
        // Home's own start-up requests must finish first, so that the single spinner counted below
        // belongs to the lists opened afterwards.
        waitFor("Home's requests") { spinners().isEmpty() }
        for (item in listOf(R.id.batching, R.id.projWork, R.id.notification, R.id.batching)) {
            drawer(home).performIdentifierAction(item, 0)
            home.supportFragmentManager.executePendingTransactions()  // the list shows (and is left) before any reply comes in
        }
        // Four lists are opened in turn before any reply arrives. Each list that is left must
        // close its progress dialog, so exactly one spinner, the last batching list's, remains.
        assertEquals(1, spinners().size)
        waitFor("the last list") { home.findViewById<RecyclerView>(R.id.list)?.adapter != null && spinners().isEmpty() }
        assertEquals(listOf("RMC Plant 1 - Sriperumbudur", "RMC Plant 2 - Oragadam", "Site Batching Plant - Tambaram"), texts(home, R.id.list, R.id.plantname))
    }

    @Test
    fun anitaSeesOnlyHerMenusAndNoBadge() {
        val home = login("anita", "anita@123")
        // This user has no badge to wait for, so the test waits for the progress dialog to close
        // and for the badge view to exist.
        waitFor("the count") { home.progressdialog1?.isShowing == false && home.findViewById<TextView>(R.id.alert_badge) != null }
        assertFalse(home.findViewById<View>(R.id.alert_badge).isShown)
        assertEquals("Logged in user - ANITA", text(home, R.id.username))
        val menu = drawer(home)
        // Visibility is listed in the order home, batching, project work, notifications, logout;
        // this login hides both work flows.
        assertEquals(listOf(true, false, false, true, true),
            listOf(R.id.home, R.id.batching, R.id.projWork, R.id.notification, R.id.logout).map { menu.findItem(it).isVisible })
    }

    @Test
    fun aSavedLoginWithoutATokenIsForcedToLogOut() {
        val app = RuntimeEnvironment.getApplication()
        // The prefs hold a user id and an empty menu list but no token, and this is enough for the
        // launch screen to go straight to Home.
        DataUtils.setPref(app, "id", "RAVI")
        DataUtils.setPref(app, "loginmenu", "[]")
        val home = start<HomeActivity>(nextStarted(launch().get()))
        val forced = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .first { message(it) == "Please logout the app for security reason..." }
        yes(forced)
        // The saved id becomes an empty string only after the dialog is answered, so it is polled.
        waitFor("the forced logout") { DataUtils.getPref(app, "id") == "" }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun firebaseTokenReachesTheServer() {
        val home = login()
        // The token from the FirebaseInstanceId task must match both what the server stored for
        // the user and the FCMToken pref.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        waitFor("the device token") { server.deviceTokenOf("RAVI") != null }
        assertEquals(token, server.deviceTokenOf("RAVI"))
        assertEquals(token, DataUtils.getPref(home, "FCMToken"))
    }

    @Test
    fun logoutAsksThenEndsTheSession() {
        val home = login()
        drawer(home).performIdentifierAction(R.id.logout, 0)
        // Answering no must only close the dialog and leave Home running; the second logout below
        // answers yes.
        val ask = answer("Are You sure, you want to logout?", yes = false)
        waitFor("the dialog to close") { !ask.isShowing }
        assertFalse(home.isFinishing)

        drawer(home).performIdentifierAction(R.id.logout, 0)
        yes(alert())
        val login = start<LoginActivity>(nextStarted(home))
        // A completed logout drops the user's token on the server and empties the saved id before
        // Login is shown.
        assertEquals(null, server.tokenOf("RAVI"))
        assertEquals("", DataUtils.getPref(home, "id"))
        assertTrue(home.isFinishing)
        assertNotNull(login.findViewById(R.id.userId))
    }

    @Test
    fun authenticationFailedLogsOut() {
        val home = login()
        // A stale token is written to prefs and RefreshValues(home) is then called, so the logout
        // request below fails authentication instead of succeeding.
        DataUtils.setPref(home, "token", "stale")
        ApplicationSingleton.RefreshValues(home)
        drawer(home).performIdentifierAction(R.id.logout, 0)
        yes(alert())
        assertAuthenticationFailedLogsOut(home)
        assertTrue(home.isFinishing)
    }

    @Test
    fun pushMessageIsShownAndOpensHome() {
        login()
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // The message is built from a data map with a refno, a title and a body; the posted
        // notification must carry that title and body.
        service.onMessageReceived(RemoteMessage(mapOf("refno" to "ST-1001"), "Stock Transfer", "Stock transfer ST-1001 is waiting"))
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals(NotificationChannelConstants.REVIEW_NOTIFY, shown.channelId)
        // The channel must exist on the manager, because from Android 8 on a notification posted
        // to an unknown channel is not shown.
        assertNotNull(manager.getNotificationChannel(shown.channelId))
        assertEquals("Stock Transfer", shown.extras.getCharSequence("android.title").toString())
        assertEquals("Stock transfer ST-1001 is waiting", shown.extras.getCharSequence("android.text").toString())
        // The saved intent of the content PendingIntent is started directly to check where a tap
        // leads: Home, with isFrom set to NotificationView, titled after the message.
        val intent = shadowOf(shown.contentIntent).savedIntent
        assertEquals("NotificationView", intent.getStringExtra("isFrom"))
        val home = start<HomeActivity>(intent)
        assertEquals("Stock Transfer", home.supportActionBar!!.title)
    }

    @Test
    fun dataOnlyPushMessageIsShownToo() {
        login()
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // This message has data and no title or body, yet the service must still post one
        // notification on the same review channel.
        service.onMessageReceived(RemoteMessage(mapOf("refno" to "ST-1001"), null))
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(NotificationChannelConstants.REVIEW_NOTIFY, shadowOf(manager).allNotifications.single().channelId)
    }

    @Test
    fun itemSheetsShowTheirRowsAndCloseOnTap() {
        val home = login()
        // The stock and non-stock buttons open the same sheet fragment, with 30 and 20 rows
        // respectively.
        for ((fab, count) in listOf(R.id.fabStockItem to 30, R.id.fabNonStockItem to 20)) {
            home.findViewById<View>(fab).performClick()
            waitFor("the sheet") { home.supportFragmentManager.fragments.any { it is StockItemListDialogFragment } }
            val sheet = home.supportFragmentManager.fragments.first { it is StockItemListDialogFragment } as StockItemListDialogFragment
            val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
            assertEquals(count, list.adapter!!.itemCount)
            assertEquals("item 0", texts(list, R.id.description)[0])
            // Tapping a row's description closes the sheet, so the next pass of the loop starts
            // with no sheet open.
            list.getChildAt(0).findViewById<View>(R.id.description).performClick()
            waitFor("the sheet to close") { home.supportFragmentManager.fragments.none { it is StockItemListDialogFragment } }
        }
    }
}
