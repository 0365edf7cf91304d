/*
 * Shows a searchable list of employees fetched from the server as one step of the batching-plant
 * mix flow, and passes the chosen employees on to the next screen. onCreate reads the flow's
 * values from intent extras and restores any earlier selection from shared preferences, then
 * getEmployeeName posts the request and builds the adapter, pre-selecting entries whose trimmed
 * names match the restored ones. The adapter reports each toggle through onEmployeeAddedOrRemoved,
 * which keeps selectedFromDialog current. OnEmployeesSelected and onBackPressed both save that
 * list as JSON under the same preference key. A non-empty selection moves on to TimeSheetActivity;
 * an empty one moves on to BatchingPlantMixFinalActivity.
 */
package com.solvevia.cementaid.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.EmployeeModel
import com.vcs.iocl.BaseActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements the adapter's listener interface so that selection toggles made in the list call back
 * into this activity.
 */
class EmployeeActivity : BaseActivity(), EmployeeAdapter.EmployeeAddedListener {
    internal var progressdialog: ProgressDialog? = null
    lateinit var employeeAdapter: EmployeeAdapter
    /**
     * Set to this activity in onCreate and handed to the adapter when the list arrives.
     */
    lateinit var employeeAddedListener: EmployeeAdapter.EmployeeAddedListener
    /**
     * Gets a copy of the selection when next is pressed with employees chosen, and is cleared when
     * none are chosen.
     */
    internal var sample1 = ArrayList<EmployeeModel>()
    /**
     * Selection restored from preferences. It is read only once, to mark matching employees when
     * the server list arrives.
     */
    internal var selectedEmployee = ArrayList<EmployeeModel>()
    /**
     * The live selection. It holds the same model objects that are shown in allEmployeeList, so
     * the adapter's callbacks can add and remove them directly.
     */
    internal var selectedFromDialog = ArrayList<EmployeeModel>()
    internal var allEmployeeList = ArrayList<EmployeeModel>()
    /**
     * Raw parsed server list, copied into allEmployeeList after the saved selection has been
     * matched against it.
     */
    internal var tempList = ArrayList<EmployeeModel>()
    /**
     * Comma-joined names of the selected employees; for example, selecting A and B gives "A,B".
     */
    var selEmployeeNames = ""
    var employeeNames = ""

