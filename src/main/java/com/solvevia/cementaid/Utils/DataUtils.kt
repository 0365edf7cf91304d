/*
 * Keeps string and boolean values in one private SharedPreferences file, fetched again on every
 * call, and pads clock fields for display. A key that was never written reads back as an empty
 * string or as false.
 */
package com.solvevia.cementaid.Utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's saved values (login, tokens, counts), all in one private preferences file.
 */
object DataUtils {

    private const val PREFERENCEFILENAME = "com.solvevia.cementaid.prefs"

    /**
     * Every accessor goes through here, so a null context throws at the !! before any read or
     * write happens.
     */
    private fun prefs(context: Context?): SharedPreferences =
        context!!.getSharedPreferences(PREFERENCEFILENAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getPref(context: Context?, key: String): String = prefs(context).getString(key, "") ?: ""

    @JvmStatic
    fun setPref(context: Context?, key: String, value: String?) {
        // A null value removes the key. apply writes to disk in the background, but later reads in
        // this process already see the new value.
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getBPref(context: Context?, key: String): Boolean = prefs(context).getBoolean(key, false)

    @JvmStatic
    fun setBPref(context: Context?, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /** Pads a clock field to two digits, as in 09:05. */
    @JvmStatic
    fun checkDigit(number: Int): String = if (number in 0..9) "0$number" else number.toString()
}
