/*
 * Shows the summary of one quotation awaiting approval and passes it on to the next approval
 * screen. onCreate reads the notification keys from the "NotificationDetails" preferences, sets
 * the toolbar title and calls getBatchPlant. getBatchPlant posts those keys, together with session
 * values from ApplicationSingleton, to the notificationlistdetails endpoint. A successful reply
 * fills the text views from the first quotation and keeps its version and number in fields. The
 * Next button writes these fields back to the same preferences and opens QuatationFinalActivity,
 * while a spinner blocks the screen until the request settles and onDestroy disposes the
 * subscription.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.QuotationModel

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class QuatationApprovalActivity: AppCompatActivity() {

    /**
     * Created and shown in getBatchPlant; every callback dismisses it with !!, so those callbacks
     * depend on getBatchPlant having run first.
     */
    internal var progressdialog: ProgressDialog? = null

    /**
     * refno, transfertype and status are set in onCreate before getBatchPlant reads them into the
     * request body.
     */
    var refno : String = ""
    var transfertype : String = ""
    var status : String = ""

    /**
     * Stays empty until a successful reply sets it, so tapping Next before the reply arrives saves
     * an empty value.
     */
    var version : String = ""

    var quotationno : String = ""

    /**
     * Holds the request subscription so that onDestroy can cancel it in one call.
     */
    internal var compositeDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quotation_approval)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        val konsPref = getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE)

        refno = konsPref.getString("refno", null).toString()
        transfertype = konsPref.getString("transfertype", null).toString()
        status = konsPref.getString("status", null).toString()


        // To Change The toolbar TITLE dynamically
        val titleBar = supportActionBar
        if (titleBar != null) {
            titleBar.title = "Notifications - $transfertype"
        }


        // Must follow the preference reads, because the request body takes refno, transfertype and
        // status at the moment of the call.
        getBatchPlant()

        val next = findViewById<TextView>(R.id.next)
        next.setOnClickListener {
            // Values are saved under new keys such as refno1 and transfertype1, so the keys read
            // in onCreate keep their values; the "" + prefix makes each value a string.
            val konsPref = getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE)
            konsPref.edit()
                .putString("refno1", "" + refno)
                .putString("transfertype1", "" + transfertype)
                .putString("status1", "" + status)
                .putString("version", "" + version)
                .putString("quotationno", "" + quotationno)
                .apply()

           // apply() updates the in-memory preferences at once, so the started activity can read
           // the new keys even before they reach disk.
           val intent = Intent(this, QuatationFinalActivity::class.java)
           startActivity(intent)

        }

    }

    /**
     * Sends the notification keys with the session credentials and shows the reply, and a
     * non-cancelable spinner stops input until onNext's failure branch, onError or onComplete
     * dismisses it.
     */
    fun  getBatchPlant() {
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        // subscribeOn(io) runs the post off the main thread, and observeOn(mainThread) delivers
        // the callbacks on the thread that may touch views.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW  + "notificationlistdetails")
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("refno", refno)
            .addBodyParameter("transfertype", transfertype)
            .addBodyParameter("subtype", status)
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()


            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the disposable here lets onDestroy stop delivery of a reply that
                    // arrives after the screen is gone.
                    compositeDisposable.add(d)
                }

                override fun onNext(user: JsonObject) {

                    // Both fields are read as strings; only the exact text "false" counts as
                    // failure, and any other value such as "true" takes the success branch.
                    val isSaved = user["isSaved"].asString
                    val message = user["message"].asString

                    if (isSaved == "false") {
                        progressdialog!!.dismiss()

                        // Only this exact message signs the user out; every other failure message
                        // gets the plain Failure dialog.
                        if (message == "authentication failed") {
                            val alertDialog2 = android.app.AlertDialog.Builder(
                                this@QuatationApprovalActivity
                            )
                            // Setting Dialog Title
                            alertDialog2.setCancelable(false).setTitle("Alert")
                                .setMessage("" + message)
                                .setPositiveButton("Ok") { dialog, which ->
                                    dialog.dismiss()
                                    // Clears the stored id and refreshes the singleton's values
                                    // before the login screen opens.
                                    DataUtils.setPref(
                                        this@QuatationApprovalActivity,
                                        "id",
                                        ""
                                    )
                                    ApplicationSingleton.RefreshValues(
                                        this@QuatationApprovalActivity
                                    )
                                    val intent = Intent(
                                        this@QuatationApprovalActivity,
                                        LoginActivity::class.java
                                    )
                                    // CLEAR_TASK combined with NEW_TASK makes LoginActivity the
                                    // root of a fresh task, so Back cannot return to this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    // From API 16 finishAffinity closes this activity and the ones
                                    // below it with the same affinity; older versions finish only
                                    // this one.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity()
                                    } else {
                                        finish()
                                    }
                                }

                            // Showing Alert Message
                            val alert = alertDialog2.create()
                            alert.show()

                        } else {
                            // This dialog can be cancelled and its OK button does nothing, so the
                            // user stays on this screen.
                            val builder = AlertDialog.Builder(this@QuatationApprovalActivity)
                            builder.setMessage("" + message).setCancelable(true)
                            val alert1 = builder.create()


                            alert1.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which -> }
                            alert1.setTitle("Failure")
                            alert1.show()

                        }
                    } else {

                        var jsonArrayquotationResponse: JsonArray =
                            user.getAsJsonArray("quotation")

                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // QuotationModel objects instead of plain maps.
                        val w_quotation_model: ArrayList<QuotationModel> =
                            Gson().fromJson<ArrayList<QuotationModel>>(jsonArrayquotationResponse,
                                object : TypeToken<ArrayList<QuotationModel?>?>() {}.type
                            )
                        // An empty array leaves the summary fields blank.
                        if (w_quotation_model.isEmpty()) return

                        // Only the first element is shown; with three quotations in the array, the
                        // second and third are ignored.
                        findViewById<TextView>(R.id.project_id).text = w_quotation_model[0].projectid
                        findViewById<TextView>(R.id.projectName).text = w_quotation_model[0].projectname

                        findViewById<TextView>(R.id.quotNo).text = w_quotation_model[0].quotationno
                        findViewById<TextView>(R.id.quotTitle).text = w_quotation_model[0].quotationtitle

                        findViewById<TextView>(R.id.quotDate).text = w_quotation_model[0].quotationdate
                        findViewById<TextView>(R.id.cusName).text = w_quotation_model[0].customername

                        findViewById<TextView>(R.id.createdBy).text = w_quotation_model[0].createuserid

                        // These two values are what the Next button hands to
                        // QuatationFinalActivity.
                        version =  w_quotation_model[0].version
                        quotationno =  w_quotation_model[0].quotationno

                    }

                }

                override fun onError(e: Throwable) {
                    // The error is cast to the networking library's ANError so that its error
                    // detail can be read.
                    val error = e as ANError

                    val errorDetail = error.getErrorDetail()

                    // A "connectionError" detail shows the network message; any other detail,
                    // including an error response from the server, shows "Server Error".
                    if (errorDetail.equals("connectionError")) {
                        progressdialog!!.dismiss()
                        Toast.makeText(
                            this@QuatationApprovalActivity,
                            "Network Connection Error",
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        progressdialog!!.dismiss()
                        Toast.makeText(this@QuatationApprovalActivity, "Server Error", Toast.LENGTH_SHORT).show()

                    }
                }

                override fun onComplete() {
                    // Runs after onNext on success, so it closes the spinner even when the
                    // empty-array return skipped the view updates.
                    progressdialog!!.dismiss()
                }
            })
    }



    // To handle the back key
    override fun onBackPressed() {
        finish()
        super.onBackPressed()

    }

    override fun onDestroy() {
        // Disposing here cancels a pending request before the activity is destroyed.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    // this event will enable the back
    // function to the button on press
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Up arrow is handled here; every other item falls through to the superclass at
        // the end.
        when (item!!.getItemId()) {
            android.R.id.home -> {
                // Routing Up through onBackPressed makes the toolbar arrow and the hardware Back
                // key close this screen the same way.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
