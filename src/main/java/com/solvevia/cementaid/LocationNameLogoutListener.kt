/*
 * When the user confirms the authentication-failure alert from LocationNameObserver, this logs
 * them out. It blanks the stored "id" preference and reloads ApplicationSingleton. It then opens
 * LoginActivity in a fresh task and closes the home activity.
 */
package com.solvevia.cementaid

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import com.solvevia.cementaid.Utils.DataUtils

class LocationNameLogoutListener(private val observer: LocationNameObserver) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        DataUtils.setPref(observer.activity, "id", "")
        ApplicationSingleton.RefreshValues(observer.activity)
        val intent = Intent(observer.activity, LoginActivity::class.java)
        // NEW_TASK is needed for CLEAR_TASK to take effect, so the login screen replaces the whole
        // back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        observer.activity.startActivity(intent)
        // Below API 16 only this activity can be finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.activity.finishAffinity()
        } else {
            observer.activity.finish()
        }
    }
}
