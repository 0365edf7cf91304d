/*
 * Handles the server's reply after the FCM token is sent from HomeActivity. The subscription is
 * added to the activity's compositeDisposable. A reply of "isSaved" "false" with "authentication
 * failed" forces a return to LoginActivity in a fresh task, and any other failure message shows a
 * cancelable dialog. Other replies do nothing in onNext; the progress dialog is then closed in
 * onComplete. Network errors become toasts.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.widget.Toast

import com.androidnetworking.error.ANError
import com.google.gson.JsonObject
import com.solvevia.cementaid.Utils.DataUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SendFCMTokenObserver(private val activity:HomeActivity) : Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {
        activity.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        // Only "false" triggers handling; any other value leaves the progress dialog for
        // onComplete to dismiss.
        val flag = user["isSaved"]

        if (flag.asString == "false") {
            activity.progressdialog!!.dismiss()
            val message = user["message"]
            val msg = message.asString
            // This alert cannot be closed with back, because setCancelable(false) leaves the OK
            // button as the only exit.
            if (msg == "authentication failed") {
                val builder = AlertDialog.Builder(activity)
                builder.setCancelable(false).setTitle("Alert").setMessage("" + msg).setPositiveButton("Ok",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                dialogInterface.dismiss()
                                // Only the "id" preference is blanked here; the stored FCM token
                                // is left as it is.
                                DataUtils.setPref(activity, "id", "")
                                ApplicationSingleton.RefreshValues(activity)
                                val intent = Intent(activity, LoginActivity::class.java)
                                // FLAG_ACTIVITY_CLEAR_TASK works only together with
                                // FLAG_ACTIVITY_NEW_TASK, and the pair makes LoginActivity the
                                // root of a new task with the old activities removed.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(intent)
                                // finishAffinity exists from API 16 (JELLY_BEAN). Older devices
                                // finish only this activity.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    activity.finishAffinity()
                                else
                                    activity.finish()
                            }
                        })
                val alertDialog = builder.create()
                alertDialog.show()
            } else {
                activity.progressdialog!!.dismiss()
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("" + msg).setCancelable(true)
                val alert = builder.create()
                // The empty listener makes OK simply close the failure dialog.
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { _, _ ->
                }
                alert.setTitle("Failure")
                alert.show()
            }
        }
    }

    override fun onError(e: Throwable) {
        // The cast requires an ANError; "connectionError" selects the network toast, and every
        // other detail selects the server toast.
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
        // Successful replies reach here after onNext, and this is where their progress dialog is
        // closed.
        activity.progressdialog!!.dismiss()
    }
}
