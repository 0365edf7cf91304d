/*
 * Shows a read-only summary of a stock transfer put together on earlier screens and posts it to
 * the server. onCreate reads the header values from the launching Intent and the display date from
 * the "StockItemsFirst" preferences. It decodes the two JSON item lists with Gson and shows them
 * in two RecyclerViews through the inner adapters. Tapping next runs submitStockListName, which
 * rebuilds both lists as JSON arrays, adds session values from ApplicationSingleton, posts the
 * result and handles the reply on the main thread. A saved reply clears the stored draft and
 * restarts at HomeActivity, while an authentication failure clears the login id and restarts at
 * LoginActivity.
 */
package com.solvevia.cementaid.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.solvevia.cementaid.model.Nonstocklist
import com.solvevia.cementaid.model.Stocklist
import com.vcs.iocl.BaseActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_home_final.*
import org.json.JSONArray
import org.json.JSONObject

class HomeFinalActivity : BaseActivity() {

    /**
     * Header values for the transfer; onCreate fills them from Intent extras of the same names and
     * they are sent unchanged in the request body.
     */
    var selectedFromLocation = ""
    var selectedFromLocationId = ""
    var selectedToLocation = ""
    var selectedToLocationId = ""
    /**
     * Holds the notify selection passed in; only selectedToNotifyName is shown and posted.
     */
    var selectedToNotify = ""
    var selectedToNotifyName = ""
    var selectedVehicleNo: String = ""
    /**
     * Raw JSON text of the stock items; onCreate decodes it into stockList.
     */
    var selectedStockList: String = ""
    /**
     * Raw JSON text of the non-stock items, read from the "selectednonstockList" extra and decoded
     * into nonStockList.
     */
    var selectedNonStockName: String = ""
    /**
     * Display form of the date, read from preferences rather than from the Intent.
     */
    var selecteddateValue: String = ""
    var selecteddateDBValue: String = ""


    /**
     * Created anew on each submit and dismissed by whichever response callback runs; the callbacks
     * use !!, so they rely on submitStockListName having set it first.
     */
    internal var progressdialog: ProgressDialog? = null

