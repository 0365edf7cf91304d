/*
 * Shows an editable list of batching plant mix rows, lets the user pick each row's item from an
 * inventory list fetched from the server, and saves the rows before opening EmployeeActivity.
 * onCreate reads eight string extras and any list saved earlier under "blantListItem", then
 * getStockListName posts those extras to the server. On success it appends two blank rows and
 * attaches SuperwellPrimerItemAdapter. The adapter's text watchers write each field edit straight
 * into the row objects of blantList, the one list the activity shares with every adapter it
 * builds, so validation, deletion and saving all read the same rows.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.DeleteListener
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.adapter.InventoryItemSearchAdapter
import com.solvevia.cementaid.model.BatchingPlantItemsModel
import com.solvevia.cementaid.model.Inventorylist
import com.vcs.iocl.BaseActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BatchPlantEditItemActivity : BaseActivity(), DeleteListener{

    internal var progressdialog: ProgressDialog? = null
    /**
     * Set to this in onCreate and passed to every adapter built, so a row's delete icon calls back
     * into onStockItemDEleteClicked here; the !! at adapter creation depends on onCreate having
     * set it.
     */
    private var mListener: DeleteListener? = null
    /**
     * Assigned only on a successful server reply or in BlantEditItem; the save button and the
     * delete callback call notifyDataSetChanged on it, which requires one of those to have run
     * first.
     */
    internal lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter
    /**
     * The rows being edited, restored from shared preferences in onCreate; the same instance is
     * handed to each adapter, so edits made in the rows appear here without copying.
     */
    internal var blantList: ArrayList<BatchingPlantItemsModel> = ArrayList()
    /**
     * Filled from the "inventorylist" array of the server reply and used as the source of
     * description suggestions; it stays empty until that reply arrives.
     */
    internal var inventoryList: ArrayList<Inventorylist> = ArrayList()
    /**
     * Set by the save button's validation loop; true means at least one kept row has a missing or
     * zero field.
     */
    var isEmpty: Boolean = false
    /**
     * These eight values come from the launching intent, are sent as request parameters, and are
     * forwarded unchanged to EmployeeActivity; qntyValue is also the multiplier for each row's
     * total.
     */
    var batchingplantitem:String  = ""
    var batchingplantid:String  = ""
    var projectItem:String  = ""
    var projectId:String  = ""
    var plantItem:String  = ""
    var plantId:String  = ""
    var uomValue:String  = ""
    var qntyValue:String  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_plantedit_list_dialog)
        mListener = this

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Batching Plant Mix")

        // Each extra is read with !!, so the caller must supply all eight; a missing one throws
        // NullPointerException during onCreate.
        batchingplantitem = intent.getStringExtra("batchingplantitem")!!
        batchingplantid = intent.getStringExtra("batchingplantid")!!
        projectItem = intent.getStringExtra("projectItem")!!
        projectId = intent.getStringExtra("projectId")!!
        plantItem = intent.getStringExtra("plantItem")!!
        plantId = intent.getStringExtra("plantId")!!
        uomValue = intent.getStringExtra("uomValue")!!
        qntyValue = intent.getStringExtra("qntyValue")!!


        // The default "" means nothing was saved yet, in which case blantList stays the empty list
        // it was initialised with.
        val sharedPreferences = getSharedPreferences("BatchPlantEditItem", Context.MODE_PRIVATE)
        val mGson = sharedPreferences.getString(
            "blantListItem",
            ""
        )
        // A TypeToken is needed because generic types are erased at runtime, and Gson must know
        // the element type to build BatchingPlantItemsModel objects instead of plain maps.
        val mType =
            object : TypeToken<ArrayList<BatchingPlantItemsModel?>?>() {}.type
        if (mGson != null && mGson != "") {
            blantList = Gson().fromJson(mGson, mType)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Runs on every onCreate; its success path appends two blank rows to whatever was
        // restored, so three saved rows show as five.
        getStockListName()

        // Each tap appends one blank row through BlantEditItem.
        val list: FloatingActionButton = findViewById<FloatingActionButton>(R.id.addItems)
        list.setOnClickListener {
            BlantEditItem()
        }

        /*
        Drops blank rows, validates the rest, saves the list and opens EmployeeActivity
        */
        val tvNonStock: TextView = findViewById(R.id.fabNonStock)
        tvNonStock.setOnClickListener {

            // Removing through the iterator is what allows deletion during the walk; removing from
            // blantList directly inside the loop would throw ConcurrentModificationException. Only
            // rows with both description and uom blank are dropped, so a row with a uom but no
            // description stays and fails validation below.
            var iterator: MutableIterator<BatchingPlantItemsModel> = blantList.iterator()
            while (iterator.hasNext()) {
                var item = iterator.next()
                // Remove the current item if a condition is met

                if (item.description == "" && item.uom == "") {
                    iterator.remove()
                    superwellPrimerItemAdapter.notifyDataSetChanged()
                }

            }


            // Stops at the first row with a blank description, design, supplier, qty or totalQTY,
            // or with qty or totalQTY equal to the exact string "0"; a quantity such as "0.0" is a
            // different string and is not caught by this test.
            isEmpty = false
            for (x in 0 until blantList.size) {

                if ((blantList[x].description == "" || blantList[x].design == "" || blantList[x].supplier == "" ||blantList[x].qty == "" || blantList[x].qty == "0" ||blantList[x].totalQTY == "" || blantList[x].totalQTY == "0" || blantList[x].design == "" || blantList[x].supplier == "") ){
                    isEmpty = true
                    break
                }else{
                    isEmpty = false
                }

            }

            // Three outcomes: a toast when a field is missing; when every row was blank and
            // removed, one blank row is added back with a prompt; otherwise the list is saved and
            // the next screen opens.
            if (isEmpty) {
                Toast.makeText(
                    this,
                    "Please enter all the fields",
                    Toast.LENGTH_SHORT
                ).show()
            }
            else if (blantList.size == 0) {
                BlantEditItem()
                Toast.makeText(
                    this,
                    "Please enter atleast one Items",
                    Toast.LENGTH_SHORT
                ).show()
            }else{

                // Saved under the same key onCreate reads, so reopening this screen restores these
                // rows.
                val sharedPreferences =
                    getSharedPreferences("BatchPlantEditItem", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString("blantListItem", "" + Gson().toJson(blantList))
                editor.apply()

                // This activity is not finished here, so it stays on the back stack beneath
                // EmployeeActivity.
                val returnIntent = Intent(this, EmployeeActivity::class.java)
                returnIntent.putExtra("batchingplantitem", "" + batchingplantitem)
                returnIntent.putExtra("batchingplantid", "" + batchingplantid)
                returnIntent.putExtra("projectItem", "" + projectItem)
                returnIntent.putExtra("projectId", "" + projectId)
                returnIntent.putExtra("plantItem", "" + plantItem)
                returnIntent.putExtra("plantId", "" + plantId)
                returnIntent.putExtra("uomValue", "" + uomValue)
                returnIntent.putExtra("qntyValue", "" + qntyValue)
                returnIntent.putExtra("blantListItem", "" + Gson().toJson(blantList))
                startActivity(returnIntent)

            }
        }
    }

    /*
    Method used to call the api
     */
    fun getStockListName() {

        // Not cancelable, even by touching outside, so the screen is blocked until onNext, onError
        // or onComplete dismisses it.
        this.progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog?.setMessage("Please wait..")
        progressdialog?.isIndeterminate = true
        progressdialog?.setCanceledOnTouchOutside(false)
        progressdialog?.setCancelable(false)
        progressdialog?.show()

        // The session userid and token and the inventory names come from ApplicationSingleton; the
        // rest are the intent extras read in onCreate.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "searchinventoryitems")
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("batchingplantid", batchingplantid)
            .addBodyParameter("batchingplantitem", batchingplantitem)
            .addBodyParameter("projectid", projectId)
            .addBodyParameter("projectitem", projectItem)
            .addBodyParameter("plantid", plantId)
            .addBodyParameter("plantitem", plantItem)
            .addBodyParameter("quantity","" + qntyValue)
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the subscription in compositeDisposable keeps a handle that can
                    // later be disposed.
                    compositeDisposable.add(d)
                }

                override fun onNext(user: JsonObject) {
                    // Only the string "false" in isSaved is treated as failure; any other value
                    // goes to the success branch.
                    val isSaved = user["isSaved"].asString
                    val message = user["message"].asString
                    if (isSaved == "false") {

                        progressdialog?.dismiss()
                        // A failed session clears the stored "id" preference, refreshes
                        // ApplicationSingleton and restarts at LoginActivity in a new, cleared
                        // task; finishAffinity also closes the other activities of this task on
                        // API 16 and above.
                        if (message == "authentication failed") {
                            val alert = AlertDialog.Builder(this@BatchPlantEditItemActivity)
                            alert.setCancelable(false)
                                .setTitle("Alert")
                                .setMessage("$message")
                                .setPositiveButton(
                                    "Ok"
                                ) { dialog, id ->
                                    dialog.dismiss()
                                    DataUtils.setPref(this@BatchPlantEditItemActivity, "id", "")
                                    ApplicationSingleton.RefreshValues(this@BatchPlantEditItemActivity)
                                    val intent = Intent(
                                        this@BatchPlantEditItemActivity,
                                        LoginActivity::class.java
                                    )
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity();
                                    } else {
                                        finish();
                                    }
                                }
                            val alertDialog = alert.create()
                            alertDialog.show()
                        } else {
                            // Any other failure only shows the server message; the OK button just
                            // closes the dialog and the screen stays open.
                            val builder: AlertDialog.Builder
                            builder =
                                AlertDialog.Builder(this@BatchPlantEditItemActivity)
                            builder.setMessage("" + message)
                                .setCancelable(true)
                            val alert = builder.create()
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which -> }
                            alert.setTitle("Failure")
                            alert.show()
                        }

                    } else {

                        // Replaces inventoryList with the parsed array; the adapter created below
                        // receives this new list.
                        val jsonInventoryList: JsonArray = user.getAsJsonArray("inventorylist")
                        val mType =
                            object : TypeToken<ArrayList<Inventorylist?>?>() {}.type
                            inventoryList = Gson().fromJson(jsonInventoryList, mType)

                        // 0..1 is inclusive, so exactly two blank rows are appended.
                        for(x in 0..1) {
                            val list = BatchingPlantItemsModel()
                            list.inventorycode = ""
                            list.description = ""
                            list.uom = ""
                            list.qty = ""
                            list.totalQTY = ""
                            list.design = ""
                            list.supplier = ""
                            blantList.add(list)

                        }



                        // The progress dialog is not dismissed on this path; onComplete dismisses
                        // it after this reply.
                        superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(blantList, mListener!!, inventoryList, qntyValue)
                        val recyclerView = findViewById<RecyclerView>(R.id.list)
                        recyclerView.adapter = superwellPrimerItemAdapter

                    }
                }

                // The error is cast to ANError; a "connectionError" detail gets the network
                // message and every other detail the server message.
                override fun onError(e: Throwable) {
                    progressdialog?.dismiss()
                    if ((e as ANError).errorDetail == "connectionError") {
                        Toast.makeText(this@BatchPlantEditItemActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@BatchPlantEditItemActivity, "Server Error", Toast.LENGTH_SHORT).show()
                    }
                }

                // On success this is where the progress dialog is dismissed.
                override fun onComplete() {
                    progressdialog?.dismiss()
                }
            })
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The toolbar up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)


    }

    /**
     * A row whose description, qty, design and supplier are all blank is removed without asking;
     * any other row needs a YES in the confirmation dialog. uom and totalQTY are not part of this
     * test.
     */
    override fun onStockItemDEleteClicked(position: Int, obj: BatchingPlantItemsModel) {

        if(obj.description == "" && obj.qty == "" && obj.design == "" && obj.supplier == ""){
            blantList.remove(obj)
            superwellPrimerItemAdapter.notifyDataSetChanged()
        }else{
            val builder = AlertDialog.Builder(this)

            // Set the message show for the Alert time
            builder.setMessage("Are you sure you want to Delete?").setCancelable(true)

            // Set the positive button with yes name Lambda OnClickListener method is use of DialogInterface interface.
            builder.setPositiveButton("YES") { dialog, which ->
                dialog.dismiss()
                blantList.remove(obj)
                superwellPrimerItemAdapter.notifyDataSetChanged()
            }

            // Set the Negative button with No name Lambda OnClickListener method is use of DialogInterface interface.
            builder.setNegativeButton(
                "NO"
            ) { dialog, which ->
                dialog.dismiss()
            }
            // Create the Alert dialog
            val alertDialog: AlertDialog = builder.create()
            alertDialog.setTitle("Confirmation")
            // Show the Alert Dialog box
            alertDialog.show()
        }


    }

    /**
     * Builds a new adapter and layout manager over the same blantList instead of notifying the old
     * one, so all rows are rebound. If tapped before the server reply, inventoryList is still
     * empty and the new row's description field offers no suggestions.
     */
    fun BlantEditItem() {

        val list = BatchingPlantItemsModel()
        list.inventorycode = ""
        list.description = ""
        list.uom = ""
        list.qty = ""
        list.totalQTY = ""
        list.design = ""
        list.supplier = ""
        blantList.add(list)

        val recyclerView = findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(blantList, mListener!!, inventoryList ,qntyValue)
        val rv = findViewById<RecyclerView>(R.id.list)
        rv.adapter = superwellPrimerItemAdapter

    }

    /**
     * Holds one row's views; bean points at the row currently bound and is replaced on each bind,
     * and the field watchers read holder.bean when they fire, so edits go into whichever row is
     * bound at that moment.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.batching_plant_edit_item,
                parent,
                false
            )
        ) {
        internal val description: AutoCompleteTextView
        internal val uomText: TextView
        internal val quantity: EditText
        internal val totalquantity: EditText
        internal val remove: ImageView
        internal val design: EditText
        internal val supplier: EditText
        /**
         * Placeholder row until the first onBindViewHolder replaces it.
         */
        var bean: BatchingPlantItemsModel

        init {
            description = itemView.findViewById<AutoCompleteTextView>(R.id.description)
            uomText = itemView.findViewById<TextView>(R.id.uomText)
            quantity = itemView.findViewById<EditText>(R.id.quantity)
            totalquantity = itemView.findViewById<EditText>(R.id.totalquantity)
            remove = itemView.findViewById<ImageView>(R.id.remove)
            design = itemView.findViewById<EditText>(R.id.design)
            supplier = itemView.findViewById<EditText>(R.id.supplier)
            bean = BatchingPlantItemsModel()
        }
    }

    /**
     * mItemCount holds the rows themselves, not a count; it is the activity's blantList, so
     * watcher writes and removals affect the list the activity saves.
     */
    inner class SuperwellPrimerItemAdapter(
        private val mItemCount: ArrayList<BatchingPlantItemsModel>, var mListener: DeleteListener, var inventoryList: ArrayList<Inventorylist>, var qntyValue: String
    ) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = mItemCount[position]
            // Read before the quantity is set: the quantity watcher of an earlier bind recomputes
            // the total, which would replace one typed by hand.
            val totalQTY = bean.totalQTY
            // holder.bean is switched before the setText calls, so watchers added by earlier binds
            // write these values into this row and not into the row previously shown.
            holder.bean = bean
            holder.description.setText(holder.bean.description)
            holder.uomText.setText(holder.bean.uom)
            holder.quantity.setText(holder.bean.qty)
            holder.totalquantity.setText(totalQTY)
            holder.design.setText(holder.bean.design)
            holder.supplier.setText(holder.bean.supplier)
            // The delete icon passes its position and the row at that position to the activity's
            // DeleteListener.
            holder.remove.setTag(position)
            holder.remove.setOnClickListener { v ->
                mListener.onStockItemDEleteClicked((v.tag as Int), mItemCount[position])
            }

            // Suggestions come from a snapshot array of inventoryList; threshold 1 shows them
            // after the first typed character.
            val adapter = InventoryItemSearchAdapter(this@BatchPlantEditItemActivity,R.layout.row, inventoryList.toTypedArray())
            holder.description.setAdapter(adapter)
            holder.description.threshold = 1
            // The picked inventory entry is found through the tag on the row view's lbl_name, read
            // as an index into inventoryList; setting description and uomText fires their
            // watchers, which copy the text into the row, while inventorycode has no field and is
            // set on the row directly.
            holder.description.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    holder.description.setText(  inventoryList[view.findViewById<TextView>(R.id.lbl_name).tag as Int].inventoryitem)
                    holder.uomText.setText( inventoryList[view.findViewById<TextView>(R.id.lbl_name).tag as Int].uom)

                    holder.bean.inventorycode = inventoryList[view.findViewById<TextView>(R.id.lbl_name).tag as Int].inventorycode
                }

            // Each field gets a watcher that copies its text into holder.bean.
            setDescriptionChangeListener(holder)
            setUomChangeListener(holder)
            setOtyChangeListener(holder)
            setTotalQtyChangeListener(holder)
            setDesignChangeListener(holder)
            setSupplierChangeListener(holder)

        }


        override fun getItemCount(): Int {
            return mItemCount.size
        }

        /**
         * Keeps bean.description equal to the typed text; typing alone leaves inventorycode
         * unchanged, and only picking a suggestion sets it.
         */
        private fun setDescriptionChangeListener(holder: ViewHolder) {
            holder.description.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        holder.bean.description = s.toString()
                    } else {
                        holder.bean.description = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }

        /**
         * uomText is not typed into; it changes only on bind or when a suggestion is picked, and
         * this watcher copies it into bean.uom, which the save button's blank-row check reads.
         */
        private fun setUomChangeListener(holder: ViewHolder) {
            holder.uomText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        holder.bean.uom = s.toString()
                    } else {
                        holder.bean.uom = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }

        /**
         * Besides storing the quantity, this watcher recomputes the total in both the row and the
         * total field.
         */
        private fun setOtyChangeListener(holder: ViewHolder) {
            holder.quantity.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    if (s.toString().isNotEmpty()) {
                        holder.bean.qty = s.toString()
                        // Total is qntyValue times the typed quantity. For example, qntyValue "10"
                        // and typed "2.5" give 25.0, stored as "25.0" and shown in the total
                        // field. While either is not a number (a lone "." as typing starts), the
                        // total is left blank.
                        val qty = qntyValue.toDoubleOrNull()?.let { s.toString().toDoubleOrNull()?.times(it) }
                        holder.bean.totalQTY = qty?.toString() ?: ""
                        holder.totalquantity.setText(holder.bean.totalQTY)
                    } else {
                        // Clearing the quantity blanks both qty and totalQTY in the row, so save
                        // validation rejects it until a quantity is typed again.
                        holder.bean.qty = ""
                        holder.bean.totalQTY = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }

        /**
         * Lets a hand-typed total override the computed one; it also fires when the quantity
         * watcher sets the total field, storing the same value back.
         */
        private fun setTotalQtyChangeListener(holder: ViewHolder) {
            holder.totalquantity.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // Empty text is ignored, so clearing the total field by hand leaves the row's
                    // earlier total in place.
                    if (s.toString().isNotEmpty()) {
                        holder.bean.totalQTY = s.toString()
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }

        /**
         * Keeps bean.design equal to the design field; a blank design fails save validation.
         */
        private fun setDesignChangeListener(holder: ViewHolder) {
            holder.design.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        holder.bean.design = s.toString()
                    } else {
                        holder.bean.design = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }

        /**
         * Keeps bean.supplier equal to the supplier field; a blank supplier fails save validation.
         */
        private fun setSupplierChangeListener(holder: ViewHolder) {
            holder.supplier.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        holder.bean.supplier = s.toString()
                    } else {
                        holder.bean.supplier = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }


    }

}
