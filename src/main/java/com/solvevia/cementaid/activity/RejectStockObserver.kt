/*
 * Acts as an RxJava Observer for a JSON reply about the activity's stock request. It reads the
 * string field isSaved: "true" leaves the screen through onBackPressed, and "false" shows the
 * server message or logs the user out. Every failure path and onComplete dismiss the activity's
 * progressdialog, so that dialog must be non-null while this observer runs.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.widget.Toast

import com.androidnetworking.error.ANError
import com.google.gson.JsonObject
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.Utils.DataUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RejectStockObserver (val activity: NotificationViewEdit) :
    Observer<JsonObject> {

    override fun onSubscribe(d: Disposable) {
        // Once the subscription is added to the activity's compositeDisposable, clearing that
        // container also cancels this request.
        activity.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        val responseisSaved = user["isSaved"].asString
        // Any isSaved value other than "true" or "false" matches neither branch, so nothing
        // happens here.
        if (responseisSaved == "true") {

          activity.onBackPressed()
        }

        if (responseisSaved == "false") {

            activity.progressdialog!!.dismiss();
            val responsemessage = user["message"].asString
            // Only this exact lowercase text triggers logout; any other message appears in a
            // Failure dialog.
            if (responsemessage.equals("authentication failed")) {
                val builder = AlertDialog.Builder(activity)
                builder.setCancelable(false)
                    .setTitle("Alert")
                    .setMessage("" + responsemessage).setPositiveButton(
                        "Ok"
                    ) { dialog, id ->
                        dialog.dismiss()
                        // The saved id pref is blanked and RefreshValues is called before the
                        // login screen opens.
                        DataUtils.setPref(activity, "id", "")
                        ApplicationSingleton.RefreshValues(activity)
                        val intent = Intent(activity, LoginActivity::class.java)
                        // set the new task and clear flags
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        // CLEAR_TASK combined with NEW_TASK starts LoginActivity in a fresh task
                        // and removes earlier activities.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        // finishAffinity exists from JELLY_BEAN onward; older devices can only
                        // finish this activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.finishAffinity()
                        } else {
                            activity.finish()
                        }
                    }
                val alert = builder.create()
                alert.show()
            } else {
                val builder2 =
                    AlertDialog.Builder(activity)
                builder2.setMessage("" + responsemessage).setCancelable(true)

                //Creating dialog box
                val alert = builder2.create()
                // The OK listener is empty because a dialog button already dismisses the dialog.
                alert.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK"
                ) { dialog, which ->

                }
                alert.setTitle("Failure")
                alert.show()
            }
        }
    }
    override fun onError(e: Throwable) {
        // An errorDetail of "connectionError" shows the network toast; any other detail is
        // reported as a server error.
        if ((e as ANError).errorDetail.equals("connectionError")) {
            activity.progressdialog!!.dismiss();
            Toast.makeText(activity.applicationContext, "Network Connection Error", Toast.LENGTH_SHORT)
                .show()
        } else {
            activity.progressdialog!!.dismiss();
            Toast.makeText(activity.applicationContext, "Server Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onComplete() {
        activity.progressdialog!!.dismiss();

    }

}