    /**
     * Decoded item lists; the adapters keep these same list objects and the submit loops read them
     * again to build the request.
     */
    internal var nonStockList = ArrayList<Nonstocklist>()
    internal var stockList = ArrayList<Stocklist>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_final)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Stock Transfer"

        // Each extra is read by its exact key, and the keys must match what the previous screen
        // put; the two list keys use lower-case spelling ("selectedstockList",
        // "selectednonstockList").
        selectedFromLocation = intent.getStringExtra("selectedFromLocation")
        selectedFromLocationId = intent.getStringExtra("selectedFromLocationId")
        selectedToLocation = intent.getStringExtra("selectedToLocation")
        selectedToLocationId = intent.getStringExtra("selectedToLocationId")
        selectedToNotify = intent.getStringExtra("selectedToNotify")
        selectedToNotifyName = intent.getStringExtra("selectedToNotifyName")
        selectedVehicleNo = intent.getStringExtra("selectedVehicleNo")
        selectedStockList = intent.getStringExtra("selectedstockList")
        selectedNonStockName = intent.getStringExtra("selectednonstockList")

        // The date is not passed in the Intent; it comes from the "StockItemsFirst" preference
        // file that earlier screens write and that a successful submit clears.
        val sharedPreferences = getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE)
        selecteddateValue = sharedPreferences.getString("selecteddateValue", "").toString()

        // Each line shows its label in black HTML font markup, followed by the plain value.
        textView2.text = Html.fromHtml("<font color=#000000> From Location : </font>$selectedFromLocation")
        toLoctextView2.text = Html.fromHtml("<font color=#000000>To Location : </font> $selectedToLocation")
        toNotifyText.text = Html.fromHtml("<font color=#000000>To Notify : </font>$selectedToNotifyName")
        tovehicleText.text = Html.fromHtml("<font color=#000000>Vehicle No : </font>$selectedVehicleNo")
        toDateText.text = Html.fromHtml("<font color=#000000>Date : </font>$selecteddateValue")

        // The TypeToken keeps the generic element type so Gson builds ArrayList<Nonstocklist> and
        // ArrayList<Stocklist> instead of lists of raw maps.
        nonStockList = Gson().fromJson(selectedNonStockName, object : TypeToken<ArrayList<Nonstocklist>>() {}.type)
        stockList = Gson().fromJson(selectedStockList, object : TypeToken<ArrayList<Stocklist>>() {}.type)

        // STOCK LIST DATA
        list.layoutManager = LinearLayoutManager(this)
        // Stock items are listed in the first RecyclerView, one row per Stocklist.
        list.adapter = StockItemAdapter(stockList)
        // END STOCK LIST DATA

        if (nonStockList.size == 0) {
            nonstackTransferItems.visibility = View.INVISIBLE
        } else {
            nonstackTransferItems.visibility = View.VISIBLE
        }
        if (stockList.size == 0) {
            stackTransferItems.visibility = View.GONE
        } else {
            stackTransferItems.visibility = View.VISIBLE
        }
        // NON STOCK LIST DATA
        nonStocklist.layoutManager = LinearLayoutManager(this)
        nonStocklist.adapter = NonStockItemAdapter(nonStockList)
        // END NON STOCK LIST DATA

        next.setOnClickListener { submitStockListName() }
    }

    /**
     * Builds the transfer request from the fields and lists, posts it to the "stocktransfer"
     * endpoint, and routes the reply to a success, login-expired or failure dialog, or to an error
     * toast.
     */
    fun submitStockListName() {
        // The dialog cannot be cancelled by a tap or by back, so it stays until a callback
        // dismisses it.
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        val stockListData = JSONArray()
        val nonStockListData = JSONArray()

        // This database form of the date is read here, at submit time, into a local value, and
        // that local value is what gets posted as stockdate.
        val dateValuePreferences = getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE)
        val selecteddateDBValue = dateValuePreferences.getString("selecteddateDBValue", "")

        // Copies five fields of each item into a plain JSON object. For example, two stock items
        // produce a two-element array; an empty list is posted as [].
        for (i in stockList.indices) {
            val dataObject = JSONObject()
            dataObject.put("code", stockList[i].code)
            dataObject.put("description", stockList[i].description)
            dataObject.put("uom", stockList[i].uom)
            dataObject.put("quantity", stockList[i].quantity)
            dataObject.put("purchaseprice", stockList[i].purchaseprice)
            stockListData.put(dataObject)
        }

        // Same shape as the stock loop, so the server gets identical keys in both arrays.
        for (i in nonStockList.indices) {
            val dataObject = JSONObject()
            dataObject.put("code", nonStockList[i].code)
            dataObject.put("description", nonStockList[i].description)
            dataObject.put("uom", nonStockList[i].uom)
            dataObject.put("quantity", nonStockList[i].quantity)
            dataObject.put("purchaseprice", nonStockList[i].purchaseprice)
            nonStockListData.put(dataObject)
        }

        // Session values come from ApplicationSingleton; tonotify carries the display name, not
        // the selectedToNotify value.
        val postData = JSONObject()
        postData.put("token", ApplicationSingleton.token)
        postData.put("userid", ApplicationSingleton.userid)
        postData.put("inventoryname", ApplicationSingleton.inventoryname)
        postData.put("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
        postData.put("fromlocation", selectedFromLocation)
        postData.put("fromlocationcode", selectedFromLocationId)
        postData.put("tolocation", selectedToLocation)
        postData.put("tolocationcode", selectedToLocationId)
        postData.put("tonotify", selectedToNotifyName)
        postData.put("vehicleno", selectedVehicleNo)
        postData.put("stockdate", selecteddateDBValue)
        postData.put("stocklist", stockListData)
        postData.put("nonstocklist", nonStockListData)

        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can touch views and dialogs directly.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "stocktransfer")
                                .addJSONObjectBody(postData)
                                .build()
                                .getObjectObservable(JsonObject::class.java)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<JsonObject> {
                                    // Adds the subscription to compositeDisposable, which is
                                    // inherited from BaseActivity.
                                    override fun onSubscribe(d: Disposable) {
                                        compositeDisposable.add(d)
                                    }

                                    // Dismisses the spinner first, then branches on the reply's
                                    // "isSaved" and "message" fields.
                                    override fun onNext(user: JsonObject) {

                                        progressdialog!!.dismiss()

                                        // asString turns a JSON boolean into "true" or "false" as
                                        // well, so the string comparisons below work for boolean
                                        // or string values. Any other value only dismisses the
                                        // spinner.
                                        val isSaved = user.get("isSaved").asString
                                        val message = user.get("message").asString

                                        if (isSaved == "true") {

                                            // On success the saved draft is wiped so the next
                                            // transfer starts empty. Location, notify, vehicle,
                                            // both date keys and their positions become empty, and
                                            // "daycount" is reset to "0".
                                            val sharedPreferences = getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE)
                                            val editor = sharedPreferences.edit()
                                            editor.putString("selectedFromLocation", "")
                                            editor.putString("selectedFromLocationId", "")
                                            editor.putString("selectedFromLocationPos", "")
                                            editor.putString("selectedToLocation", "")
                                            editor.putString("selectedToLocationId", "")
                                            editor.putString("selectedToLocationPos", "")
                                            editor.putString("selectedToNotify", "")
                                            editor.putString("selectedToNotifyPos", "")
                                            editor.putString("selectedToNotifyName", "")
                                            editor.putString("selectedVehicleNo", "")
                                            editor.putString("selecteddateValue", "")
                                            editor.putString("selecteddateDBValue", "")
                                            editor.putString("daycount", "0")
                                            editor.apply()

                                            // The item lists are stored in two other preference
                                            // files, and each is cleared separately.
                                            val stockListPreferences = getSharedPreferences("StockListItems", Context.MODE_PRIVATE)
                                            val stockListEditor = stockListPreferences.edit()
                                            stockListEditor.putString("selectedstockList", "")
                                            stockListEditor.apply()

                                            val nonStockListPreferences = getSharedPreferences("NonStockListItems", Context.MODE_PRIVATE)
                                            val nonStockListEditor = nonStockListPreferences.edit()
                                            nonStockListEditor.putString("selectednonstockList", "")
                                            nonStockListEditor.apply()


                                            // The Success dialog can be cancelled. Only its OK
                                            // button leaves this screen, so cancelling it keeps
                                            // the user here with the draft already cleared.
                                            val builder = AlertDialog.Builder(this@HomeFinalActivity)
                                            builder.setMessage("" + message).setCancelable(true)
                                            val alertDialog = builder.create()
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which ->
                                                val homeactivity = Intent(this@HomeFinalActivity, HomeActivity::class.java)
                                                // CLEAR_TASK together with NEW_TASK makes
                                                // HomeActivity the root of a fresh task, and the
                                                // extras tell it which entry path it was opened
                                                // from.
                                                homeactivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                homeactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                homeactivity.putExtra("From", "Activity")
                                                homeactivity.putExtra("isFrom", "Home")
                                                startActivity(homeactivity)
                                                // finishAffinity exists only from API 16. Older
                                                // devices finish just this activity and rely on the
                                                // intent flags to clear the rest.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    finishAffinity()
                                                } else {
                                                    finish()
                                                }
                                            }
                                            alertDialog.setTitle("Success")
                                            alertDialog.show()

                                        } else if (isSaved == "false") {
                                            // The reply message decides between an expired session
                                            // and an ordinary rejection.
                                            progressdialog!!.dismiss()
                                            // Matches this exact lower-case message text. The
                                            // dialog cannot be cancelled, so the user must press
                                            // Ok to go back to login.
                                            if (message == "authentication failed") {
                                                val builder = AlertDialog.Builder(this@HomeFinalActivity)
                                                builder.setCancelable(false).setTitle("Alert")
                                                        .setMessage("" + message)
                                                        .setPositiveButton("Ok") { dialog, _ ->
                                                            dialog.dismiss()
                                                            // Clears the stored "id" preference and calls
                                                            // ApplicationSingleton.RefreshValues before opening
                                                            // LoginActivity in a new task.
                                                            DataUtils.setPref(this@HomeFinalActivity, "id", "")
                                                            ApplicationSingleton.RefreshValues(this@HomeFinalActivity)
                                                            val loginActivity = Intent(this@HomeFinalActivity, LoginActivity::class.java)
                                                            loginActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                            startActivity(loginActivity)
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                finishAffinity()
                                                            } else {
                                                                finish()
                                                            }
                                                        }
                                                val alert = builder.create()
                                                alert.show()

                                            } else {
                                                // Any other rejection shows the server's message
                                                // under a Failure title and leaves the screen and
                                                // its data in place, so the user can retry with
                                                // next.
                                                val builder = AlertDialog.Builder(this@HomeFinalActivity)
                                                builder.setMessage("" + message).setCancelable(true)
                                                val alertDialog = builder.create()
                                                // The OK handler is empty; pressing it only closes
                                                // the dialog.
                                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { _, _ -> }
                                                alertDialog.setTitle("Failure")
                                                alertDialog.show()
                                            }

                                        }
                                    }

                                    // The error is read as an ANError. A "connectionError" detail
                                    // shows a network toast, and every other detail shows a
                                    // generic server error.
                                    override fun onError(e: Throwable) {
                                        val anError = e as ANError
                                        if (anError.errorDetail == "connectionError") {
                                            progressdialog!!.dismiss()
                                            Toast.makeText(this@HomeFinalActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()

                                        } else {
                                            progressdialog!!.dismiss()
                                            Toast.makeText(this@HomeFinalActivity, "Server Error", Toast.LENGTH_SHORT).show()
                                        }
                                    }

                                    // Runs after onNext for a single-response request, so the
                                    // spinner may be dismissed a second time here.
                                    override fun onComplete() {
                                        progressdialog!!.dismiss()
                                    }
                                })
    }

    /**
     * Binds each Stocklist to a row showing description, unit of measure and quantity. The row
     * count is the size of the list passed in.
     */
    private inner class StockItemAdapter(private val mItemCount: ArrayList<Stocklist>) : androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The holder keeps the bound item in bean before its fields are copied into the three
            // TextViews.
            holder.bean = mItemCount[position]
            holder.text.text = holder.bean.description
            holder.uomText.text = holder.bean.uom
            holder.quantity.text = holder.bean.quantity

        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }

    /**
     * Inflates the shared row layout without attaching it to the parent, as RecyclerView requires,
     * and looks up the three TextViews once per holder.
     */
    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_nitification_item, parent, false)) {
        internal val text = itemView.findViewById<TextView>(R.id.description)
        internal val uomText = itemView.findViewById<TextView>(R.id.uomText)
        internal val quantity = itemView.findViewById<TextView>(R.id.quantity)


        /**
         * Starts as an empty Stocklist and is replaced on every bind.
         */
        var bean = Stocklist()
    }

    /**
     * Same binding as StockItemAdapter but for Nonstocklist items, using its own holder type.
     */
    private inner class NonStockItemAdapter(private val mItemCount: ArrayList<Nonstocklist>) : androidx.recyclerview.widget.RecyclerView.Adapter<NonStockViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NonStockViewHolder {
            return NonStockViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: NonStockViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            holder.text.text = holder.bean.description
            holder.uomText.text = holder.bean.uom
            holder.quantity.text = holder.bean.quantity

        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }

    /**
     * Uses the same row layout and view ids as ViewHolder, so stock and non-stock rows look the
     * same.
     */
    private inner class NonStockViewHolder(inflater: LayoutInflater, parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_nitification_item, parent, false)) {
        internal val text = itemView.findViewById<TextView>(R.id.description)
        internal val uomText = itemView.findViewById<TextView>(R.id.uomText)
        internal val quantity = itemView.findViewById<TextView>(R.id.quantity)


        var bean = Nonstocklist()
    }

    /**
     * Closes this summary screen and goes back to the previous one without sending anything.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * The toolbar's up arrow (android.R.id.home) goes through onBackPressed, so it behaves like
     * the back key. Other items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)


    }
}
