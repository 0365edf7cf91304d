/*
 * Gives Robolectric UI tests a base that drives the real screens against a local StubServer. Each
 * test gets a new server, and ApplicationSingleton.API_URL_NEW points at it before any screen
 * starts. Helpers act as a user would: they launch and log in, press views, answer dialogs, pick
 * from autocompletes and date pickers, and read lists back after laying them out. Replies arrive
 * on other threads, so every wait goes through waitFor, which drains the main looper until a
 * condition holds or 30 seconds pass. Clicks and other calls that post work are followed by idle.
 */
package com.solvevia.cementaid

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.solvevia.cementaid.Utils.DataUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar

/** Runs each test against a fresh server stand-in on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Set anew by startServer for each test and stopped by stopServer; failedList stops it early
     * so that later requests fail.
     */
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // Set before a test launches any screen, so requests built from API_URL_NEW go to this
        // server.
        ApplicationSingleton.API_URL_NEW = server.baseUrl()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (true) {
            // Draining first lets posted callbacks, such as a reply handed to the main thread, run
            // before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
            // A short sleep gives other threads time to deliver their replies before the next
            // drain.
            Thread.sleep(10)
        }
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    fun launch(): ActivityController<Activity> {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the test here if the manifest names no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup drives the activity through create, start, resume and visible, so the screen can
        // be used right away.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Logs in through the login form and returns the HomeActivity that it opens. */
    fun login(user: String = "ravi", password: String = "ravi@123", company: String = "cementuat"): HomeActivity {
        val login = launch().get()
        submitLogin(login, user, password, company)
        // The result is typed HomeActivity, so if the login screen opens anything else the cast at
        // this call fails with a ClassCastException.
        return start(nextStarted(login))
    }

    /** Fills the login form and presses its login button. */
    fun submitLogin(login: Activity, user: String, password: String, company: String) {
        login.findViewById<TextInputEditText>(R.id.userId).setText(user)
        login.findViewById<TextInputEditText>(R.id.password).setText(password)
        login.findViewById<TextInputEditText>(R.id.companyId).setText(company)
        login.findViewById<View>(R.id.login).performClick()
    }

    /** Waits for the activity to start another one and gives that intent. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each started intent is seen only
        // once across calls.
        waitFor("an activity to start") { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** Starts the activity that an intent names, as Android would. */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The latest dialog that is not a progress spinner, once it shows. */
    fun alert(): AlertDialog {
        // ProgressDialog is itself an AlertDialog, so spinners are skipped here; the isShowing
        // check passes over an earlier alert that was already dismissed.
        waitFor("a dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    fun message(dialog: AlertDialog): String = shadowOf(dialog).message.toString()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** Runs what is due on the main looper (a click's work is often posted there). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(activity: Activity, id: Int) { activity.findViewById<View>(id).performClick(); idle() }

    fun click(view: View, id: Int) { view.findViewById<View>(id).performClick(); idle() }

    /** Presses the positive button of a dialog (its click is posted to the main looper). */
    fun yes(dialog: AlertDialog) { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }

    /** Checks that the dialog showing asks [question], then answers it yes or no and gives it. */
    fun answer(question: String, yes: Boolean = true): AlertDialog {
        val dialog = alert()
        assertEquals(question, message(dialog))
        // Either button closes the dialog after its click, and idle then runs whatever work that
        // click posted.
        dialog.getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        return dialog
    }

    /** Removes a row through its remove button and the confirm dialog. */
    fun confirmDelete(row: View) {
        click(row, R.id.remove)
        answer("Are you sure you want to Delete?")
    }

    /**
     * Gives an empty string when no toast has been shown yet.
     */
    fun toast(): String = ShadowToast.getTextOfLatestToast()?.toString() ?: ""

    /** The "authentication failed" alert: its OK ends the session and goes back to login. */
    fun assertAuthenticationFailedLogsOut(screen: Activity) {
        val dialog = alert()
        // Title and message are compared as one list, so a failure shows both of them.
        assertEquals(listOf("Alert", "authentication failed"), listOf(shadowOf(dialog).title.toString(), message(dialog)))
        yes(dialog)
        assertEquals(LoginActivity::class.java.name, nextStarted(screen).component!!.className)
        // Logout must clear both the in-memory userid and the stored id.
        assertEquals(listOf("", ""), listOf(ApplicationSingleton.userid, DataUtils.getPref(screen, "id")))
    }

    /** The progress spinners that are showing. */
    fun spinners() = ShadowDialog.getShownDialogs().filter { it is ProgressDialog && it.isShowing }

    /** Logs in, stops the server stand-in once Home's own requests are done, then opens the drawer list [item]:
     *  its request fails. */
    fun failedList(item: Int): HomeActivity {
        val home = login()
        // Stopping the server only after Home's spinners close keeps Home's own loads from
        // failing, so the list request is the only one that fails.
        waitFor("Home's requests") { spinners().isEmpty() }
        server.stop()
        // performIdentifierAction runs the drawer item as a tap would, without opening the drawer.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        waitFor("the list request to fail") { spinners().isEmpty() }
        return home
    }

    /** The notification badge in Home's toolbar. */
    fun badge(home: HomeActivity): View = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView!!

    /** Lays a view out as the screen would, so that it has its children. */
    fun <T : View> layout(view: T): T {
        // 1080 px wide exactly and up to 20000 px tall, so a RecyclerView lays out every row of
        // the test data.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view
    }

    /** Lays the list out and gives its row views. */
    fun rows(list: RecyclerView): List<View> = layout(list).let { laid -> (0 until laid.childCount).map { laid.getChildAt(it) } }

    fun rows(activity: Activity, list: Int = R.id.list) = rows(activity.findViewById<RecyclerView>(list))

    /** The text of view [id] in each row of the list. */
    fun texts(list: RecyclerView, id: Int) = rows(list).map { text(it, id) }

    fun texts(activity: Activity, list: Int, id: Int) = texts(activity.findViewById<RecyclerView>(list), id)

    fun search(activity: Activity, query: String) {
        // Passing false sets the text without submitting it, as typing does; idle then lets the
        // filter result publish.
        activity.findViewById<SearchView>(R.id.search).setQuery(query, false)
        idle()
    }

    /** Types into an autocomplete and picks the suggestion that reads [label], as a tap on it does.
     *  Suggestions match the typed text anywhere, whatever its case; it shows underlined only where
     *  it begins the suggestion. */
    fun pick(field: AutoCompleteTextView, typed: String, label: String) {
        field.requestFocus()
        field.setText(typed)
        // A spare ListView serves as the parent view that getView requires.
        val parent = ListView(field.context)
        var position = -1
        waitFor("suggestion $label") {
            // Polled, because the suggestions come from a filter that can still be running.
            position = (0 until field.adapter.count).indexOfFirst { text(field.adapter.getView(it, null, parent), R.id.lbl_name) == label }
            position >= 0
        }
        val row = field.adapter.getView(position, null, parent)
        val shown = row.findViewById<TextView>(R.id.lbl_name).text
        // Collects every underline as a (start, end) pair. For example, "fly" in "Fly Ash" must
        // give [(0, 3)], because startsWith ignores case. A plain String has no spans and gives an
        // empty list.
        val underlined = (shown as? Spanned)?.getSpans(0, shown.length, UnderlineSpan::class.java)?.map { shown.getSpanStart(it) to shown.getSpanEnd(it) } ?: listOf()
        assertEquals("underline of $typed in $label", if (label.startsWith(typed, true)) listOf(0 to typed.length) else listOf(), underlined)
        // Calls the item click listener directly, as the dropdown does when a suggestion is
        // tapped.
        field.onItemClickListener.onItemClick(parent, row, position, 0)
        idle()
    }

    /** Opens the date picker of [field], picks the day [daysBack] days before today and gives the dialog. */
    fun pickDate(field: View, daysBack: Int): DatePickerDialog {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar arithmetic rolls over the month and year, so 2 days back from the 1st lands in
        // the previous month.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        // The positive button hands the chosen date to the picker's listener.
        yes(dialog)
        return dialog
    }

    /** The picker lets the user go back [days] days and no further. */
    fun assertGoesBack(dialog: DatePickerDialog, days: Int) {
        val limit = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.timeInMillis
        // minDate was set when the field was clicked, a little before this check, so a value up to
        // one minute under the limit still passes.
        assertTrue(dialog.datePicker.minDate in limit - 60000..limit)
    }

    /** The day [daysBack] days before today, as [pattern] writes it. */
    fun day(daysBack: Int, pattern: String): String =
        SimpleDateFormat(pattern).format(Calendar.getInstance().apply { add(Calendar.DATE, -daysBack) }.time)
}
