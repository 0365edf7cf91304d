/*
 * The order of steps matters: the stored id and the ApplicationSingleton values are reset first,
 * and only then is LoginActivity started. That way the values are already cleared when
 * LoginActivity is created.
 */
package com.solvevia.cementaid.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.Utils.DataUtils

/**
 * Logs the user out from a dialog button by clearing the stored id, refreshing values, opening
 * LoginActivity and finishing.
 */
internal class StockTransferLogoutListener(private val observer: StockTransferObserver) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        DataUtils.setPref(observer.activity, "id", "")
        ApplicationSingleton.RefreshValues(observer.activity)
        val intent = Intent(
            observer.activity,
            LoginActivity::class.java
        )
        // CLEAR_TASK together with NEW_TASK replaces the whole task with LoginActivity, so Back
        // cannot return to the screens that were behind it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        observer.activity.startActivity(intent)
        // finishAffinity exists from API 16; older versions finish only the current activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            observer.activity.finishAffinity()
        else
            observer.activity.finish()
    }

}
