/*
 * Builds a per-project work entry screen where the user picks a work date and fills rows of
 * inventory item, structure, quantity, unit and remark, then moves on to ProjectEmployeeActivity.
 * onCreate reads the project from the "projectWork" preferences, restores any draft saved under
 * "ProjectWorkEdit", and starts the inventory request. blantList is the one list of rows: the
 * activity and the inner adapter share it by reference, the adapter's dropdowns and text watchers
 * write into its ProjectModel objects, and the Next button prunes, checks and saves it. The
 * adapter exists only after the inventory reply arrives or a row is added, so code that touches it
 * must come after one of those.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.DeleteProjectListener
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.adapter.ProjInventoryItemSearchAdapter
import com.solvevia.cementaid.adapter.StructureSearchAdapter
import com.solvevia.cementaid.model.ProjInventorylist
import com.solvevia.cementaid.model.ProjectModel
import com.solvevia.cementaid.model.Structurelist

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements DeleteProjectListener so that each row's remove icon, through the adapter's listener,
 * calls back into onStockItemDEleteClicked here.
 */
class ProjectWorkEdit : AppCompatActivity(), DeleteProjectListener {
    /**
     * Set to this in onCreate and handed to every adapter built, cast back to ProjectWorkEdit.
     */
    internal var mListener: DeleteProjectListener? = null
    internal var progressdialog: ProgressDialog? = null
    /**
     * Replaced by a new instance in both ProjectEditItem and the inventory reply, so each of those
     * rebinds every row.
     */
    internal lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter

