/*
 * Handles the server's JSON reply to a request started from HomeActivity, dismissing
 * progressdialog1 on every path. A reply whose isSaved is "false" shows an alert. For
 * "authentication failed" that alert is non-cancelable, and its Ok button logs out through
 * CountFromServerLogoutListener. Any other message gets a dismissible "Failure" alert. On success
 * the reply's "count" is stored in the "notiCount" preference, ApplicationSingleton reloads its
 * values and the options menu is rebuilt. Transport errors become toasts that tell a connection
 * failure apart from any other error.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.widget.Toast
import com.androidnetworking.error.ANError
import com.google.gson.JsonObject
import com.solvevia.cementaid.Utils.DataUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CountFromServerObserver(val activity: HomeActivity) : Observer<JsonObject> {

    override fun onSubscribe(disposable: Disposable) {
        // Registering the disposable with the activity lets it cancel this subscription together
        // with its other ones.
        activity.compositeDisposable.add(disposable)
    }

    override fun onNext(t: JsonObject) {
        // isSaved is compared as text, so only the exact string "false" takes the failure branch;
        // any other value, such as "False", counts as success.
        if(t.get("isSaved").asString.equals("false")){
            activity.progressdialog1!!.dismiss()
            val message = t.get("message").asString
            if(message == "authentication failed"){
                val builder = android.app.AlertDialog.Builder(activity)
                builder.setCancelable(false)
                        .setTitle("Alert")
                        .setMessage("" + message)
                        .setPositiveButton("Ok", CountFromServerLogoutListener(this))
                val alertdialog = builder.create()
                alertdialog.show()
            }
            else {
                activity.progressdialog1!!.dismiss()
                val builder = android.app.AlertDialog.Builder(activity)
                builder.setMessage("" + message)
                        .setCancelable(true)
                val alertdialog = builder.create()
                alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", CountFromServerOkListener)
                alertdialog.setTitle("Failure")
                alertdialog.show()
            }
        }
        else {
            activity.progressdialog1!!.dismiss()
            // The count is kept as a string preference, so the home screen reads it back after
            // RefreshValues reloads the stored values.
            DataUtils.setPref(activity, "notiCount", "" + t.get("count").asString)

            ApplicationSingleton.RefreshValues(activity)
            // This makes the activity rebuild its options menu, so the menu is created again after
            // the new count has been stored.
            activity.invalidateOptionsMenu()
        }
    }


    override fun onError(e: Throwable) {
        // The cast expects every error to be an ANError; an errorDetail of "connectionError" means
        // no connection, and any other detail is reported as a server error.
        if ((e as ANError).errorDetail.equals("connectionError")) {
            activity.progressdialog1!!.dismiss()
            Toast.makeText(activity, "Network Connection Error", Toast.LENGTH_SHORT).show()
        } else {
            activity.progressdialog1!!.dismiss()
            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onComplete() {
        // The dialog was already dismissed in onNext, and dismissing a dialog that is not showing
        // does nothing.
        activity.progressdialog1!!.dismiss()
    }
}
