/*
 * Checks the login screen: the order of its empty-field messages, what a good login saves before
 * Home opens, the alert shown for a wrong password, and that a saved login skips the form on the
 * next launch.
 */
package com.solvevia.cementaid

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    @Test
    fun emptyFieldsAreReportedInOrder() {
        val login = launch().get()
        assertTrue(login is LoginActivity)
        val button = login.findViewById<View>(R.id.login)
        button.performClick()
        assertEquals("Please Enter the User ID", toast())
        login.findViewById<TextInputEditText>(R.id.userId).setText("ravi")
        // A password made only of spaces counts as empty, so this message is about the password
        // rather than the company id.
        login.findViewById<TextInputEditText>(R.id.password).setText("  ")
        button.performClick()
        assertEquals("Please Enter the Password", toast())
        login.findViewById<TextInputEditText>(R.id.password).setText("ravi@123")
        button.performClick()
        assertEquals("Please Enter the Company ID", toast())
    }

    @Test
    fun goodLoginSavesThePrefsAndOpensHome() {
        val home = login()
        assertEquals("login Successfully", toast())
        assertEquals("RAVI", ApplicationSingleton.userid)
        assertEquals(server.tokenOf("RAVI"), ApplicationSingleton.token)
        assertTrue(home.findViewById<View>(R.id.drawer_layout).isShown)
    }

    @Test
    fun wrongPasswordShowsLoginFailed() {
        val login = launch().get()
        submitLogin(login, "ravi", "wrong", "cementuat")
        assertEquals("Login Failed", message(alert()))
        // A failed login must leave ApplicationSingleton's user id empty, so no session carries
        // over.
        assertEquals("", ApplicationSingleton.userid)
    }

    @Test
    fun savedLoginSkipsTheForm() {
        login()
        val again = launch()
        // The relaunched login screen finishes itself and hands over to Home at once.
        assertTrue(again.get().isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(again.get()).nextStartedActivity.component!!.className)
    }
}
