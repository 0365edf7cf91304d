/*
 * Shows a read-only summary of a project work entry and posts it to the server as one JSON body.
 * onCreate reads JSON strings from intent extras into blantList and, in the timesheet flow,
 * employeeList, then fills the header texts and binds one RecyclerView to each list. The next
 * button calls submitStockListName, which builds the request from these fields, the
 * "ProjectWorkEdit" preferences and ApplicationSingleton values. A saved response clears the draft
 * values in three preference files and restarts HomeActivity in a new task. An "authentication
 * failed" response clears the login and opens LoginActivity.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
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
import com.solvevia.cementaid.model.EmployeeModel
import com.solvevia.cementaid.model.ProjectModel
import com.vcs.iocl.BaseActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.projectwork_final.*
import org.json.JSONArray
import org.json.JSONObject

class ProjectWorkFinalActivity : BaseActivity() {
    /**
     * A new dialog is created on every submit, and the response callbacks dereference it with !!.
     * They therefore rely on submitStockListName having created it first.
     */
    internal var progressdialog: ProgressDialog? = null
    internal lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter
    /**
     * Holds the inventory rows decoded from the "inventorylist" extra. The first adapter displays
     * them, and submitStockListName sends each one as an inventorylist entry.
     */
    internal var blantList = ArrayList<ProjectModel>()
    /**
     * Filled only when From is "timesheet". Otherwise it stays empty, so the employee list shows
     * no rows and employeelistcount is sent as 0.
     */
    internal var employeeList = ArrayList<EmployeeModel>()

    /**
     * These fields are set from intent extras in onCreate. The timesheet values stay "" outside
     * the timesheet flow and are still sent to the server as empty strings.
     */
    var projectnames = ""
    var projectid = ""
    var inventoryList = ""
    var employeeListItem = ""
    var dateValue = ""
    var startTimeValue = ""
    var endTimeValue = ""
    var rstMindValue = ""
    var remarkdValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.projectwork_final)
        setSupportActionBar(toolbar)
        // Chooses which section is shown. Kotlin's equals on a nullable String gives false for
        // null, so a missing extra takes the non-timesheet branch.
        val from = intent.getStringExtra("From")
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val actionBar2 = supportActionBar
        actionBar2?.title = "Project Work"

        // These properties are non-null Strings, so this screen needs the "projectnames",
        // "projectid" and "inventorylist" extras to be present. A missing extra fails at this
        // assignment.
        projectnames = intent.getStringExtra("projectnames")
        projectid = intent.getStringExtra("projectid")
        inventoryList = intent.getStringExtra("inventorylist")

        // This date is only displayed. The server-format date "selecteddateDBValue" is read
        // separately when the entry is submitted.
        val pref5 = getSharedPreferences("ProjectWorkEdit", Context.MODE_PRIVATE)
        val selecteddateValue = pref5.getString("selecteddateValue",null)
        val gson2 = Gson()
        // The anonymous TypeToken keeps the generic element type, so Gson builds ProjectModel
        // objects. For example, a JSON array of two objects becomes two rows.
        blantList = gson2.fromJson(inventoryList,object : TypeToken<ArrayList<ProjectModel>>() { }.type)
        // Html.fromHtml turns the "\n" into plain whitespace, so the label and the value appear on
        // one line. The label is black and the value keeps the default text colour.
        textView2.text = Html.fromHtml("<font color=#000000> Project Name : </font>\n "+projectnames)
        datetextView2.text = Html.fromHtml("<font color=#000000> Date : </font>\n "+selecteddateValue)

        // The timesheet flow carries extra data: the employee list, the work date, the start and
        // end times, the rest minutes and a remark. These extras are read only in this branch.
        if (from.equals("timesheet")){
            timesheetLay.visibility = View.VISIBLE
            employeeListLay.visibility = View.VISIBLE
            employeeListItem = intent.getStringExtra("employeeListItem")
            dateValue = intent.getStringExtra("date")
            startTimeValue = intent.getStringExtra("startTime")
            endTimeValue = intent.getStringExtra("endTime")
            rstMindValue = intent.getStringExtra("rstMind")
            remarkdValue = intent.getStringExtra("remarkd")
            val gson4 = Gson()
            // Decoded the same way as the inventory list. The decoded list is sent back as the
            // employeelist array.
            employeeList = gson4.fromJson(employeeListItem,object : TypeToken<ArrayList<EmployeeModel>>() { }.type)
            date.text = Html.fromHtml("<font color=#000000> Date : </font>\n "+dateValue)
            startTime.text = Html.fromHtml("<font color=#000000> Start Time : </font>\n "+startTimeValue)
            endTime.text = Html.fromHtml("<font color=#000000> End Time : </font>\n "+endTimeValue)
            restMins.text = Html.fromHtml("<font color=#000000> Rest Mins : </font>\n "+rstMindValue)
            remark.text = Html.fromHtml("<font color=#000000> Remark : </font>\n "+remarkdValue)
        }
        else{
            // Only the views are hidden. The employee adapter below is still bound to the empty
            // list.
            timesheetLay.visibility = View.GONE
            employeeListLay.visibility = View.GONE
        }

        // Both adapters hold the same list instances as the activity fields, so no data is copied
        // when they are bound.
        list.layoutManager = LinearLayoutManager(this)
        superwellPrimerItemAdapter =
            SuperwellPrimerItemAdapter(this.blantList)
        list.adapter = superwellPrimerItemAdapter

        employeelist.layoutManager = LinearLayoutManager(this)
        val adapter =EmployeeItemAdapter(employeeList)
        employeelist.adapter = adapter

        next.setOnClickListener { submitStockListName() }
    }
    fun submitStockListName() {

        // The dialog cannot be cancelled, which keeps the user from pressing next again while a
        // request is in flight. Every callback path dismisses it.
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        val matArray = JSONArray()
        val employeeArray = JSONArray()


        // If this key is absent, getString returns null. The concatenation when building
        // projectdate then sends the text "null".
        val pref1 = getSharedPreferences("ProjectWorkEdit", Context.MODE_PRIVATE)
        val selecteddateDBValue = pref1.getString("selecteddateDBValue",null)


        // Builds one JSON object per inventory row and renames fields on the way. plantItem
        // becomes description, qTY becomes quantity, structure becomes structurename and remark
        // becomes inventoryremarks.
        for (i in blantList.indices) {
            val matObject = JSONObject()
            matObject.put("code",blantList[i].code)
            matObject.put("description",blantList[i].plantItem)
            matObject.put("uom",blantList[i].uom)
            matObject.put("quantity",blantList[i].qTY)
            matObject.put("structureid",blantList[i].structureid)
            matObject.put("structurename",blantList[i].structure)
            matObject.put("inventoryremarks",blantList[i].remark)
            matArray.put(matObject)
        }
        // Despite the reused variable name, each object here is an employee entry holding only an
        // id and a name.
        for (i in employeeList.indices) {
            val matObject = JSONObject()
            matObject.put("employeeid",employeeList[i].employeeid)
            matObject.put("employeename",employeeList[i].employeename)
            employeeArray.put(matObject)
        }
        val job = JSONObject()

        job.put("token", ApplicationSingleton.token)
        job.put("userid", ApplicationSingleton.userid)
        job.put("projectid", projectid)
        job.put("projectnames", projectnames)
        // Taken from the list size, so it always matches the array length. For example, three
        // selected employees give 3.
        job.put("employeelistcount", employeeList.size)
        job.put("date", dateValue)
        job.put("starttime", startTimeValue)
        job.put("endtime", endTimeValue)
        job.put("restmin", rstMindValue)
        job.put("remarks", remarkdValue)
        job.put("inventorylist", matArray)
        job.put("employeelist", employeeArray)
        job.put("inventoryname", ApplicationSingleton.inventoryname)
        job.put("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
        // The empty-string prefix turns the nullable preference value into a String before it is
        // put into the JSON.
        job.put("projectdate",""+selecteddateDBValue)

        // The POST runs on the io scheduler, and its callbacks are delivered on the main thread.
        // This lets onNext and onError show dialogs and toasts directly.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "projectwork")
            .addJSONObjectBody(job)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the subscription in compositeDisposable lets it be disposed
                    // together with the activity's other subscriptions.
                    compositeDisposable.add(d)
                }

                override fun onNext(user: JsonObject) {
                    progressdialog!!.dismiss()
                    // isSaved and message are read as strings and compared with "true" and
                    // "false". Any other value only dismisses the progress dialog. If either key
                    // is missing, get returns null and the call throws.
                    val isSaved = user.get("isSaved").getAsString()
                    val message = user.get("message").getAsString()
                    if (isSaved == "true") {

                        // The drafts are cleared by writing empty strings, not by removing the
                        // keys. Readers of these keys therefore see "" rather than their own
                        // default.
                        val pref = getSharedPreferences("ProjectWorkEdit", Context.MODE_PRIVATE)
                        val editor = pref.edit()
                        editor.putString("inventorylist","")
                        editor.putString("selecteddateValue","")
                        editor.putString("selecteddateDBValue","")
                        editor.apply()


                        val pref1 = getSharedPreferences("ProjectEmployee", Context.MODE_PRIVATE)
                        val editor1 = pref1.edit()
                        editor1.putString("employeeListItem","")
                        editor1.apply()

                        val pref2 = getSharedPreferences("ProjectTimesheet", Context.MODE_PRIVATE)
                        val editor2 = pref2.edit()
                        editor2.putString("date","")
                        editor2.putString("startTime","")
                        editor2.putString("endTime","")
                        editor2.putString("rstMind","")
                        editor2.putString("remarkd","")
                        editor2.apply()

                        // The success dialog can be cancelled. Only its OK button leaves this
                        // screen, so closing it any other way keeps the user here with the drafts
                        // already cleared.
                        val dialog_builder = AlertDialog.Builder(this@ProjectWorkFinalActivity)
                        dialog_builder.setMessage("" + message).setCancelable(true)
                        val alert11 = dialog_builder.create()
                        alert11.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            "OK"
                        ) { dialog, which ->

                            val bundle = Bundle()
                            bundle.putString("count", "0")
                            bundle.putString("isFrom", "Project")
                            bundle.putString("From", "Activity")
                            val intent = Intent(this@ProjectWorkFinalActivity, HomeActivity::class.java)
                            // CLEAR_TASK together with NEW_TASK starts HomeActivity as the only
                            // activity of a fresh task. finishAffinity also closes this screen and
                            // every activity below it in the old task.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("From","Activity")
                            intent.putExtra("isFrom","Project")
                            intent.putExtra("count","0")
                            startActivity(intent)
                            // finishAffinity exists only from Jelly Bean on. Older versions can
                            // only finish this activity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                finishAffinity()
                            }
                            else{
                                finish()
                            }
                        }
                        alert11.setTitle("Success")
                        alert11.show()
                    } else if (isSaved == "false") {
                        progressdialog!!.dismiss()
                        // The logout is triggered only by an exact match of the server message.
                        // Every other false response shows the generic Failure dialog instead.
                        if (message.equals("authentication failed")) {
                            val builder1 = AlertDialog.Builder(this@ProjectWorkFinalActivity)
                            builder1.setCancelable(false).setTitle("Alert").setMessage(""+message)
                                .setPositiveButton(
                                    "Ok"
                                ) { dialog, id ->
                                    dialog.dismiss()
                                    // The stored "id" is cleared and ApplicationSingleton is
                                    // refreshed before the login screen opens. This way the old
                                    // session data is not reused.
                                    DataUtils.setPref(this@ProjectWorkFinalActivity, "id", "")
                                    ApplicationSingleton.RefreshValues(this@ProjectWorkFinalActivity)
                                    val intent = Intent(this@ProjectWorkFinalActivity, LoginActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity()
                                    } else {
                                        finish()
                                    }
                                }
                            val alert11 = builder1.create()
                            alert11.show()
                        } else {
                            // On other failures the user stays on this screen with the entry
                            // unchanged. They can read the server message and submit again.
                            val dialog_builder1 = AlertDialog.Builder(this@ProjectWorkFinalActivity)
                            dialog_builder1.setMessage("" + message).setCancelable(true)
                            val alert12 = dialog_builder1.create()
                            alert12.setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                "OK"
                            ) { dialog, which -> }
                            alert12.setTitle("Failure")
                            alert12.show()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // The user stays here and can press next again.
                    progressdialog!!.dismiss()
                    // The error is cast to ANError without a check. Its errorDetail
                    // "connectionError" separates network failures from everything else, which is
                    // reported as a server error.
                    if ((e as ANError).errorDetail == "connectionError") {
                        Toast.makeText(this@ProjectWorkFinalActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@ProjectWorkFinalActivity, "Server Error", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onComplete() {
                    // onNext has already dismissed the dialog when onComplete runs, so this call
                    // only matters if the stream completes without emitting a value.
                    progressdialog!!.dismiss()
                }
            })
    }

    override fun onBackPressed() {
        // finish is called before super.onBackPressed, so the activity is closed even when the
        // default back handling does nothing more.
        finish()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is routed through onBackPressed, so it behaves exactly like the
        // back key.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * One inventory row is shown in projectwork_edit_final_item. The quantity text goes into the
     * view with id textView3.
     */
    internal inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.projectwork_edit_final_item, parent, false)) {
        internal val plantItemText: TextView
        internal val structure: TextView
        internal val quantity: TextView
        internal val uom: TextView
        internal val remark: TextView
        /**
         * Holds the row from the last bind. onBindViewHolder replaces it each time, so it is only
         * valid after that bind.
         */
        var bean = ProjectModel()
        init {


            plantItemText = itemView.findViewById(R.id.plantItemText)
            structure = itemView.findViewById(R.id.structure)
            quantity = itemView.findViewById(R.id.textView3)
            uom = itemView.findViewById(R.id.uom)
            remark = itemView.findViewById(R.id.remark)

        }

    }

    /**
     * mItemCount is the list itself, not a count. getItemCount returns its size, and
     * onBindViewHolder indexes it by position.
     */
    internal inner class SuperwellPrimerItemAdapter(private val mItemCount: ArrayList<ProjectModel>) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater,parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            // Each line shows a black label followed by the value as HTML. The value is not
            // escaped, so markup inside the data is rendered.
            holder.plantItemText.text = Html.fromHtml("<font color=#000000> Inventory Name : </font>"+holder.bean.plantItem)
            holder.structure.text = Html.fromHtml("<font color=#000000> Structure Name : </font>"+holder.bean.structure)
            holder.uom.text = Html.fromHtml("<font color=#000000> UOM : </font>"+holder.bean.uom)
            holder.quantity.text = Html.fromHtml("<font color=#000000> Quantity : </font>"+holder.bean.qTY)
            holder.remark.text = Html.fromHtml("<font color=#000000> Remark : </font>"+holder.bean.remark)

        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }

    }

    /**
     * Reuses the batchng_plant_item layout, whose plantname view here shows an employee name.
     */
    private inner class EmployeeViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.batchng_plant_item, parent, false)) {

        internal val plantname: TextView

        init {
            plantname = itemView.findViewById(R.id.plantname)


        }
    }

    /**
     * Shows only each employee's name. The ids in the same list are used only in the submitted
     * JSON.
     */
    private inner class EmployeeItemAdapter(private val mItemCount: ArrayList<EmployeeModel>) : RecyclerView.Adapter<EmployeeViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmployeeViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return EmployeeViewHolder(inflater, parent)

        }

        override fun onBindViewHolder(holder: EmployeeViewHolder, position: Int) {


            holder.plantname.text = mItemCount[position].employeename
        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }
}