    /**
     * These flow values arrive as extras and are forwarded unchanged to whichever activity comes
     * next.
     */
    var batchingplantitem=""
    var batchingplantid=""
    var projectItem=""
    var projectId=""
    var plantItem=""
    var plantId=""
    var uomValue=""
    var qntyValue=""
    var blantListItem=""
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.batching_plant_employee)
        employeeAddedListener = this
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = "Batching Plant Mix-Employee"

        batchingplantitem= intent.getStringExtra("batchingplantitem")
        batchingplantid= intent.getStringExtra("batchingplantid")
        projectItem= intent.getStringExtra("projectItem")
        projectId= intent.getStringExtra("projectId")
        plantItem= intent.getStringExtra("plantItem")
        plantId= intent.getStringExtra("plantId")
        uomValue= intent.getStringExtra("uomValue")
        qntyValue= intent.getStringExtra("qntyValue")
        blantListItem= intent.getStringExtra("blantListItem")

        // This reads the selection saved on an earlier visit by the next button or by back.
        val employeelistitem = getSharedPreferences("BatchPlantEmployee", Context.MODE_PRIVATE).getString("employeeListItem", "")
        if (employeelistitem != null && employeelistitem.isNotEmpty()) {
            val gson = Gson()
            // A TypeToken is needed because Gson cannot recover the element type of a generic
            // ArrayList at runtime.
            selectedEmployee = gson.fromJson(employeelistitem, object : TypeToken<ArrayList<EmployeeModel>>() {

            }.type)
        }
        var employeeListView = findViewById<RecyclerView>(R.id.list)
        employeeListView.layoutManager = LinearLayoutManager(this)
        val searchView = findViewById<SearchView>(R.id.search)
        // Expands the search view so that the query field is visible at once, without a tap on the
        // search icon.
        searchView.onActionViewExpanded()
        findViewById<SearchView>(R.id.search).queryHint = "Search Employee Name"
        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false on submit lets the SearchView also carry out its default action.
            override fun onQueryTextSubmit(s: String): Boolean {
                if (::employeeAdapter.isInitialized) employeeAdapter.getFilter().filter(s)
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                if (::employeeAdapter.isInitialized) employeeAdapter.getFilter().filter(s)
                return true
            }
        })

        findViewById<TextView>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                    OnEmployeesSelected()


            }
        })

        // The list is fetched on every onCreate, so a recreated activity loads it and restores the
        // selection again.
        getEmployeeName()
        hideKeyboard(this)
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    private fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.currentFocus != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Shows a blocking spinner, posts the user credentials and inventory names held in
     * ApplicationSingleton, and handles the JSON reply on the main thread.
     */
    fun getEmployeeName() {
        progressdialog = ProgressDialog(this@EmployeeActivity)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        // The dialog cannot be dismissed by the user. It is closed only by the failure branch of
        // onNext, by onError or by onComplete.
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "employeenamelist")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(d: Disposable) {
                        // Adds the subscription to compositeDisposable so that it can be disposed
                        // together with the activity's other subscriptions.
                        compositeDisposable.add(d)
                    }

                    override fun onNext(user: JsonObject) {
                        // Only the exact string "false" counts as failure; any other isSaved value
                        // takes the success branch.
                        val isSaved = user.get("isSaved").getAsString()
                        val message = user.get("message").getAsString()
                        if (isSaved == "false") {
                            progressdialog!!.dismiss()

                            // On an authentication failure the user must press OK, which clears
                            // the stored id, refreshes the singleton's values and restarts at
                            // LoginActivity.
                            if (message == "authentication failed") {
                                val alertDialog = AlertDialog.Builder(this@EmployeeActivity)
                                alertDialog.setCancelable(false)
                                alertDialog.setTitle("Alert")
                                // Setting Dialog Message
                                alertDialog.setMessage("" + message)

                                alertDialog.setPositiveButton("Ok") { dialog, which ->
                                    dialog.dismiss()


                                    DataUtils.setPref(this@EmployeeActivity, "id", "")
                                    ApplicationSingleton.RefreshValues(this@EmployeeActivity)
                                    val intent = Intent(this@EmployeeActivity, LoginActivity::class.java)
                                    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                                    // FLAG_ACTIVITY_NEW_TASK, so both flags are set and the old
                                    // task is cleared.
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)

                                    // finishAffinity is available from API 16; on older versions
                                    // only this activity is finished.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity()
                                    } else {
                                        finish()
                                    }


                                }
                                alertDialog.create().show()
                            } else {
                                // Any other failure message is shown in a cancelable alert whose
                                // OK button does nothing except close it.
                                val alertDialog = AlertDialog.Builder(this@EmployeeActivity)
                                // Setting Dialog Message
                                alertDialog.setMessage("" + message).setCancelable(true)
                                val alert11 = alertDialog.create()
                                alert11.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, id -> }
                                alert11.setTitle("Failure")
                                alert11.show()
                            }
                        } else {
                            // On success the spinner is not dismissed here; onComplete closes it
                            // after this call returns.
                            val ch_list = user.getAsJsonArray("employeelist")
                            val gson = Gson()
                            tempList = gson.fromJson(ch_list, object : TypeToken<ArrayList<EmployeeModel>>() {

                            }.type)

                            allEmployeeList = ArrayList<EmployeeModel>()


                            // Each fetched employee is compared with every saved one by trimmed
                            // name. A match sets isSelected to true, adds the fetched object to
                            // selectedFromDialog and stops the inner loop. For example, fetched
                            // [A, B, C] against saved [B] leaves only B selected, and
                            // selectedFromDialog becomes [B].
                            if (selectedEmployee != null && selectedEmployee.isNotEmpty()) {
                                for (employeeModel in tempList) {
                                    for (selectedEmployeeModel in selectedEmployee) {
                                        if (employeeModel.employeename.trim().toString() == selectedEmployeeModel.employeename.trim().toString()) {
                                            employeeModel.isSelected = true
                                            selectedFromDialog.add(employeeModel)
                                            break
                                        } else {
                                            employeeModel.isSelected = false
                                        }
                                    }

                                    allEmployeeList.add(employeeModel)
                                }
                            } else {
                                // With no saved selection, the fetched entries go in unchanged and
                                // nothing is added to selectedFromDialog.
                                allEmployeeList.addAll(tempList)
                            }

                            // The adapter is only created after a successful response. The search
                            // listener filters nothing until the list has loaded.
                            employeeAdapter = EmployeeAdapter(this@EmployeeActivity,
                                    allEmployeeList, allEmployeeList, employeeAddedListener)
                            // The adapter is attached to the same RecyclerView that onCreate
                            // already gave a layout manager.
                            val rv = findViewById<RecyclerView>(R.id.list)
                            rv.adapter = employeeAdapter
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Only an errorDetail of "connectionError" is reported as a network
                        // problem; every other error shows "Server Error".
                        var anError = e as ANError
                        if (anError.errorDetail == "connectionError") {
                            progressdialog!!.dismiss()
                            Toast.makeText(this@EmployeeActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()

                        } else {
                            progressdialog!!.dismiss()
                            Toast.makeText(this@EmployeeActivity, "Server Error", Toast.LENGTH_SHORT).show()

                        }
                    }

                    override fun onComplete() {
                        // Closes the spinner after a successful onNext, because the success branch
                        // leaves it open.
                        progressdialog!!.dismiss()
                    }
                })
    }

    /**
     * Builds the name string, saves the selection, and picks the next screen based on whether any
     * employee is selected.
     */
    fun OnEmployeesSelected() {
        selEmployeeNames = ""
        if (selectedFromDialog.size != 0) {
            employeeNames = ""
            sample1.clear()
            sample1.addAll(selectedFromDialog)
            for (model in selectedFromDialog) {
                // A comma is appended after each name and the last one is removed below; for
                // example, [A, B] gives "A,B," and then "A,B".
                employeeNames = "$employeeNames${model.employeename},"
            }
            if (!employeeNames.isNullOrEmpty()) {
                selEmployeeNames = employeeNames.substring(0, employeeNames.length - 1)
            }

            val employeeshare = getSharedPreferences("BatchPlantEmployee", Context.MODE_PRIVATE).edit()

            // Saved under the key that onCreate reads, so coming back to this screen shows the
            // same employees as selected.
            employeeshare.putString("employeeListItem", "" + Gson().toJson(selectedFromDialog))
            employeeshare.apply()


            val intent = Intent(this@EmployeeActivity, TimeSheetActivity::class.java)
            intent.putExtra("batchingplantitem",""+batchingplantitem)
            intent.putExtra("batchingplantid",""+batchingplantid)
            intent.putExtra("projectItem",""+projectItem)
            intent.putExtra("projectId",""+projectId)
            intent.putExtra("plantItem",""+plantItem)
            intent.putExtra("plantId",""+plantId)
            intent.putExtra("uomValue",""+uomValue)
            intent.putExtra("qntyValue",""+qntyValue)
            intent.putExtra("blantListItem",""+blantListItem)
            // The selection also travels to TimeSheetActivity directly, as a JSON array string.
            intent.putExtra("employeeListItem",""+Gson().toJson(selectedFromDialog))
            startActivity(intent)

        }else{

            sample1.clear()
            selEmployeeNames = ""
            val employeeshare = getSharedPreferences("BatchPlantEmployee", Context.MODE_PRIVATE).edit()
            // An empty string is what onCreate treats as "no saved selection", so the next visit
            // starts with nothing selected.
            employeeshare.putString("employeeListItem", "")
            employeeshare.apply()

            val intent = Intent(this@EmployeeActivity, BatchingPlantMixFinalActivity::class.java)
            // The "From" extra tells the final screen that it was reached from this step.
            intent.putExtra("From","employee")
            intent.putExtra("batchingplantitem",""+batchingplantitem)
            intent.putExtra("batchingplantid",""+batchingplantid)
            intent.putExtra("projectItem",""+projectItem)
            intent.putExtra("projectId",""+projectId)
            intent.putExtra("plantItem",""+plantItem)
            intent.putExtra("plantId",""+plantId)
            intent.putExtra("uomValue",""+uomValue)
            intent.putExtra("qntyValue",""+qntyValue)
            intent.putExtra("blantListItem",""+blantListItem)
            startActivity(intent)
        }

    }

    /**
     * The adapter must update isSelected before calling this method. A deselection removes the
     * first list element that is equal to the model.
     */
    override fun onEmployeeAddedOrRemoved(employeeModel: EmployeeModel) {
        if (employeeModel.isSelected)
            selectedFromDialog.add(employeeModel)
        else
            selectedFromDialog.remove(employeeModel)
    }

    override fun onBackPressed() {

        // Back saves the current selection even when it is empty. In that case Gson writes "[]",
        // which onCreate parses into an empty list.
        val employeeshare = getSharedPreferences("BatchPlantEmployee", Context.MODE_PRIVATE).edit()
        employeeshare.putString("employeeListItem", "" + Gson().toJson(selectedFromDialog))
        employeeshare.apply()

        finish()
        super.onBackPressed()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so it saves the selection in the
            // same way as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
