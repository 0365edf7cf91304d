/*
 * Shows a read-only summary of one batching plant mix entry and posts it to the server when the
 * next button is tapped. onCreate copies Intent extras into string fields and decodes two JSON
 * extras into blantList and employeeList. submitStockListName later reads those same fields and
 * lists to build the request body. A saved response blanks draft values in four SharedPreferences
 * files and returns to the home screen in a fresh task. An "authentication failed" response clears
 * the stored id and opens login instead. Two inner RecyclerView adapters render the item rows and
 * the employee rows.
 */
package com.solvevia.cementaid.activity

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
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.HomeActivity
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.BatchingPlantItemsModel
import com.solvevia.cementaid.model.EmployeeModel
import com.vcs.iocl.BaseActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Everything this screen shows and sends comes from the launching Intent and the BatchPlantEdit
 * preferences. Nothing here edits those values before they are submitted.
 */
class BatchingPlantMixFinalActivity : BaseActivity() {
    /**
     * Created in onCreate. Because it is lateinit, reading it before onCreate throws.
     */
    internal lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter
    /**
     * Starts empty and is replaced in onCreate by the list decoded from blantListItem. The adapter
     * shows this same instance, and submit serializes it as inventorylist.
     */
    internal var blantList: ArrayList<BatchingPlantItemsModel> = ArrayList()
    /**
     * Stays empty unless From is "timesheet". When empty, the employee list shows no rows, the
     * request sends an empty employeelist and employeelistcount is 0.
     */
    internal var employeeList: ArrayList<EmployeeModel> = ArrayList()

    /**
     * Filled from the Intent extras of the same names in onCreate and sent unchanged, under
     * lowercase keys such as plantId → plantid and projectItem → projectname.
     */
    var batchingplantitem: String = ""
    var batchingplantid: String = ""
    var projectItem: String = ""
    var projectId: String = ""
    var plantItem: String = ""
    var plantId: String = ""
    var uomValue: String = ""
    var qntyValue: String = ""
    var blantListItem: String = ""
    var employeeListItem: String = ""
    /**
     * These timesheet values are set only in the timesheet branch of onCreate. Otherwise they stay
     * "" and go out as empty date, starttime, endtime, restmin and remarks.
     */
    var dateValue: String = ""
    var startTimeValue: String = ""
    var endTimeValue: String = ""
    var rstMindValue: String = ""
    var remarkdValue: String = ""

