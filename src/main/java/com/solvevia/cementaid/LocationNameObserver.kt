/*
 * Fills HomeActivity's search form from the server's JSON reply. On success it stores
 * "previousday" and parses "eList" and "notifylist" with Gson. It then gives both location fields
 * their own suggestion adapters and fills the notify spinner, which starts with a placeholder
 * entry. Any earlier spinner choice is restored before LocationNameNotifySelectedListener is
 * attached. A reply whose isSaved is "false" shows an alert instead. For "authentication failed"
 * it is a non-cancelable alert that logs out through LocationNameLogoutListener; other messages
 * get a dismissible "Failure" alert. Network errors appear as toasts, and every path dismisses
 * progressdialog.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.widget.AutoCompleteTextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvevia.cementaid.adapter.CustomSpinnerArrayAdapter
import com.solvevia.cementaid.adapter.LocationSearchAdapter
import com.solvevia.cementaid.model.Elist
import com.solvevia.cementaid.model.Notifylist
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LocationNameObserver(val activity: HomeActivity) : Observer<JsonObject>{

    override fun onSubscribe(disposable: Disposable) {
        activity.compositeDisposable.add(disposable)
    }

    override fun onNext(t: JsonObject) {
        // The progress dialog is closed first, so it is gone before any alert or form update
        // appears.
        activity.progressdialog!!.dismiss()
        if(t.get("isSaved").asString.equals("false")){
            activity.progressdialog!!.dismiss()
            val message = t.get("message").asString
            if(message == "authentication failed") {
                val builder = AlertDialog.Builder(activity)
                builder.setCancelable(false)
                        .setTitle("Alert")
                        .setMessage("" + message)
                        .setPositiveButton("Ok", LocationNameLogoutListener(this))
                val alertdialog = builder.create()
                alertdialog.show()
            }
            else {
                activity.progressdialog!!.dismiss()
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("" + message)
                        .setCancelable(true)
                val alertdialog = builder.create()
                alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", LocationNameOkListener)
                alertdialog.setTitle("Failure")
                alertdialog.show()
            }
        }
                else {
            activity.progressdialog!!.dismiss()
            activity.daycount = t.get("previousday").asString

            val listelist = t.getAsJsonArray("eList")
            val elistToken = ElistTypeToken()
            // Gson needs the TypeToken subclass to know the element type, so each item becomes an
            // Elist and not a generic map.
            activity.locationName = Gson().fromJson<ArrayList<Elist>>(listelist, elistToken.type)


            val notifylistelist = t.getAsJsonArray("notifylist")
            val notifylistToken = NotifylistTypeToken()
            activity.notifyName = Gson().fromJson<ArrayList<Notifylist>>(notifylistelist, notifylistToken.type)

            val adapter1 = LocationSearchAdapter(activity, R.layout.row, activity.locationName.toTypedArray())
            activity.findViewById<AutoCompleteTextView>(R.id.fromLacation).setAdapter(adapter1)
            // With a threshold of 1, suggestions appear after the first typed character.
            activity.findViewById<AutoCompleteTextView>(R.id.fromLacation).threshold = 1


            // The to-field gets a second adapter over the same list, so filtering in one field
            // does not change the other field's suggestions.
            val adaptertocom = LocationSearchAdapter(activity, R.layout.row, activity.locationName.toTypedArray())
            activity.findViewById<AutoCompleteTextView>(R.id.toLocation).setAdapter(adaptertocom)
            activity.findViewById<AutoCompleteTextView>(R.id.toLocation).threshold = 1

            val notilist = Notifylist("0", "Select Notify")
            // The placeholder goes in after parsing, so server entries move up one place; the
            // third server entry, for example, sits at spinner position 3.
            activity.notifyName.add(0, notilist)

            var notifyadapter = CustomSpinnerArrayAdapter(activity.applicationContext, R.layout.row, activity.notifyName, "black")
            notifyadapter.setDropDownViewResource(R.layout.row)

            activity.findViewById<AppCompatSpinner>(R.id.toNotify).adapter = notifyadapter


            // An empty string means nothing was picked yet. Otherwise the stored position, written
            // by LocationNameNotifySelectedListener, is parsed back to an int. The placeholder is
            // added in front on every reply, so that position points to the same place as before.
            if (!activity.selectedToNotifyPos.equals("")) {
                activity.findViewById<AppCompatSpinner>(R.id.toNotify).setSelection(activity.selectedToNotifyPos.toInt())
            }



            // The listener reads activity.notifyName by position, so it must see the list that
            // includes the placeholder at index 0.
            activity.findViewById<AppCompatSpinner>(R.id.toNotify).onItemSelectedListener = LocationNameNotifySelectedListener(this)


        }

    }


    override fun onError(e: Throwable) {
        if ((e as ANError).errorDetail.equals("connectionError")) {
            activity.progressdialog!!.dismiss()
            Toast.makeText(activity, "Network Connection Error", Toast.LENGTH_SHORT).show()
        } else {
            activity.progressdialog!!.dismiss()
            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onComplete() {

        // The dialog may already be closed by onNext; dismissing it again does nothing.
        activity.progressdialog!!.dismiss()
    }
}
