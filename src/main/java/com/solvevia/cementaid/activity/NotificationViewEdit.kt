/*
 * Shows the details of one pending notification and lets the user approve or reject it. onCreate
 * reads the reference number, transfer type and status that were saved in the NotificationDetails
 * preferences. It uses the transfer type to show one of three section layouts and starts the
 * matching detail request. Every request shows a blocking spinner first, then runs on the io
 * scheduler and hands its JSON reply to an observer built with this activity on the main thread.
 * The inner adapters and view holders bind the stock, batching-plant, employee and project rows
 * that those replies supply.
 */
package com.solvevia.cementaid.activity

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.NofifiBatchPlantEmp
import com.solvevia.cementaid.model.NotificationBatchPlant
import com.solvevia.cementaid.model.NotificationProjectList
import com.solvevia.cementaid.model.NotificationStockList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NotificationViewEdit : AppCompatActivity() {

    /**
     * Holds only the most recently created spinner: each request method replaces it, so any
     * earlier dialog can no longer be reached through this field.
     */
    internal var progressdialog: ProgressDialog? = null
    /**
     * Loaded in onCreate and sent as refno by the three detail requests; it must be set before any
     * of them run.
     */
    var refno :String = ""
    /**
     * Decides which section onCreate shows and is also sent to the server as transfertype, so it
     * must exactly match one of the three strings onCreate checks.
     */
    var transfertype:String =""
    var status=""

    /**
     * Disposed in onDestroy; in RxJava 2, anything added to it after that is disposed at once.
     */
    internal var compositeDisposable: CompositeDisposable = CompositeDisposable()



    /**
     * These six lists are not filled anywhere in this class; internal visibility lets other code
     * in the same module use them.
     */
    internal var nonStockList = ArrayList<NotificationStockList>()
    internal var stockList = ArrayList<NotificationStockList>()
    internal var blantList = ArrayList<NotificationBatchPlant>()
    internal var blantempList = ArrayList<NofifiBatchPlantEmp>()
    internal var projList = ArrayList<NotificationProjectList>()
    internal var projectEmpList = ArrayList<NofifiBatchPlantEmp>()

    /**
     * Everything here depends on the saved preferences, so the caller must write
     * NotificationDetails before it starts this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_view_edit)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val sharedPreferences = this@NotificationViewEdit.getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE)
        // getString returns null for a missing key, and toString then turns it into the
        // four-letter text "null"; these fields are therefore never Kotlin null.
        refno = sharedPreferences.getString("refno",null).toString()
        transfertype = sharedPreferences.getString("transfertype",null).toString()
        status = sharedPreferences.getString("status",null).toString()
        supportActionBar?.title = "Notifications - $transfertype"

        // Only one branch runs, and each branch starts exactly one request. If the type matches
        // none of the three strings, every layout keeps its XML visibility and nothing is fetched.
        // Only the Project Work and Batching Plant branches hide constraintLayout.
        if(transfertype == "Stock Transfer"){
            val stackTransferLay: ConstraintLayout = findViewById(R.id.stackTransferLay)
                stackTransferLay.visibility = View.VISIBLE
            val batchingLay: ConstraintLayout = findViewById(R.id.batchingLay)
            batchingLay.visibility = View.GONE
            val projWorkLay: ConstraintLayout = findViewById(R.id.projWorkLay)
            projWorkLay.visibility = View.GONE
            getStockTransfer()
        }else if(transfertype == "Project Work"){
            val constraintLayout: ConstraintLayout = findViewById(R.id.constraintLayout)
            constraintLayout.visibility = View.GONE
            val stackTransferLay: ConstraintLayout = findViewById(R.id.stackTransferLay)
            stackTransferLay.visibility = View.GONE
            val batchingLay: ConstraintLayout = findViewById(R.id.batchingLay)
            batchingLay.visibility = View.GONE
            val projWorkLay: ConstraintLayout = findViewById(R.id.projWorkLay)
            projWorkLay.visibility = View.VISIBLE
            getProjectWork()
        } else if (transfertype =="Batching Plant") {
            val constraintLayout: ConstraintLayout = findViewById(R.id.constraintLayout)
            constraintLayout.visibility = View.GONE
            val stackTransferLay: ConstraintLayout = findViewById(R.id.stackTransferLay)
            stackTransferLay.visibility = View.GONE
            val batchingLay: ConstraintLayout = findViewById(R.id.batchingLay)
            batchingLay.visibility = View.VISIBLE
            val projWorkLay: ConstraintLayout = findViewById(R.id.projWorkLay)
            projWorkLay.visibility = View.GONE
            getBatchPlant()
        }

        // The listeners get this activity so they can call back into it, for example through
        // rejectStock.
        val reject: TextView = findViewById(R.id.reject)
        reject.setOnClickListener(RejectClickListener(this))
        val approve: TextView = findViewById(R.id.accept)
        approve.setOnClickListener(ApproveClickListener(this))



    }

    /**
     * Disposing before super.onDestroy releases any subscriptions held in the composite while the
     * activity still exists.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Sends the decision for one transfer to notificationapproval; the parameters are passed in,
     * so it does not use the refno and status fields. The dialog cannot be cancelled by touch or
     * back, so it stays until code elsewhere dismisses it through progressdialog.
     */
    internal fun rejectStock(refno: String, status: String){
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        // The request is built on the main thread, runs on the io scheduler, and
        // RejectStockObserver gets its callbacks on the main thread, where it may touch views.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "notificationapproval")
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("transferno", refno)
            .addBodyParameter("status", status)
            .addBodyParameter("inventoryname",ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RejectStockObserver(this))

    }

    /**
     * Requests the detail lines for a Stock Transfer; the body matches getBatchPlant and
     * getProjectWork, and only the observer that gets the reply differs.
     */
    fun getStockTransfer(){
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        // The userid, token and inventory names come from ApplicationSingleton at call time, so
        // they must already be set, for example by an earlier login.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "notificationlistdetails")
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("refno", refno)
            .addBodyParameter("transfertype", transfertype)
            .addBodyParameter("subtype", "")
            .addBodyParameter("inventoryname",ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockTransferObserver(this))
    }

    /**
     * Same request as getStockTransfer, but the reply goes to BatchPlantObserver; onCreate calls
     * it for the Batching Plant type.
     */
    fun getBatchPlant(){
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "notificationlistdetails")
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("refno", refno)
            .addBodyParameter("transfertype", transfertype)
            .addBodyParameter("subtype", "")
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BatchPlantObserver(this))
    }

    /**
     * Same request again, with the reply routed to ProjectWorkObserver for the Project Work type.
     */
    fun getProjectWork(){
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "notificationlistdetails")
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("refno", refno)
            .addBodyParameter("transfertype", transfertype)
            .addBodyParameter("subtype", "")
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProjectWorkObserver(this))
    }

    /**
     * Calls finish before super, so the activity closes even if the default back handling would do
     * something else.
     */
    override fun onBackPressed() {
        this@NotificationViewEdit.finish()
        super.onBackPressed()
    }

    /**
     * The toolbar up arrow, enabled in onCreate, sends android.R.id.home; it is sent to
     * onBackPressed so both exits behave the same. Any other item falls through to the superclass.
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


    /**
     * Row holder for stock lines. bean is replaced on every bind, so it always holds the item
     * currently shown.
     */
    internal inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_nitification_item, parent, false)) {
        internal val text: TextView = itemView.findViewById(R.id.description)
        internal val uomText: TextView = itemView.findViewById(R.id.uomText)
        internal val quantity: TextView = itemView.findViewById(R.id.quantity)
        var bean: NotificationStockList = NotificationStockList()
    }

    /**
     * Keeps a reference to the list passed in, not a copy, so changes to that list appear after
     * the adapter is notified.
     */
    internal inner class StockItemAdapter(private val mItemCount: ArrayList<NotificationStockList>) : RecyclerView.Adapter<ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        /**
         * Copies title, unit and quantity straight into the row as plain text, with no labels.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            holder.text.text = holder.bean.inventorytitle
            holder.uomText.text = holder.bean.uom
            holder.quantity.text = holder.bean.quantity

        }

        /**
         * Reads the list size on each call, so it always matches the list's current length.
         */
        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }

    /**
     * Same layout and fields as ViewHolder; it exists as a separate type so the non-stock list has
     * its own adapter type.
     */
    internal inner class NonStockViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_nitification_item, parent, false)) {
        internal val text: TextView = itemView.findViewById(R.id.description)
        internal val uomText: TextView = itemView.findViewById(R.id.uomText)
        internal val quantity: TextView = itemView.findViewById(R.id.quantity)
        var bean: NotificationStockList = NotificationStockList()
    }

    /**
     * Binds exactly like StockItemAdapter but creates NonStockViewHolder rows.
     */
    internal inner class NonStockItemAdapter(private val mItemCount: ArrayList<NotificationStockList>) : RecyclerView.Adapter<NonStockViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NonStockViewHolder {
            return NonStockViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: NonStockViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            holder.text.text = holder.bean.inventorytitle
            holder.uomText.text = holder.bean.uom
            holder.quantity.text = holder.bean.quantity

        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }

    /**
     * Batching-plant rows also have two text-input fields, design and supplier, which
     * onBindViewHolder fills from the bean.
     */
    inner class BatchPlantViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.notifi_batching_plant, parent, false)) {
        internal val description: TextView = itemView.findViewById(R.id.notifydescription)
        internal val uomText: TextView = itemView.findViewById(R.id.notifyuomText)
        internal val quantity: TextView = itemView.findViewById(R.id.notifyquantity)
        internal val totalQty: TextView = itemView.findViewById(R.id.notifytotalQty)
        internal val designLay: TextInputEditText = itemView.findViewById(R.id.design)
        internal val supplierLay: TextInputEditText = itemView.findViewById(R.id.supplier)
        var bean: NotificationBatchPlant = NotificationBatchPlant()
    }

    /**
     * Binds NotificationBatchPlant items into BatchPlantViewHolder rows, despite its name.
     */
    inner class SuperwellPrimerItemAdapter(private val mItemCount: ArrayList<NotificationBatchPlant>) : RecyclerView.Adapter<BatchPlantViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchPlantViewHolder {
            return BatchPlantViewHolder(LayoutInflater.from(parent.context), parent)
        }

        /**
         * setText on the input fields replaces any text left from an earlier use of the same row,
         * so recycled rows do not show stale values.
         */
        override fun onBindViewHolder(holder: BatchPlantViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            holder.description.text = holder.bean.inventoryitem
            holder.uomText.text = holder.bean.uom
            holder.quantity.text = holder.bean.quantity
            holder.totalQty.text = holder.bean.totalquantity
            holder.designLay.setText(holder.bean.designer)
            holder.supplierLay.setText(holder.bean.supplier)


        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }

    /**
     * Holds no bean; the bind step reads the employee straight from the list.
     */
    internal inner class EmployeeViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.notification_employee_item, parent, false)) {
        internal val plantname: TextView = itemView.findViewById(R.id.employeeName)
        internal val empdate: TextView = itemView.findViewById(R.id.empdate)
        internal val startTime: TextView = itemView.findViewById(R.id.startTime)
        internal val endTime: TextView = itemView.findViewById(R.id.endTime)
        internal val restMins: TextView = itemView.findViewById(R.id.restMins)
        internal val remark: TextView = itemView.findViewById(R.id.remark)
    }

    internal inner class EmployeeItemAdapter(private val mItemCount: ArrayList<NofifiBatchPlantEmp>) : RecyclerView.Adapter<EmployeeViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmployeeViewHolder {
            return EmployeeViewHolder(LayoutInflater.from(parent.context), parent)
        }

        /**
         * Each field is a black HTML label followed by the raw value in the default text color.
         * For example, restminutes 30 is shown as "RestMins : 30", with only the label in black.
         * The value is added to the markup as it stands, so any markup inside it is rendered too.
         */
        override fun onBindViewHolder(holder: EmployeeViewHolder, position: Int) {
            val emp = mItemCount[position]
            holder.plantname.text = emp.employeename
            holder.empdate.text = Html.fromHtml("<font color=#000000> Date : </font>" + emp.date)
            holder.startTime.text = Html.fromHtml("<font color=#000000> Start Time : </font>" + emp.starttime)
            holder.endTime.text = Html.fromHtml("<font color=#000000> End Time : </font>" + emp.endtime)
            holder.restMins.text = Html.fromHtml("<font color=#000000> RestMins : </font>" + emp.restminutes)
            holder.remark.text = Html.fromHtml("<font color=#000000> Remarks : </font>" + emp.remarks)
        }

        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }

    /**
     * quantity is bound to the view with id projtextView3.
     */
    inner class ProjectViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.notify_projectwork_item, parent, false)) {
        internal val plantItemText: TextView = itemView.findViewById(R.id.projplantItemText)
        internal val structure: TextView = itemView.findViewById(R.id.projstructure)
        internal val quantity: TextView = itemView.findViewById(R.id.projtextView3)
        internal val uom: TextView = itemView.findViewById(R.id.projuom)
        var bean: NotificationProjectList = NotificationProjectList()
    }

    inner class ProjectItemAdapter(private val mItemCount: ArrayList<NotificationProjectList>) : RecyclerView.Adapter<ProjectViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
            return ProjectViewHolder(LayoutInflater.from(parent.context), parent)
        }

        /**
         * Uses the same label-and-value HTML pattern as the employee rows, for example "UOM : "
         * followed by the item's uom, and stores the item in bean first.
         */
        override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
            holder.bean = mItemCount[position]
            holder.plantItemText.text = Html.fromHtml("<font color=#000000> Inventory Name : </font>" + holder.bean.inventoryname)
            holder.structure.text = Html.fromHtml("<font color=#000000> Structure Name : </font>" + holder.bean.structure)
            holder.uom.text = Html.fromHtml("<font color=#000000> UOM : </font>" + holder.bean.uom)
            holder.quantity.text = Html.fromHtml("<font color=#000000> Quantity : </font>" + holder.bean.quantity)
        }

        /**
         * Reads the list size live, as the other adapters do.
         */
        override fun getItemCount(): Int {
            return mItemCount.size
        }
    }
}
