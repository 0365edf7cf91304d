/*
 * Handles the server's reply to a logout request made from HomeActivity. The subscription is added
 * to the activity's compositeDisposable, and each outcome dismisses the activity's progressdialog,
 * so that dialog must exist before subscribing. A reply whose "isSaved" is "false" only shows an
 * alert. Any other reply blanks the stored id and FCM token, refreshes ApplicationSingleton, opens
 * LoginActivity and finishes the home screen. Network failures become short toasts.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.content.Intent
import android.widget.Toast

import com.androidnetworking.error.ANError
import com.google.gson.JsonObject
import com.solvevia.cementaid.Utils.DataUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LogoutToServerObserver(val activity: HomeActivity) :
        Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {
        // Registering the disposable lets the activity cancel this request together with its other
        // subscriptions.
        activity.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        val flag = user["isSaved"]
        // Only the exact string "false" counts as a failed logout; any other value, such as
        // "true", takes the logout path below.
        if (flag.asString == "false") {
            activity.progressdialog!!.dismiss()
            val message = user["message"]
            val msg = message.asString
            // Only the exact text "authentication failed" gets the non-cancelable alert, whose
            // button is handled by LogoutToServerLogoutListener.
            if (msg == "authentication failed") {
                val builder = AlertDialog.Builder(activity)
                builder.setCancelable(false).setTitle("Alert").setMessage("" + msg).setPositiveButton("Ok", LogoutToServerLogoutListener(this))
                val alertDialog = builder.create()
                alertDialog.show()
            }
            else {
                activity.progressdialog!!.dismiss()
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("" + msg).setCancelable(true)
                val alert = builder.create()
                // The empty listener makes OK simply close the cancelable failure dialog.
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { _, _ ->
                }
                alert.setTitle("Failure")
                alert.show()
            }
        }
        else {
            activity.progressdialog!!.dismiss()
            // Both preferences are blanked before RefreshValues runs, so the refresh happens after
            // the session data is gone.
            DataUtils.setPref(activity, "id", "")
            DataUtils.setPref(activity, "FCMToken", "")
            ApplicationSingleton.RefreshValues(activity)
            val login = Intent(activity, LoginActivity::class.java)
            activity.startActivity(login)
            // Finishing HomeActivity keeps it off the back stack behind the login screen.
            activity.finish()
        }
    }

    override fun onError(e: Throwable) {
        // The cast requires the error to be an ANError; the detail "connectionError" selects the
        // network message, and any other detail selects the generic server message.
        val anError = e as ANError
        if (anError.errorDetail == "connectionError") {
            activity.progressdialog!!.dismiss()
            Toast.makeText(activity, "Network Connection Error", Toast.LENGTH_SHORT).show()
        }
        else {
            activity.progressdialog!!.dismiss()
            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onComplete() {
        // The progress dialog is also dismissed on completion, which follows onNext.
        activity.progressdialog!!.dismiss()
    }
}