    /**
     * A new dialog is created on each submit and dismissed in every response callback.
     */
    internal var progressdialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.batchplantedit_final)
        setSupportActionBar(findViewById(R.id.toolbar))
        val intent = getIntent();
        // Decides whether the timesheet and employee cards are shown. If the extra is missing, the
        // null-receiver equals returns false, so the cards are hidden.
        val isFrom = intent.getStringExtra("From")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Batching Plant Mix")
        batchingplantitem = getIntent().getStringExtra("batchingplantitem");
        batchingplantid = getIntent().getStringExtra("batchingplantid");
        projectItem = getIntent().getStringExtra("projectItem");
        projectId = getIntent().getStringExtra("projectId");
        plantItem = getIntent().getStringExtra("plantItem");
        plantId = getIntent().getStringExtra("plantId");
        uomValue = getIntent().getStringExtra("uomValue");
        qntyValue = getIntent().getStringExtra("qntyValue");
        blantListItem = getIntent().getStringExtra("blantListItem");

        // The displayed date is read from preferences, not the Intent. The same file's
        // selecteddateDBValue is what submit sends as plantdate.
        val preferences = getSharedPreferences(
            "BatchPlantEdit", Context.MODE_PRIVATE
        )
        val selecteddateValue = preferences.getString("selecteddateValue", "")
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds BatchingPlantItemsModel objects rather than maps.
        blantList = Gson().fromJson(blantListItem, object : TypeToken<ArrayList<BatchingPlantItemsModel>>() {

        }.type)
        val textview2 = findViewById<TextView>(R.id.textView2)
        // The font tag colours only the caption black. Inside HTML the "\n" is plain whitespace,
        // so caption and value render on one line separated by a space.
        textview2.setText(Html.fromHtml("<font color=#000000> Batch Plant Name : </font>\n " + batchingplantitem));
        val projName = findViewById<TextView>(R.id.projName)
        projName.setText(Html.fromHtml("<font color=#000000> Project Name : </font>\n " + projectItem));
        val plantName = findViewById<TextView>(R.id.plantName)
        plantName.setText(Html.fromHtml("<font color=#000000> Plant Item : </font>\n " + plantItem));
        val quantity = findViewById<TextView>(R.id.quantity)
        quantity.setText(Html.fromHtml("<font color=#000000> Quantity : </font>\n " + qntyValue));
        val uom = findViewById<TextView>(R.id.uom)
        uom.setText(Html.fromHtml("<font color=#000000> UOM : </font>\n " + uomValue));
        val dateText = findViewById<TextView>(R.id.dateText)
        dateText.setText(Html.fromHtml("<font color=#000000> Date : </font>\n " + selecteddateValue));

        if (isFrom.equals("timesheet")){
            val timesheetLay = findViewById<CardView>(R.id.timesheetLay)
            timesheetLay.visibility = View.VISIBLE
            val employeeListLay = findViewById<CardView>(R.id.employeeListLay)
            employeeListLay.visibility = View.VISIBLE
            // These extras are read only when the screen comes from the timesheet flow. Their keys
            // differ from the request keys, for example rstMind is sent as restmin.
            employeeListItem = getIntent().getStringExtra("employeeListItem");
            dateValue = getIntent().getStringExtra("date");
            startTimeValue = getIntent().getStringExtra("startTime");
            endTimeValue = getIntent().getStringExtra("endTime");
            rstMindValue = getIntent().getStringExtra("rstMind");
            remarkdValue = getIntent().getStringExtra("remarkd");
            // Decoded with the same TypeToken technique as the item list, giving EmployeeModel
            // elements.
            employeeList = Gson().fromJson(employeeListItem, object : TypeToken<ArrayList<EmployeeModel>>() {

            }.type)

            val date = findViewById<TextView>(R.id.date)
            date.setText(Html.fromHtml("<font color=#000000> Date : </font>\n " + dateValue));
            val startTime = findViewById<TextView>(R.id.startTime)
            startTime.setText(Html.fromHtml("<font color=#000000> Start Time : </font>\n " + startTimeValue));
            val endTime = findViewById<TextView>(R.id.endTime)
            endTime.setText(Html.fromHtml("<font color=#000000> End Time : </font>\n " + endTimeValue));
            val restMins = findViewById<TextView>(R.id.restMins)
            restMins.setText(Html.fromHtml("<font color=#000000> Rest Mins : </font>\n " + rstMindValue));
            val remark = findViewById<TextView>(R.id.remark)
            remark.setText(Html.fromHtml("<font color=#000000> Remark : </font>\n " + remarkdValue));
        }else{
            // Hides both cards. employeeList keeps its empty initial value, so nothing
            // employee-related is shown or sent.
            val timesheetLay = findViewById<CardView>(R.id.timesheetLay)
            timesheetLay.visibility = View.GONE
            val employeeListLay = findViewById<CardView>(R.id.employeeListLay)
            employeeListLay.visibility = View.GONE
        }

        val listview: RecyclerView = findViewById<RecyclerView>(R.id.list)
        listview.setLayoutManager(LinearLayoutManager(this@BatchingPlantMixFinalActivity))
        // The adapter wraps blantList itself rather than a copy. The list is not modified after
        // this point.
        superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(blantList)
        findViewById<RecyclerView>(R.id.list).adapter = superwellPrimerItemAdapter

        val employeelistview: RecyclerView = findViewById<RecyclerView>(R.id.employeelist)
        employeelistview.setLayoutManager(LinearLayoutManager(this@BatchingPlantMixFinalActivity))
        val employeeItemAdapter = EmployeeItemAdapter(employeeList)
        findViewById<RecyclerView>(R.id.employeelist).adapter = employeeItemAdapter

        // The progress dialog opened by submit cannot be cancelled, so it blocks further taps
        // until a callback dismisses it.
        findViewById<TextView>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                submitStockListName()

            }

        })

    }


    /**
     * Builds the JSON body from the fields and both lists and posts it to API_URL_NEW +
     * "batchingplantmix". It then reacts to the isSaved and message fields of the reply. For
     * example, two items and no employees produce an inventorylist of two objects, an empty
     * employeelist and employeelistcount 0.
     */
    fun submitStockListName() {
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.setIndeterminate(true)
        progressdialog!!.setCanceledOnTouchOutside(false)
        // Neither back nor an outside touch closes the spinner, so the screen stays blocked until
        // onNext, onError or onComplete runs.
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        val inventoryarray = JSONArray()
        val employeearray = JSONArray()
        val preferences = getSharedPreferences(
            "BatchPlantEdit", Context.MODE_PRIVATE
        )
        // A second date format is kept alongside the display date. Only this one is sent, as
        // plantdate.
        val selecteddateDBValue = preferences.getString("selecteddateDBValue", "")
        // Each item becomes one object. Some fields are renamed on the way: description →
        // inventorydescription, qty → quantity, totalQTY → totquantity, design → designer.
        var size: Int = blantList.size
        for (i in 0 until size) {
            val jsonEquip = JSONObject()

            jsonEquip.put("inventorycode", blantList.get(i).inventorycode)
            jsonEquip.put("inventorydescription", blantList.get(i).description)
            jsonEquip.put("uom", blantList.get(i).uom)
            jsonEquip.put("quantity", blantList.get(i).qty)
            jsonEquip.put("totquantity", blantList.get(i).totalQTY)
            jsonEquip.put("designer", blantList.get(i).design)
            jsonEquip.put("supplier", blantList.get(i).supplier)
            inventoryarray.put(jsonEquip)
        }
        // Employees are reduced to just id and name for the request.
        var empsize: Int = employeeList.size
        for (i in 0 until empsize) {
            val jsonEquip = JSONObject()
            jsonEquip.put("employeeid", employeeList.get(i).employeeid)
            jsonEquip.put("employeename", employeeList.get(i).employeename)
            employeearray.put(jsonEquip)
        }


        System.out.println("userid---" + ApplicationSingleton.userid)


        // The session token and userid come from ApplicationSingleton, as do the two inventory
        // names added further down. employeelistcount repeats the length of employeearray.
        val json = JSONObject()
        json.put("token", ApplicationSingleton.token)
        json.put("userid", ApplicationSingleton.userid)
        json.put("batchingplantid", batchingplantid)
        json.put("batchingplantitem", batchingplantitem)
        json.put("plantid", plantId)
        json.put("plantitem", plantItem)
        json.put("projectid", projectId)
        json.put("projectname", projectItem)
        json.put("uom", uomValue)
        json.put("quantity", qntyValue)
        json.put("employeelistcount", employeeList.size)
        json.put("date", dateValue)
        json.put("starttime", startTimeValue)
        json.put("endtime", endTimeValue)
        json.put("restmin", rstMindValue)
        json.put("remarks", remarkdValue)
        json.put("inventorylist", inventoryarray)
        json.put("employeelist", employeearray)
        json.put("inventoryname", ApplicationSingleton.inventoryname)
        json.put("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
        json.put("plantdate", selecteddateDBValue)
        // The request runs on the io scheduler. Callbacks are delivered on the main thread so they
        // can touch dialogs and start activities.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "batchingplantmix")
            .addJSONObjectBody(json)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    // Keeps the subscription in compositeDisposable together with any others added
                    // there.
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    // The user stays here and can press next again.
                    progressdialog!!.dismiss()
                    // Only errorDetail "connectionError" is reported as a network problem. Every
                    // other failure shows "Server Error".
                    if ((e as ANError).errorDetail == "connectionError") {
                        Toast.makeText(this@BatchingPlantMixFinalActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@BatchingPlantMixFinalActivity, "Server Error", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onComplete() {
                    // For a single reply this runs after onNext, which has already dismissed the
                    // dialog.
                    progressdialog!!.dismiss()
                }

                override fun onNext(user: JsonObject) {
                    progressdialog!!.dismiss()

                    // Both fields are read as strings. isSaved must equal "true" or "false"
                    // exactly; any other value shows no dialog at all.
                    val isSaved = user["isSaved"].getAsString()
                    val result = user["message"].getAsString()
                    if (isSaved == "true") {


                        // Clears the draft so the next entry starts empty. The keys are
                        // overwritten with "" rather than removed, so later readers get "" and not
                        // their own default value.
                        val preferences = getSharedPreferences(
                            "BatchPlantEdit", Context.MODE_PRIVATE
                        )
                        val editor = preferences.edit()
                        editor.putString("projectItem", "")
                        editor.putString("projectId", "")
                        editor.putString("plantItem", "")
                        editor.putString("plantId", "")
                        editor.putString("projpos", "")
                        editor.putString("plantpos", "")
                        editor.putString("uomValue", "")
                        editor.putString("qntyValue", "")
                        editor.putString("selecteddateValue", "")
                        editor.putString("selecteddateDBValue", "")
                        editor.apply()
                        // The item list, employee list and timesheet drafts live in three more
                        // preference files, and each is blanked the same way.
                        val preferences2 = getSharedPreferences(
                            "BatchPlantEditItem", Context.MODE_PRIVATE
                        )
                        val editor2 = preferences2.edit()
                        editor2.putString("blantListItem", "")
                        editor2.apply()
                        val preferences4 = getSharedPreferences(
                            "BatchPlantEmployee", Context.MODE_PRIVATE
                        )
                        val editor4 = preferences4.edit()
                        editor4.putString("employeeListItem", "")
                        editor4.apply()
                        val preferences5 = getSharedPreferences(
                            "BatchPlantTimesheet", Context.MODE_PRIVATE
                        )
                        val editor5 = preferences5.edit()
                        editor5.putString("date", "")
                        editor5.putString("startTime", "")
                        editor5.putString("endTime", "")
                        editor5.putString("rstMind", "")
                        editor5.putString("remarkd", "")
                        editor5.apply()
                        // The preferences are already cleared here. Because the dialog is
                        // cancelable, closing it with back keeps the user on this screen, and only
                        // OK moves on.
                        val builder = AlertDialog.Builder(this@BatchingPlantMixFinalActivity)
                        builder.setMessage("" + result).setCancelable(true)
                        val alert = builder.create()
                        alert.setButton(
                            DialogInterface.BUTTON_POSITIVE, "OK",
                            object : DialogInterface.OnClickListener {

                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    val intent = Intent(
                                        this@BatchingPlantMixFinalActivity,
                                        HomeActivity::class.java
                                    )
                                    // CLEAR_TASK together with NEW_TASK makes HomeActivity the
                                    // only activity in a new task, and finishAffinity also closes
                                    // this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    // These two extras tell HomeActivity which flow it is
                                    // returning from.
                                    intent.putExtra("From", "Activity")
                                    intent.putExtra("isFrom", "BatchPlant")
                                    startActivity(intent)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  //if api vesion 16 or higher
                                        finishAffinity()
                                    } else {
                                        finish()
                                    }
                                }
                            })
                        alert.setTitle("Success")
                        alert.show()
                    } else if (isSaved == "false") {
                        // The dialog was already dismissed at the top of onNext.
                        progressdialog!!.dismiss()
                        // An exact match on the server's message text triggers a logout.
                        if (result.equals("authentication failed")) {

                            val builder =
                                AlertDialog.Builder(this@BatchingPlantMixFinalActivity)
                            // Not cancelable, so the only way out is Ok, which always leads to
                            // login.
                            builder.setCancelable(false).setTitle("Alert").setMessage("" + result)
                                .setPositiveButton("Ok") { dialog, which ->
                                    dialog.dismiss()
                                    // Blanks the stored id and calls RefreshValues before opening
                                    // LoginActivity in a cleared task.
                                    DataUtils.setPref(
                                        this@BatchingPlantMixFinalActivity,
                                        "id",
                                        ""
                                    )
                                    ApplicationSingleton.RefreshValues(this@BatchingPlantMixFinalActivity)
                                    val intent = Intent(
                                        this@BatchingPlantMixFinalActivity,
                                        LoginActivity::class.java
                                    )
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  //if api vesion 16 or higher
                                        finishAffinity()
                                    } else {
                                        finish()
                                    }
                                }
                            val alert = builder.create()
                            alert.show()
                        } else {
                            // Any other failure shows the server message. The OK handler does
                            // nothing, so the user stays here with the same data and can submit
                            // again.
                            val builder = AlertDialog.Builder(this@BatchingPlantMixFinalActivity)
                            builder.setMessage("" + result).setCancelable(true)
                            val alert = builder.create()
                            alert.setButton(
                                DialogInterface.BUTTON_POSITIVE, "OK",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {

                                    }
                                })
                            alert.setTitle("Failure")
                            alert.show()
                        }
                    }
                }


            })


    }

    /**
     * Both finish and the default back handling close this screen. Nothing is saved or cleared on
     * the way out.
     */
    override fun onBackPressed() {
        this.finish()
        super.onBackPressed()

    }

    /**
     * The toolbar home arrow is routed through onBackPressed, so it behaves exactly like back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {

                onBackPressed()

                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates batching_plant_edit_final for each item row. Its view references are looked up
     * once, in init.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.batching_plant_edit_final, parent, false)) {
        internal val description: TextView
        internal val uomText: TextView
        internal val quantity: TextView
        internal val totalQty: TextView
        internal val designLay: TextInputEditText
        internal val supplierLay: TextInputEditText
        /**
         * A placeholder model that is replaced by the list element on every bind.
         */
        var bean: BatchingPlantItemsModel

        init {
            description = itemView.findViewById(R.id.description)
            uomText = itemView.findViewById(R.id.uomText)
            quantity = itemView.findViewById(R.id.quantity)
            totalQty = itemView.findViewById(R.id.totalQty)
            // design and supplier are edit fields, but this class only writes into them. The
            // request takes design and supplier from the model.
            designLay = itemView.findViewById(R.id.design)
            supplierLay = itemView.findViewById(R.id.supplier)
            bean = BatchingPlantItemsModel()
        }
    }

    inner class SuperwellPrimerItemAdapter(private val mItemCount: ArrayList<BatchingPlantItemsModel>) :
        RecyclerView.Adapter<BatchingPlantMixFinalActivity.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BatchingPlantMixFinalActivity.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return ViewHolder(layoutInflater, parent)
        }

        override fun onBindViewHolder(
            holder: BatchingPlantMixFinalActivity.ViewHolder,
            position: Int
        ) {

            // Keeps a reference to the list element itself and copies its six fields into the row
            // views.
            holder.bean = mItemCount.get(position)
            holder.description.text = holder.bean.description
            holder.uomText.text = holder.bean.uom
            holder.quantity.text = holder.bean.qty
            holder.totalQty.text = holder.bean.totalQTY
            holder.designLay.setText(holder.bean.design)
            holder.supplierLay.setText(holder.bean.supplier)
        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }

    }

    /**
     * Employee rows reuse the batchng_plant_item layout. Its plantname view shows the employee
     * name.
     */
    private inner class EmployeeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.batchng_plant_item, parent, false)) {
        internal val plantname: TextView

        init {
            plantname = itemView.findViewById<TextView>(R.id.plantname)

        }
    }


    private inner class EmployeeItemAdapter(private val mItemCount: ArrayList<EmployeeModel>) :
        RecyclerView.Adapter<BatchingPlantMixFinalActivity.EmployeeViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BatchingPlantMixFinalActivity.EmployeeViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return EmployeeViewHolder(layoutInflater, parent)
        }
        override fun onBindViewHolder(
            holder: BatchingPlantMixFinalActivity.EmployeeViewHolder,
            position: Int
        ) {
            // Only employeename is displayed; employeeid is used solely in the request.
            val bean = mItemCount[position]
            holder.plantname.text = bean.employeename
        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }

    }

}
