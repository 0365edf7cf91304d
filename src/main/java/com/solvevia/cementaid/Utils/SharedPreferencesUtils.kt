/*
 * Keeps the auth and FCM tokens in one private preferences file, opened both through a reactive
 * wrapper and as a plain SharedPreferences handle, so both paths see the same stored values.
 */
package com.solvevia.cementaid.Utils

import android.content.Context
import android.content.SharedPreferences

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson

class SharedPreferencesUtils(context: Context) {

    private val PREFERENCEFILENAME = "com.solvevia.cementaid.prefs"
    private val AUTHTOKEN = "auth_token"
    private val FCMTOKEN = "fcm_token"
    private val LOGIN_RESPONSE = "loginResponse"

    private val mRxSharedPrefs = RxSharedPreferences.create(context.getSharedPreferences(PREFERENCEFILENAME, Context.MODE_PRIVATE))
    private val prefs = context.getSharedPreferences(PREFERENCEFILENAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Observable view of the key that getToken and setToken use, reading as empty when no token is
     * stored.
     */
    fun accessToken(): Preference<String> {
        val string = mRxSharedPrefs.getString(AUTHTOKEN, "")
        return string
    }

    fun logout() {
        accessToken().delete()
        // Removes every key in the file, the FCM token included, and applies the change
        // asynchronously.
        prefs.edit().clear().apply();
    }


    fun getToken(): String {
        // The elvis fallback keeps the result non-null.
        return prefs.getString(AUTHTOKEN, "") ?: ""
    }

    fun setToken(value: String) {
        prefs.edit().putString(AUTHTOKEN, value).apply()
    }

    fun getFcmToken(): String {
        return prefs.getString(FCMTOKEN, "") ?: ""
    }

    fun setFcmToken(value: String) {
        prefs.edit().putString(FCMTOKEN, value).apply()
    }

}