    /**
     * Inventory dropdown options; after a successful reply, index 0 holds a placeholder whose code
     * is "0".
     */
    internal var prijInventoryList = ArrayList<ProjInventorylist>()
    /**
     * Structure dropdown options; onCreate puts a placeholder with code "0" at index 0, which the
     * Next check rejects.
     */
    internal var structureList = ArrayList<Structurelist>()
    var projectnames: String = ""
    var projectid: String = ""
    var structList: String = ""
    /**
     * Display form of the picked date (dd-MMM-yyyy); the DB form below uses dd/MM/yyyy.
     */
    var selecteddateValue: String = ""
    var selecteddateDBValue: String = ""
    var dateValue: String = ""
    /**
     * Number of past days the date picker allows; it is parsed as an Int on each date click, so it
     * must hold digits.
     */
    var daycount: String = "0"
    /**
     * Holds the inventory request's subscription so onDestroy can dispose it.
     */
    internal var compositeDisposable = CompositeDisposable()
    /**
     * Holds the earliest date the picker may offer; it is recomputed on each date click.
     */
    var c1 = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.projectwork_edit)
        mListener = this
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val actionBarTitle = supportActionBar
        actionBarTitle?.title = "Project Work"
        c1 = Calendar.getInstance()

        val mRecyclerView = findViewById<RecyclerView>(R.id.list)
        val mLayoutManagernew = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManagernew

        val sharedPreferencess = getSharedPreferences("projectWork", Context.MODE_PRIVATE)
        // getString(..., null).toString() turns a missing key into the text "null" rather than an
        // empty string.
        projectnames = sharedPreferencess.getString("projectnames", null).toString()
        projectid = sharedPreferencess.getString("projectid", null).toString()
        structList = sharedPreferencess.getString("structList", null).toString()
        daycount = sharedPreferencess.getString("daycount", "0").toString()

        // Must follow the reads above, because the request sends projectid.
        getInventoryName()

        // Draft written by an earlier Next press; reading it here brings back the rows and date
        // when the screen is opened again.
        val sharedPreferences = getSharedPreferences("ProjectWorkEdit", Context.MODE_PRIVATE)
        val inventorylist = sharedPreferences.getString("inventorylist", "")
        selecteddateValue = sharedPreferences.getString("selecteddateValue", "").toString()
        selecteddateDBValue = sharedPreferences.getString("selecteddateDBValue", "").toString()
        if (inventorylist != null && inventorylist != "") {
            val type = object : TypeToken<ArrayList<ProjectModel>>() {}.type
            blantList = Gson().fromJson(inventorylist, type)
        }

        // structList comes from the "projectWork" preferences as a JSON array of Structurelist.
        var type = object : TypeToken<ArrayList<Structurelist>>() {}.type
        structureList = Gson().fromJson(structList, type)
        var structurelist = Structurelist("0", "Select Structure")
        structureList.add(0, structurelist)
        findViewById<TextView>(R.id.projectName).setText(projectnames)
        var dateshowText = findViewById<EditText>(R.id.date2)
        dateshowText.setText(selecteddateValue)
        // Appends two blank rows after any restored rows; blank rows keep an empty code, so Next
        // drops them.
        for (i in 0..1) {
            val primerpourPlantItemBean = ProjectModel()
            primerpourPlantItemBean.code = ""
            primerpourPlantItemBean.plantItem = ""
            primerpourPlantItemBean.uom = ""
            primerpourPlantItemBean.qTY = ""
            primerpourPlantItemBean.structure = ""
            primerpourPlantItemBean.structureid = ""
            primerpourPlantItemBean.remark = ""

            blantList.add(primerpourPlantItemBean)
        }


        // Next runs in order: drop rows with no item, check the rest, check the date, then either
        // warn or save and move on.
        findViewById<TextView>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Drop rows that have no inventory item selected
                val iterator = blantList.iterator()
                while (iterator.hasNext()) {
                    val infoBean = iterator.next()
                    if (infoBean!!.code.equals("") || infoBean.code.equals("0")) {
                        iterator.remove()
                        // The adapter is set only once the inventory has loaded or a row was added.
                        if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.notifyDataSetChanged()
                    }
                }
                // Reset first: with no rows left the loop does not run, and a value from the
                // previous click would stand.
                isEmpty = false
                // A row counts as incomplete if its item, remark, quantity or structure is empty,
                // its quantity is exactly "0", or its structure is the placeholder; for example a
                // row with qTY "0" sets isEmpty and stops the loop.
                var length = blantList.size
                for (index in 0 until length) {
                    if (blantList[index].plantItem.equals("") || (blantList[index].remark.equals("")) || blantList[index].qTY.equals("")
                            || blantList[index].qTY == ("0") || blantList[index].structure.equals("") || blantList[index].structureid.equals("0")) {
                        isEmpty = true
                        break
                    } else
                        isEmpty = false
                }
                // The date field is filled only by the picker, so empty text means no date was
                // chosen.
                if (findViewById<EditText>(R.id.date2).text.toString().trim() != "" && findViewById<EditText>(R.id.date2).text.toString().trim() != " ") {
                    if (isEmpty) {
                        Toast.makeText(this@ProjectWorkEdit, "Please enter all the fields", Toast.LENGTH_SHORT).show()
                    } else if (blantList.size == 0) {
                        ProjectEditItem()
                        Toast.makeText(this@ProjectWorkEdit, "Please enter atleast one Items", Toast.LENGTH_SHORT).show()
                    } else {
                        // Saves under the same keys onCreate reads, so coming back to this screen
                        // restores this state.
                        val sharedPreferences = getSharedPreferences("ProjectWorkEdit", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putString("inventorylist", "" + Gson().toJson(blantList))
                        editor.putString("selecteddateValue", "" + selecteddateValue)
                        editor.putString("selecteddateDBValue", "" + selecteddateDBValue)
                        editor.apply()
                        val intent = Intent(this@ProjectWorkEdit, ProjectEmployeeActivity::class.java)
                        intent.putExtra("projectnames", "" + projectnames)
                        intent.putExtra("projectid", "" + projectid)
                        // The rows also go to the next screen as JSON, along with the project name
                        // and id.
                        intent.putExtra("inventorylist", "" + Gson().toJson(blantList))

                        startActivity(intent)
                    }

                } else {
                    Toast.makeText(applicationContext, "Please select the date...", Toast.LENGTH_SHORT).show()
                }

            }
        })

        val fab = findViewById<FloatingActionButton>(R.id.addItems)
        fab.setOnClickListener {
            ProjectEditItem()
        }

        val txtdate = findViewById<EditText>(R.id.date2)

        txtdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                // Earliest selectable date is today minus the allowed day count
                c1 = Calendar.getInstance()
                // Example: with daycount "3", the minimum is three days before today; "0" allows
                // only today onward.
                c1.add(Calendar.DATE, - Integer.parseInt(daycount))
                var mYear: Int = 0
                var mMonth: Int = 0
                var mDay: Int = 0

                // The dialog opens on today's date, which always lies on or after the minimum.
                val currentTime = Calendar.getInstance()
                mYear = currentTime.get(Calendar.YEAR)
                mMonth = currentTime.get(Calendar.MONTH)
                mDay = currentTime.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog = DatePickerDialog(this@ProjectWorkEdit, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                        // DatePicker months are 0-based, so one is added before building the
                        // yyyy-MM-dd text.
                        val monthOfYearfordb = monthOfYear + 1

                        // The four branches pad month and day to two digits; for example month
                        // index 2 and day 5 give "Y-03-05", and month index 10 and day 12 give
                        // "Y-11-12".
                        if (dayOfMonth <= 9 && monthOfYearfordb <= 9) {
                            dateValue = year.toString() + "-" + "0" + monthOfYearfordb + "-" + "0" + dayOfMonth

                        } else if (dayOfMonth <= 9 && monthOfYearfordb > 9) {
                            dateValue = year.toString() + "-" + monthOfYearfordb + "-" + "0" + dayOfMonth
                        } else if (dayOfMonth > 9 && monthOfYearfordb > 9) {
                            dateValue = year.toString() + "-" + monthOfYearfordb + "-" + dayOfMonth
                        } else {
                            dateValue = year.toString() + "-" + "0" + monthOfYearfordb + "-" + dayOfMonth
                        }

                        // The padded text is parsed back into a Date only so it can be written in
                        // the two formats below.
                        var format = SimpleDateFormat("yyyy-MM-dd");
                        var dateFormat: Date? = null;
                        try {
                            dateFormat = format.parse(dateValue);
                        } catch (e: ParseException) {
                            e.printStackTrace();
                        }
                        // MMM gives the month abbreviation in the device's default locale.
                        val date = SimpleDateFormat("dd-MMM-yyyy").format(dateFormat)
                        selecteddateValue = date

                        // This form is saved as selecteddateDBValue, next to the display form,
                        // when Next succeeds.
                        val datedb = SimpleDateFormat("dd/MM/yyyy").format(dateFormat)

                        selecteddateDBValue = datedb

                        findViewById<EditText>(R.id.date2).setText(date)

                    }
                }, mYear, mMonth, mDay)
                datePickerDialog.getDatePicker().setMinDate(c1.getTimeInMillis());
                datePickerDialog.show()
            }

        })
    }

    /**
     * The row list; the adapter receives this same instance, so changes made here show after
     * notifyDataSetChanged.
     */
    internal var blantList = ArrayList<ProjectModel>()

    /**
     * Appends one blank row and installs a new adapter over the current inventory and structure
     * lists; before the inventory reply arrives, the inventory list is still empty.
     */
    private fun ProjectEditItem() {
        val primerpourPlantItemBean = ProjectModel()
        primerpourPlantItemBean.code = ""
        primerpourPlantItemBean.plantItem = ""
        primerpourPlantItemBean.uom = ""
        primerpourPlantItemBean.qTY = ""
        primerpourPlantItemBean.structure = ""
        primerpourPlantItemBean.structureid = ""
        primerpourPlantItemBean.remark = ""
        blantList.add(primerpourPlantItemBean)

        superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(blantList, mListener as ProjectWorkEdit, prijInventoryList, structureList)
        val recyclerView = findViewById<RecyclerView>(R.id.list)
        recyclerView.adapter = superwellPrimerItemAdapter

    }

    /**
     * Deletion goes by the row object, not by position; a row with no structure, quantity, item or
     * remark is removed at once, and any other row asks first.
     */
    override fun onStockItemDEleteClicked(position: Int, obj: ProjectModel) {
        // Empty rows are removed without asking
        if (obj!!.structure == "" && obj.qTY == "" && obj.plantItem == "" && obj.remark == "") {
            blantList.remove(obj)
            superwellPrimerItemAdapter.notifyDataSetChanged()

        } else {

            // Only YES removes the row; NO and cancel leave the list unchanged.
            var alertbox = AlertDialog.Builder(this@ProjectWorkEdit)
            alertbox.setMessage("Are you sure you want to Delete?").setCancelable(true)
            alertbox.setPositiveButton("YES", object : DialogInterface.OnClickListener {
                override fun onClick(arg0: DialogInterface, arg1: Int) {
                    arg0.dismiss()
                    blantList!!.remove(obj)
                    superwellPrimerItemAdapter.notifyDataSetChanged()

                }
            })
            alertbox.setNegativeButton("NO", object : DialogInterface.OnClickListener {
                override fun onClick(arg0: DialogInterface, arg1: Int) {
                    arg0.dismiss()
                }
            })
            val alert = alertbox.create()
            alert.setTitle("Confirmation")
            alert.show()
        }
    }

    /**
     * Posts the user's id, token, inventory names and projectid to the inventory endpoint; the
     * spinner cannot be dismissed by the user, and only onError, onComplete or a failed reply
     * close it.
     */
    fun getInventoryName() {
        progressdialog = ProgressDialog(this@ProjectWorkEdit)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "projectworkinventoryitem")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .addBodyParameter("projectid", projectid)
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(disposable: Disposable) {
                        compositeDisposable.add(disposable)
                    }

                    // Errors close the spinner and say why. The inventory list stays empty.
                    override fun onError(e: Throwable) {
                        // errorDetail "connectionError" marks a network failure; any other error
                        // is reported as a server error.
                        if ((e as ANError).errorDetail == "connectionError") {
                            progressdialog!!.dismiss()
                            Toast.makeText(this@ProjectWorkEdit, "Network Connection Error", Toast.LENGTH_SHORT).show()
                        } else {
                            progressdialog!!.dismiss()
                            Toast.makeText(this@ProjectWorkEdit, "Server Error", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onComplete() {
                        progressdialog!!.dismiss()

                    }

                    // The reply carries isSaved as a string; "false" shows message in a dialog,
                    // and anything else is treated as success.
                    override fun onNext(user: JsonObject) {
                        println("----" + user)

                        val isSaved = user.get("isSaved").asString
                        val message = user.get("message").asString

                        if (isSaved == "false") {
                            progressdialog!!.dismiss()
                            // Only this exact message triggers the forced return to login.
                            if (message.equals("authentication failed")) {
                                val alertBox = AlertDialog.Builder(this@ProjectWorkEdit);
                                alertBox.setCancelable(false)
                                        .setTitle("Alert")
                                        .setMessage(message.toString() + "")
                                        .setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                // Clear the saved login and go back to the login screen
                                                dialog.dismiss()
                                                DataUtils.setPref(this@ProjectWorkEdit, "id", "")
                                                ApplicationSingleton.RefreshValues(this@ProjectWorkEdit)
                                                val intent = Intent(this@ProjectWorkEdit, LoginActivity::class.java)
                                                // CLEAR_TASK together with NEW_TASK empties the back
                                                // stack, so Back cannot return to this screen after
                                                // logout.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                startActivity(intent)
                                            }
                                        })
                                alertBox.create().show()
                            } else {
                                val builder = AlertDialog.Builder(this@ProjectWorkEdit)
                                builder.setMessage(message.toString() + "").setCancelable(true)
                                val alert = builder.create()
                                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", object : DialogInterface.OnClickListener {
                                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                                    }
                                })
                                alert.setTitle("Failure")
                                alert.show()
                            }
                        } else {

                            // On success, the "inventorylist" array becomes the dropdown source,
                            // with a placeholder at index 0, and the adapter is rebuilt so
                            // existing rows see it.
                            var sampleData = user.getAsJsonArray("inventorylist");
                            val type = object : TypeToken<ArrayList<ProjInventorylist>>() {}.type
                            prijInventoryList = Gson().fromJson(sampleData, type)
                            val inventoryList = ProjInventorylist("0", "Select Inventory Name", "", "");
                            prijInventoryList.add(0, inventoryList)

                            superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(blantList, mListener as ProjectWorkEdit, prijInventoryList, structureList)
                            var recyclerView = findViewById<RecyclerView>(R.id.list)
                            recyclerView.adapter = superwellPrimerItemAdapter
                        }

                    }
                })


    }

    /**
     * Finishes this screen; the home arrow also lands here.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * Disposing stops a pending reply from touching this activity after it is gone.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * One row view; bean points at the ProjectModel the row edits and is reassigned on every bind.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.projectwork_edit_item, parent, false)) {
        internal val remove: ImageView
        internal val plantItem: AutoCompleteTextView
        internal val structure: AutoCompleteTextView
        internal val quantity: EditText
        internal val uomText: TextInputEditText
        internal val remarkText: EditText
        var bean: ProjectModel

        init {
            remove = itemView.findViewById(R.id.remove)
            plantItem = itemView.findViewById(R.id.plantItem)
            structure = itemView.findViewById(R.id.structure)
            quantity = itemView.findViewById(R.id.quantity)
            uomText = itemView.findViewById(R.id.uomText)
            remarkText = itemView.findViewById(R.id.remarkText)
            bean = ProjectModel()
        }
    }

    /**
     * Set by the next button's check, reset at each click.
     */
    var isEmpty: Boolean = false

    /**
     * mItemCount is the activity's blantList, and the two option lists are the ones current when
     * the adapter was built.
     */
    inner class SuperwellPrimerItemAdapter(private val mItemCount: ArrayList<ProjectModel>, var mListener: DeleteProjectListener, var prijInventoryList: ArrayList<ProjInventorylist>, var structureList: ArrayList<Structurelist>) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // bean is set before the setText calls, so any watcher already on these fields copies
            // the new row's own values into the new row.
            holder.bean = mItemCount[position]
            holder.plantItem.setText(holder.bean.plantItem)
            holder.structure.setText(holder.bean.structure)
            holder.uomText.setText(holder.bean.uom)
            holder.quantity.setText(holder.bean.qTY)
            holder.remarkText.setText(holder.bean.remark)


            // The tag is read back in the click to pass the position, while the row object comes
            // from mItemCount at the bound position.
            holder.remove.tag = position
            holder.remove.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    mListener.onStockItemDEleteClicked(view.tag as Int, mItemCount[position]);
                }
            })
            // A new search adapter is built on each bind from an array copy of the inventory list.
            val adapter = ProjInventoryItemSearchAdapter(this@ProjectWorkEdit, R.layout.row, prijInventoryList!!.toTypedArray());
            holder.plantItem!!.setAdapter(adapter)
            // A threshold of 1 shows suggestions after the first typed character.
            holder.plantItem!!.setThreshold(1)
            holder.plantItem!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(arg0: AdapterView<*>?, arg1: View, arg2: Int, arg3: Long) {

                    // The row label's tag holds the index into the inventory list
                    holder.plantItem!!.setText((arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { prijInventoryList!!.get(it).description })
                    // Picking an item sets code, which Next uses to keep the row; typing without
                    // picking leaves code empty.
                    holder.bean.code = (arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { prijInventoryList!!.get(it).code }
                    holder.bean.plantItem = (arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { prijInventoryList!!.get(it).description }
                    holder.bean.uom = (arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { prijInventoryList!!.get(it).uom }
                    holder.uomText.setText((arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { prijInventoryList!!.get(it).uom })

                }
            }

            val adapter2 = StructureSearchAdapter(this@ProjectWorkEdit, R.layout.row, structureList!!.toTypedArray());
            holder.structure!!.setAdapter(adapter2)
            holder.structure!!.setThreshold(1)
            // Picking a structure stores both its description and its code; the placeholder's code
            // "0" fails the Next check.
            holder.structure!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(arg0: AdapterView<*>?, arg1: View, arg2: Int, arg3: Long) {
                    holder.structure!!.setText((arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { structureList.get(it).description })
                    holder.bean.structure = (arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { structureList.get(it).description }
                    holder.bean.structureid = (arg1.findViewById<TextView>(R.id.lbl_name).tag as Int).let { structureList.get(it).code }
                }
            }
            // These watchers keep the bean in step with typing, so the Next check sees what is on
            // screen without reading the views.
            setOtyChangeListener(holder)
            setUomChangeListener(holder)
            setRemarkChangeListener(holder)

        }

        private fun setRemarkChangeListener(holder: ViewHolder) {
            holder.remarkText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // Empty text is stored as "", which the Next check treats as a missing remark.
                    if (s.toString().length > 0) {
                        holder.bean.remark = s.toString()
                    } else {
                        holder.bean.remark = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }

        private fun setUomChangeListener(holder: ViewHolder) {
            holder.uomText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // The unit is filled by an item pick but stays editable, and edits here
                    // overwrite the bean's uom.
                    if (s.toString().length > 0) {
                        holder.bean.uom = s.toString()
                    } else {
                        holder.bean.uom = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }

        private fun setOtyChangeListener(holder: ViewHolder) {
            holder.quantity.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // The quantity is kept as raw text; only an empty value or exactly "0" is
                    // rejected later, so "00" passes.
                    if (s.toString().length > 0) {
                        holder.bean.qTY = s.toString()
                    } else {
                        holder.bean.qTY = ""
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }

        /**
         * The count follows blantList directly, so rows added or removed there change it.
         */
        override fun getItemCount(): Int {
            return mItemCount.size
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like Back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
