/*
 * Acts as an RxJava Observer that fills NotificationViewEdit with one stock transfer from a JSON
 * reply. When isSaved is "false", it shows the server message or, on "authentication failed", logs
 * the user out. Otherwise it writes the locations, notify user, vehicle and status into labels,
 * shows the action layout only to the notify user while the transfer is pending, and parses two
 * arrays into the activity's stockList and nonStockList. Each list is then shown through its own
 * RecyclerView card. The progressdialog is dismissed on failure, on error and in onComplete, but
 * not on the success path of onNext.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.NotificationStockList

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StockTransferObserver (val activity: NotificationViewEdit) :
    Observer<JsonObject> {

    override fun onSubscribe(d: Disposable) {
        // Once the subscription is added to the activity's compositeDisposable, clearing that
        // container also cancels this request.
        activity.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        val responseisSaved = user["isSaved"].asString
        val responsemessage = user["message"].asString
        if (responseisSaved == "false") {

            activity.progressdialog!!.dismiss();
            // Logout clears the id pref, calls RefreshValues, opens LoginActivity in a new cleared
            // task and then finishes every activity in the affinity, or only this one before
            // JELLY_BEAN.
            if (responsemessage.equals("authentication failed")) {
                val builder = AlertDialog.Builder(activity)
                builder.setCancelable(false)
                    .setTitle("Alert")
                    .setMessage("" + responsemessage).setPositiveButton(
                        "Ok"
                    ) { dialog, id ->
                        dialog.dismiss()
                        DataUtils.setPref(activity, "id", "")
                        ApplicationSingleton.RefreshValues(activity)
                        val intent = Intent(activity, LoginActivity::class.java)
                        // set the new task and clear flags
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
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
                // The empty listener is enough because the dialog button dismisses the dialog by
                // itself.
                alert.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK"
                ) { dialog, which ->

                }
                alert.setTitle("Failure")
                alert.show()
            }
        } else {

            // On success, each of these five fields must exist, because asString is called on
            // every one of them.
            var fromLocation = user["Fromlocation"].asString
            var toLocation = user["Tolocation"].asString
            var toNotify = user["ToNotify"].asString
            var vehicleNo = user["vehicleno"].asString
            var status = user["status"].asString

            // For example, if userid is "u1", ToNotify is "u1" and status is "Pending", the layout
            // is shown. A status of "PENDING" or a different user hides it, because only the two
            // listed spellings match.
            if (ApplicationSingleton.userid.equals(toNotify)) {
                if(status.equals("pending")||status.equals("Pending")) {
                    activity.findViewById<ConstraintLayout>(R.id.constraintLayout).visibility =
                        View.VISIBLE
                }else{
                    activity.findViewById<ConstraintLayout>(R.id.constraintLayout).visibility =
                        View.GONE
                }
                // The status label and divider are shown in both branches; only constraintLayout
                // depends on the user and the status.
                activity.findViewById<TextView>(R.id.statusText).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.viewnew4).visibility = View.VISIBLE
            } else {
                activity.findViewById<ConstraintLayout>(R.id.constraintLayout).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.statusText).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.viewnew4).visibility = View.VISIBLE

            }

            val stockpendingArray = user.getAsJsonArray("stockdetails");
            val nonStockpendingArray = user.getAsJsonArray("nonstockdetails");

            // Html.fromHtml renders the label in black and parses the appended server value as
            // HTML too.
            activity.findViewById<TextView>(R.id.textView2).text =
                Html.fromHtml("<font color=#000000> From Location : </font>" + fromLocation)
            activity.findViewById<TextView>(R.id.toLoctextView2).text =
                Html.fromHtml("<font color=#000000>To Location : </font> " + toLocation)
            activity.findViewById<TextView>(R.id.toNotifyText).text =
                Html.fromHtml("<font color=#000000>To Notify : </font>" + toNotify)
            activity.findViewById<TextView>(R.id.tovehicleText).text =
                Html.fromHtml("<font color=#000000>Vehicle No : </font>" + vehicleNo)
            activity.findViewById<TextView>(R.id.statusText).text =
                Html.fromHtml("<font color=#000000>Status : </font>" + status)

            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // NotificationStockList items rather than untyped maps.
            val itemType1 = object : TypeToken<ArrayList<NotificationStockList?>?>() {}.type
            activity.nonStockList = Gson().fromJson(nonStockpendingArray, itemType1)
            val itemType2 = object : TypeToken<ArrayList<NotificationStockList?>?>() {}.type
            // Both lists are stored on the activity, and the adapters below are built from those
            // activity fields.
            activity.stockList = Gson().fromJson(stockpendingArray, itemType2)

            // An empty stock list uses GONE, which collapses the card so it takes no space.
            if (activity.stockList.isEmpty()) {
                activity.findViewById<CardView>(R.id.stackTransferItems).visibility = View.GONE

            } else {
                activity.findViewById<CardView>(R.id.stackTransferItems).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.list).layoutManager =
                    LinearLayoutManager(activity)
                // The adapter is created through the activity instance because StockItemAdapter is
                // an inner class of NotificationViewEdit.
                activity.findViewById<RecyclerView>(R.id.list).adapter =
                    activity.StockItemAdapter(activity.stockList)
            }
            if (activity.nonStockList.isEmpty()) {
                // An empty non-stock list uses INVISIBLE, which hides the card but keeps its space
                // in the layout.
                activity.findViewById<CardView>(R.id.nonstackTransferItems).visibility =
                    View.INVISIBLE
            } else {
                activity.findViewById<CardView>(R.id.nonstackTransferItems).visibility =
                    View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.nonStocklist).layoutManager =
                    LinearLayoutManager(activity)
                activity.findViewById<RecyclerView>(R.id.nonStocklist).adapter =
                    activity.NonStockItemAdapter(activity.nonStockList)

            }

        }
    }

    override fun onError(e: Throwable) {

        // An errorDetail of "connectionError" shows the network toast; any other detail is
        // reported as a server error.
        if ((e as ANError).errorDetail.equals("connectionError")) {
            activity.progressdialog!!.dismiss();
            Toast.makeText(activity, "Network Connection Error", Toast.LENGTH_SHORT)
                .show()
        } else {
            activity.progressdialog!!.dismiss();
            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onComplete() {
        // The success path of onNext never closes the progress dialog, so this is where it gets
        // dismissed after the data is shown.
        activity.progressdialog!!.dismiss();

    }

}
