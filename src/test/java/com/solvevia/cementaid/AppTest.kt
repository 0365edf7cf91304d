package com.solvevia.cementaid

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** Runs each test against a fresh server stand-in on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        ApplicationSingleton.API_URL_NEW = server.baseUrl()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    fun launch(): ActivityController<Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Logs in through the login form and returns the HomeActivity that it opens. */
    fun login(user: String = "ravi", password: String = "ravi@123", company: String = "cementuat"): HomeActivity {
        val login = launch().get()
        login.findViewById<TextInputEditText>(R.id.userId).setText(user)
        login.findViewById<TextInputEditText>(R.id.password).setText(password)
        login.findViewById<TextInputEditText>(R.id.companyId).setText(company)
        login.findViewById<View>(R.id.login).performClick()
        return start(nextStarted(login))
    }

    /** Waits for the activity to start another one and gives that intent. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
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
        waitFor("a dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    fun message(dialog: AlertDialog): String = shadowOf(dialog).message.toString()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
