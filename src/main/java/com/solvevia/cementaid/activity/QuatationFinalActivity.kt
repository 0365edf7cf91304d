/*
 * Loads the line items of one quotation, lets the user accept or reject them, and sends that
 * decision back to the server. onCreate reads identifiers from the "NotificationDetails"
 * preferences into fields and then calls getBatchPlant, which posts to Quotationnotificationlist,
 * fills quotationList, and shows it through the inner adapter and view holder. The Accept and
 * Reject buttons each ask for confirmation and then call rejectStock, which builds a JSON body
 * from quotationList and posts it to notificationaccept; on success it opens HomeActivity in a
 * fresh task. Both requests share progressdialog and compositeDisposable, and onDestroy disposes
 * the subscriptions. An "authentication failed" reply from either request clears the stored "id",
 * refreshes ApplicationSingleton and returns to LoginActivity.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.HomeActivity
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.QuotationListModel

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

/**
 * quotationList starts empty and is replaced only when the list request succeeds, so rejectStock
 * sends whatever rows are present at the moment the user confirms.
 */
class QuatationFinalActivity : AppCompatActivity() {

    /**
     * Each request creates a new spinner and stores it here, so the callbacks dismiss whichever
     * dialog was created most recently.
     */
    internal var progressdialog: ProgressDialog?=null
    /**
     * These five fields are filled once in onCreate and are never null. The list call sends refno,
     * transfertype and status1 (as "subtype"); the decision call sends refno, version, quotationno
     * and status1.
     */
    var refno: String = ""
    var transfertype: String = ""
    var status1: String = ""
    var version: String = ""
    var quotationno: String = ""
    /**
     * Both requests add their subscriptions here in onSubscribe, so onDestroy can cancel any that
     * are still pending.
     */
    internal var compositeDisposable : CompositeDisposable = CompositeDisposable()
    /**
     * Holds the rows parsed from "quotationdetails". The adapter displays this list and
     * rejectStock reads its rate, revisedrate, inventorycode and quotationdetaildid.
     */
    var quotationList = ArrayList<QuotationListModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quotation_final)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Price Revision Details")
        val sharedPreference = getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE)
        // Appending "" turns a missing key's null into the four-letter text "null", so an absent
        // preference is sent to the server as that text.
        refno=sharedPreference.getString("refno1",null)+""
        transfertype=sharedPreference.getString("transfertype1",null)+""
        status1=sharedPreference.getString("status1",null)+""
        version=sharedPreference.getString("version",null)+""
        quotationno=sharedPreference.getString("quotationno",null)+""
        // The spinner shown by getBatchPlant is not cancellable, so it covers the buttons wired
        // below until the list request answers.
        getBatchPlant()


        // Confirmation cannot be dismissed by tapping outside; only "Yes" proceeds, calling
        // rejectStock with "Reject" so the current rates are sent back.
        val reject = findViewById<TextView>(R.id.reject)
        reject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder = androidx.appcompat.app.AlertDialog.Builder(this@QuatationFinalActivity)
                builder.setCancelable(false)
                builder.setTitle("Confirm")
                builder.setMessage("Are You sure, you want to Reject?")
                builder.setPositiveButton("Yes", object : android.content.DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                        rejectStock(refno,"Reject")
                    }
                })
                builder.setNegativeButton("No", object : android.content.DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                    }
                })

                // Create the alert dialog and show it
                builder.create().show()

            }

        })

        // Same confirmation flow as Reject. rejectStock treats any status other than "Reject" as
        // an acceptance, so "Accept" sends the revised rates.
        val accept = findViewById<TextView>(R.id.accept)
        accept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val builder = androidx.appcompat.app.AlertDialog.Builder(this@QuatationFinalActivity)
                builder.setCancelable(false)
                builder.setTitle("Confirm")
                builder.setMessage("Are You sure, you want to Accept?")
                builder.setPositiveButton("Yes", object : android.content.DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                        rejectStock(refno,"Accept")
                    }
                })
                builder.setNegativeButton("No", object : android.content.DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.dismiss()
                    }
                })

                // Create the alert dialog and show it
                builder.create().show()

            }

        })



    }
    /**
     * Inflates quotation_list_item without attaching it, since the RecyclerView adds the row
     * itself; parent is passed only so the row gets its layout params. The five TextViews are
     * looked up once in init and reused on every rebind.
     */
    inner class BatchPlantViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.quotation_list_item, parent, false)) {

        internal val description : TextView
        internal val unit : TextView
        internal val dosage : TextView
        internal val rateValue : TextView
        internal val rateDate : TextView



        /**
         * Placeholder that onBindViewHolder replaces with the row's model each time the holder is
         * bound.
         */
        var bean: QuotationListModel =QuotationListModel()

        init {
            description = itemView.findViewById<TextView>(R.id.description)
            unit = itemView.findViewById<TextView>(R.id.unit)
            dosage = itemView.findViewById<TextView>(R.id.dosage)
            rateValue = itemView.findViewById<TextView>(R.id.rateValue)
            rateDate = itemView.findViewById<TextView>(R.id.rateDate)

        }
    }

    /**
     * Displays the list it was given at construction. getBatchPlant builds a new adapter after
     * each successful load instead of notifying this one.
     */
    inner class SuperwellPrimerItemAdapter(private val mItemCount: ArrayList<QuotationListModel>) : RecyclerView.Adapter<BatchPlantViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchPlantViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return BatchPlantViewHolder(inflater, parent)
        }

        /**
         * rateValue shows rate and rateDate shows revisedrate. These are the two values
         * rejectStock sends as "revisedrate" for a rejection and an acceptance respectively.
         */
        override fun onBindViewHolder(holder: BatchPlantViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            holder.description.setText(holder.bean.description)
            holder.unit.setText(holder.bean.unit)
            holder.dosage.setText(holder.bean.dosage)
            holder.rateValue.setText(holder.bean.rate)
            holder.rateDate.setText(holder.bean.revisedrate)

        }


        override fun getItemCount(): Int {
            return mItemCount.size
        }

    }

    /**
     * Shows a blocking spinner, posts form parameters, and parses the reply on the main thread.
     * The spinner is dismissed by onComplete on success, and inside onNext or onError on failure.
     */
    fun getBatchPlant() {
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.setIndeterminate(true)
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        // The response must carry "isSaved" and "message" as strings, because onNext reads both
        // before it branches.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "Quotationnotificationlist")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("refno", refno)
                .addBodyParameter("transfertype", transfertype)
                .addBodyParameter("subtype", status1)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : Observer<JsonObject> {

                    // Registering the subscription lets onDestroy stop callbacks from reaching
                    // this activity after it is destroyed.
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(user: JsonObject) {
                        val isSaved = user.get("isSaved").asString
                        val message = user.get("message").asString
                        // Only the exact text "false" takes the failure path. Any other value is
                        // treated as success and parsed as a list.
                        if (isSaved == "false") {

                            progressdialog!!.dismiss()


                            // Only this exact message resets the session. Every other failure
                            // message is shown in a dismissable "Failure" dialog instead.
                            if(message == "authentication failed"){
                                val builder = AlertDialog.Builder(this@QuatationFinalActivity)
                                builder.setCancelable(false)
                                builder.setTitle("Alert")
                                builder.setMessage(""+message)
                                builder.setPositiveButton("Ok", object : android.content.DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        dialog!!.dismiss()

                                        // Clears the stored "id" and reloads ApplicationSingleton
                                        // before LoginActivity starts, so the new task begins
                                        // without the old session values.
                                        DataUtils.setPref(this@QuatationFinalActivity, "id", "")
                                        ApplicationSingleton.RefreshValues(this@QuatationFinalActivity)
                                        val intentchk = Intent(this@QuatationFinalActivity, LoginActivity::class.java)
                                        // CLEAR_TASK with NEW_TASK starts login in a fresh task.
                                        intentchk.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        intentchk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intentchk)
                                        // On API 16 and above, finishAffinity closes this activity
                                        // and every activity below it in the task. Older versions
                                        // finish only this one.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            finishAffinity()
                                        } else {
                                            finish()
                                        }
                                    }
                                })

                                // Create the alert dialog and show it
                                builder.create().show()
                            }else {

                                // Cancelable dialog whose OK listener is empty; clicking the
                                // button still dismisses the dialog, as AlertDialog buttons do by
                                // default.
                                val alertDialog: AlertDialog
                                val builder = android.app.AlertDialog.Builder(this@QuatationFinalActivity)
                                builder.setMessage("" + message)
                                        .setCancelable(true)

                                // Create the alert dialog
                                alertDialog = builder.create()
                                alertDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, "OK", object : android.content.DialogInterface.OnClickListener {
                                    override fun onClick(dialog: android.content.DialogInterface, id: Int) {

                                    }
                                })
                                alertDialog.setTitle("Failure")
                                alertDialog.show()

                            }

                        }else {

                            // On success the "quotationdetails" array is parsed into model
                            // objects, and the RecyclerView is rebuilt around the new list.
                            val batchplantdetails = user.getAsJsonArray("quotationdetails")
                            // The anonymous TypeToken subclass keeps the generic type
                            // ArrayList<QuotationListModel> at runtime, so Gson builds model
                            // instances rather than generic maps.
                            val type = object : TypeToken<ArrayList<QuotationListModel>>() {

                            }.type
                            quotationList = Gson().fromJson<ArrayList<QuotationListModel>>(batchplantdetails, type)

                            // A new layout manager and a new adapter are set on every successful
                            // load, so a repeated call replaces the whole list.
                            findViewById<RecyclerView>(R.id.quotlist).layoutManager = LinearLayoutManager(this@QuatationFinalActivity)
                            val adapter = SuperwellPrimerItemAdapter(quotationList)
                            findViewById<RecyclerView>(R.id.quotlist).adapter = adapter

                        }


                    }

                    // An errorDetail of "connectionError" is reported as a network problem; every
                    // other failure is reported as a server error. Both paths dismiss the spinner
                    // first.
                    override fun onError(e: Throwable) {
                        val error = e as ANError
                        if (error.errorDetail == "connectionError") {
                            progressdialog!!.dismiss()

                            Toast.makeText(this@QuatationFinalActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()
                        } else {
                            progressdialog!!.dismiss()
                            Toast.makeText(this@QuatationFinalActivity, "Server Error", Toast.LENGTH_SHORT).show()
                        }


                    }

                    // On the success path, onNext does not dismiss the spinner, so this call is
                    // what hides it.
                    override fun onComplete() {
                        progressdialog!!.dismiss()
                    }

                })
    }


    /**
     * Converts quotationList into a JSON array, wraps it with the session and quotation
     * identifiers, and posts it as a JSON body. For example, a row with rate "100" and revisedrate
     * "110" is sent as revisedrate "100" with "rejected" when status is "Reject", and as "110"
     * with "approved" otherwise.
     */
    fun rejectStock(refno: String, status: String) {

        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.setIndeterminate(true)
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        // Set to "rejected" or "approved" below and sent as "isapprovestatus", separately from the
        // fixed "approvestatus" value.
        var isapprove_status = ""

         // One JSON object per row, in list order. It stays empty if the list request never
         // succeeded.
         var quotationlistarray = JSONArray()

        // A rejection sends back the current rate, an acceptance the revised rate
        if (status.equals("Reject")) {
            for (i in 0 until quotationList.size) {
                val jsonobject = JSONObject()

                jsonobject.put("descriptionid", quotationList.get(i).inventorycode)
                jsonobject.put("revisedrate", quotationList.get(i).rate)
                jsonobject.put("quotationdetaildid", quotationList.get(i).quotationdetaildid)

                quotationlistarray.put(jsonobject)
            }
            isapprove_status = "rejected"


        } else {

            // Acceptance branch: same keys as the rejection branch, but the revised rate is the
            // one sent back.
            for (i in 0 until quotationList.size) {
                val jsonobject = JSONObject()

                jsonobject.put("descriptionid", quotationList.get(i).inventorycode)
                jsonobject.put("revisedrate", quotationList.get(i).revisedrate)
                jsonobject.put("quotationdetaildid", quotationList.get(i).quotationdetaildid)

                quotationlistarray.put(jsonobject)
            }
            isapprove_status = "approved"



        }
        // Request body: the session token and userid, the quotation identifiers read in onCreate,
        // the decision, the inventory names from ApplicationSingleton, and the row array under
        // "quotationlist".
        var `object`: JSONObject? = null
        `object` = JSONObject()


        `object`.put("token", ApplicationSingleton.token)
        `object`.put("userid", ApplicationSingleton.userid)
        `object`.put("refno", refno)
        `object`.put("version", version)
        `object`.put("quotationno", quotationno)
        // This key always carries "Submitted"; the actual decision travels in "isapprovestatus".
        `object`.put("approvestatus", "Submitted")
        `object`.put("isapprovestatus", ""+isapprove_status)
        `object`.put("subtype", status1)
        `object`.put("companyid", "cementuat")
        `object`.put("inventoryname", ApplicationSingleton.inventoryname)
        `object`.put("inventorydetailsname",ApplicationSingleton.inventorydetailsname)

        // Put as a JSONArray, so the rows are nested as an array in the body rather than sent as a
        // string.
        `object`.put("quotationlist", quotationlistarray)


        // Unlike the list call, this request sends a JSON body instead of form parameters.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "notificationaccept")
                .addJSONObjectBody(`object`)
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : Observer<JsonObject> {


                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // The spinner is dismissed here and again in the failure branch and in
                    // onComplete; calling dismiss again on an already dismissed dialog has no
                    // further effect.
                    override fun onNext(user: JsonObject) {
                        progressdialog!!.dismiss()

                        val isSaved = user.get("isSaved").asString
                        // Success opens HomeActivity in a fresh task with the extras "From",
                        // "isFrom" and "count" set to "0".
                        if (isSaved == "true") {
                            val count = "0"
                            val datahome = Bundle()
                            datahome.putString("count", count)
                            datahome.putString("isFrom", "LoNotificationgin")
                            datahome.putString("From", "Activity")
                            val intenthome = Intent(this@QuatationFinalActivity, HomeActivity::class.java)
                            // As in the login path, Home starts in a fresh task.
                            intenthome.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            intenthome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intenthome.putExtra("From", "Activity")
                            intenthome.putExtra("isFrom", "Notification")
                            intenthome.putExtra("count", count)


                            startActivity(intenthome)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                finishAffinity()
                            } else {
                                finish()
                            }
                        }
                        // A value that is neither "true" nor "false" leaves the user on this
                        // screen with no message.
                        if (isSaved == "false") {

                            progressdialog!!.dismiss()
                            // Unlike the list call, "message" is read only when "isSaved" is
                            // "false".
                            val message = user.get("message").asString
                            if (message == "authentication failed") {
                                val builder = AlertDialog.Builder(this@QuatationFinalActivity)
                                builder.setCancelable(false)
                                builder.setTitle("Alert")
                                builder.setMessage("" + message)
                                builder.setPositiveButton("Ok", object : android.content.DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        dialog!!.dismiss()

                                        DataUtils.setPref(this@QuatationFinalActivity, "id", "")
                                        ApplicationSingleton.RefreshValues(this@QuatationFinalActivity)
                                        val intentchk = Intent(this@QuatationFinalActivity, LoginActivity::class.java)
                                        intentchk.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        intentchk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intentchk)
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            finishAffinity()
                                        } else {
                                            finish()
                                        }
                                    }
                                })

                                // Create the alert dialog and show it
                                builder.create().show()
                            } else {

                                // Same dismissable "Failure" dialog as in the list request; the
                                // user stays on this screen and can try again.
                                var alertDialog: AlertDialog
                                val builder = android.app.AlertDialog.Builder(this@QuatationFinalActivity)
                                builder.setMessage("" + message)
                                        .setCancelable(true)

                                // Create the alert dialog
                                alertDialog = builder.create()
                                alertDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, "OK", object : android.content.DialogInterface.OnClickListener {
                                    override fun onClick(dialog: android.content.DialogInterface, id: Int) {

                                    }
                                })
                                alertDialog.setTitle("Failure")
                                alertDialog.show()

                            }
                        }

                    }

                    // Same classification as in the list request, but the toast uses the
                    // application context.
                    override fun onError(e: Throwable) {
                        val error = e as ANError
                        if (error.errorDetail == "connectionError") {
                            progressdialog!!.dismiss()

                            Toast.makeText(applicationContext, "Network Connection Error", Toast.LENGTH_SHORT).show()
                        } else {
                            progressdialog!!.dismiss()
                            Toast.makeText(applicationContext, "Server Error", Toast.LENGTH_SHORT).show()
                        }

                    }

                    // Dismisses the spinner after a successful onNext; this has no effect if
                    // onNext already dismissed it.
                    override fun onComplete() {
                        progressdialog!!.dismiss()

                    }

                })
    }
    /**
     * Finishing first and then calling super both close this activity; the Up button also routes
     * here.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * Disposing cancels any request still pending, so its callbacks no longer run against this
     * destroyed activity or its spinner.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * The toolbar's Up arrow (android.R.id.home) behaves like Back; every other item goes to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true

            }
            else -> return super.onOptionsItemSelected(item)


        }


    }


}
