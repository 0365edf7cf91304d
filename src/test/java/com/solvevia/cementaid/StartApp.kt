/*
 * Launches the first activity, prints the server's base URL and that activity's class name, then
 * walks the shown view tree printing what each text view reads.
 */
package com.solvevia.cementaid

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/** The start (README): the stand-in, API_URL_NEW pointed at it, the launcher activity; prints the first screen. */
class StartApp : AppTest() {

    @Test
    fun start() {
        val activity = launch().get()
        println("Server stand-in: ${server.baseUrl()}  First screen: ${activity.javaClass.simpleName}")
        fun walk(v: View) {
            if (!v.isShown) return
            // Empty text prints the hint in brackets instead, or just [] when there is no hint.
            if (v is TextView) println("  " + (if (v.text.isNullOrEmpty()) "[${v.hint ?: ""}]" else v.text))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
