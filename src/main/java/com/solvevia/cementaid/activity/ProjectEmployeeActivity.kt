/*
 * Shows a searchable list of employees fetched from the server, pre-checks the employees that were
 * chosen last time, and passes the chosen set on to the next screen. onCreate restores the earlier
 * selection, saved as JSON in the "ProjectEmployee" preferences, and connects the search box to
 * the adapter's filter. It then calls getEmployeeName, which posts the request and builds the
 * adapter when the request succeeds. The adapter reports each check or uncheck through
 * onEmployeeAddedOrRemoved, which keeps selectedFromDialog up to date. OnEmployeesSelected saves
 * that selection and opens ProjTimeSheetActivity, or opens ProjectWorkFinalActivity when nothing
 * is selected, passing the project extras along in both cases.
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

class ProjectEmployeeActivity : BaseActivity(), ProjEmployeeAdapter.EmployeeAddedListener{

    var selEmployeeNames = ""
    var employeeNames = ""

    /**
     * Selection restored from preferences in onCreate; it is used only to mark matching names once
     * the server list arrives.
     */
    internal var selectedEmployee = ArrayList<EmployeeModel>()
    /**
     * Holds a copy of selectedFromDialog taken when Next is pressed, and is cleared when nothing
     * is selected.
     */
    internal var sample1 = ArrayList<EmployeeModel>()
    /**
     * The live selection: it starts with the restored names that matched the server list and then
     * follows every adapter callback. This list is what gets saved and forwarded.
     */
    internal var selectedFromDialog = ArrayList<EmployeeModel>()
    /**
     * The list the adapter displays, rebuilt on each successful response.
     */
    internal var allEmployeeList = ArrayList<EmployeeModel>()
    internal var tempList = ArrayList<EmployeeModel>()
    lateinit var projEmployeeAdapter: ProjEmployeeAdapter
    /**
     * Set to this activity in onCreate and handed to the adapter, so the adapter's callbacks come
     * back to onEmployeeAddedOrRemoved.
     */
    lateinit var employeeAddedListener: ProjEmployeeAdapter.EmployeeAddedListener
    internal var progressdialog: ProgressDialog? = null
    var projectnames=""
    var projectid=""
    var inventoryList=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.batching_plant_employee)
        employeeAddedListener = this
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title ="Project Work"
        // These three extras are not used on this screen except to be forwarded unchanged to
        // whichever screen OnEmployeesSelected opens.
        projectnames=intent.getStringExtra("projectnames")
        projectid=intent.getStringExtra("projectid")
        inventoryList=intent.getStringExtra("inventorylist")
        val prefs = getSharedPreferences("ProjectEmployee", Context.MODE_PRIVATE)
        val restoredText = prefs.getString("employeeListItem", "")
        val type = object : TypeToken<ArrayList<EmployeeModel>>() {}.type
        // An empty stored string means no earlier selection was saved, so selectedEmployee stays
        // empty and no names are pre-checked.
        if (restoredText != null && restoredText != "" && restoredText.length!=0) {
            selectedEmployee = Gson().fromJson(restoredText, type)
        }
        val rv = findViewById<RecyclerView>(R.id.list)
        rv.layoutManager = LinearLayoutManager(this)
        findViewById<SearchView>(R.id.search).onActionViewExpanded()
        findViewById<SearchView>(R.id.search).queryHint = "Search Employee Name"
        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // The adapter is set only once the employee list has loaded.
                if (::projEmployeeAdapter.isInitialized) projEmployeeAdapter!!.filter.filter(s)
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                if (::projEmployeeAdapter.isInitialized) projEmployeeAdapter!!.filter.filter(s)
                return true
            }
        })

        findViewById<TextView>(R.id.next).setOnClickListener(View.OnClickListener {
            OnEmployeesSelected()
        })
        // The request runs asynchronously, so the adapter is not yet set when onCreate returns.
        getEmployeeName()
        hideKeyboard(this)
    }

    private fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.currentFocus != null) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Posts the user's credentials and inventory names, shows a blocking spinner, and on success
     * builds the adapter from the "employeelist" array. The spinner is dismissed in the failure
     * branch, in onError and in onComplete.
     */
    fun getEmployeeName() {

        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.setIndeterminate(true)
        progressdialog!!.setCanceledOnTouchOutside(false)
        // The dialog cannot be cancelled, so the user waits until a callback dismisses it.
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()

        val anRequest = Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "employeenamelist")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .build()
        anRequest.getObjectObservable(JsonObject::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<JsonObject> {

            override fun onSubscribe(d: Disposable) {

                compositeDisposable.add(d)
            }

            override fun onNext(user: JsonObject) {
                // An "isSaved" value of "false" marks a failed request. The message then decides
                // whether the session is sent back to login or only a failure alert is shown.
                if (user.get("isSaved").asString == "false") {
                    progressdialog!!.dismiss()
                    val errerminute = user.get("message").asString
                    if (errerminute == "authentication failed") {
                        val builder = AlertDialog.Builder(this@ProjectEmployeeActivity)
                        builder.setCancelable(false).setTitle("Alert").setMessage("$errerminute")
                                .setPositiveButton("Ok") { dialog, which ->
                                    dialog.dismiss()

                                    // Clears the stored "id" and refreshes the singleton values
                                    // before login. CLEAR_TASK together with NEW_TASK starts login
                                    // as the root of a fresh task.
                                    DataUtils.setPref(this@ProjectEmployeeActivity, "id", "")
                                    ApplicationSingleton.RefreshValues(this@ProjectEmployeeActivity)
                                    val intent = Intent(this@ProjectEmployeeActivity, LoginActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    // finishAffinity also closes the activities below this one
                                    // that share its affinity. Before that API level, only this
                                    // activity is finished.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity()
                                    } else {
                                        finish()
                                    }
                                }
                        val dialog = builder.create()
                        dialog.show()

                    } else {
                        val builder = AlertDialog.Builder(this@ProjectEmployeeActivity)
                        builder.setMessage("" + errerminute).setCancelable(true)
                        val alert = builder.create()
                        // The OK handler is empty; pressing the button simply closes the alert.
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, id ->
                        }
                        alert.setTitle("Failure")
                        alert.show()
                    }
                } else {
                    val alphaYarn = user.getAsJsonArray("employeelist")
                    val type = object : TypeToken<ArrayList<EmployeeModel>>() {}.type
                    tempList = Gson().fromJson(alphaYarn, type)
                    allEmployeeList = ArrayList()
                    // Names are compared after trimming, and a match sets the flag and breaks out
                    // of the loop. Example: server list A, B, C with restored list B. A and C fail
                    // the comparison, so they end with isSelected false. B matches, gets
                    // isSelected true and is added to selectedFromDialog. All three are added to
                    // allEmployeeList.
                    if (!selectedEmployee.isEmpty()) {
                        // Mark employees that were selected last time
                        for (model in tempList) {
                            for (selModel in selectedEmployee) {
                                if (model.employeename!!.trim().toString() == selModel.employeename!!.trim().toString()) {
                                    model.isSelected = true
                                    selectedFromDialog.add(model)
                                    break
                                }
                                model.isSelected = false
                            }
                            allEmployeeList.add(model)
                        }
                    } else {
                        // With no restored selection, isSelected keeps whatever value was parsed
                        // from the response.
                        allEmployeeList.addAll(tempList)
                    }
                    // The same list is passed as both the master list and the selected list.
                    projEmployeeAdapter= ProjEmployeeAdapter(
                            this@ProjectEmployeeActivity ,         //Context
                            allEmployeeList ,    //All Master List
                            allEmployeeList ,    //Selected List
                            employeeAddedListener //onListFilterItemListener
                    )
                    val rv = findViewById<RecyclerView>(R.id.list)

                    rv.adapter = projEmployeeAdapter!!
                }
            }

            override fun onError(e: Throwable) {
                // The cast assumes every error is an ANError. A "connectionError" detail produces
                // the network toast, and every other error produces the server-error toast.
                if ((e as ANError).errorDetail == "connectionError") {
                    progressdialog!!.dismiss()
                    Toast.makeText(this@ProjectEmployeeActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()
                } else {
                    progressdialog!!.dismiss()
                    Toast.makeText(this@ProjectEmployeeActivity, "Server Error", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onComplete() {
                // Runs after a successful onNext, including the failure-message branch, which has
                // already dismissed the dialog.
                progressdialog!!.dismiss()
            }
        })
    }
    /**
     * Bound to the Next button. Only this method writes the selection back to preferences.
     */
    fun OnEmployeesSelected() {
        var intent: Intent
        selEmployeeNames = ""
        if (selectedFromDialog.size != 0) {
            employeeNames = ""
            sample1.clear()
            sample1.addAll(selectedFromDialog)
            for (model in selectedFromDialog) {
                // The names are joined with a trailing comma, which the substring then drops. For
                // A and B this gives "A,B," and then "A,B".
                employeeNames = employeeNames + model.employeename + ","
            }
            if (employeeNames.length != 0) {
                selEmployeeNames = employeeNames.substring(0, employeeNames.length - 1)
            }
            val prefs = getSharedPreferences("ProjectEmployee", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // Saving the selection here lets the next onCreate pre-check the same names. The same
            // JSON is also passed as an extra.
            val strObj = Gson().toJson(selectedFromDialog)
            editor.putString("employeeListItem", "" + strObj)
            editor.apply()
            intent = Intent(this, ProjTimeSheetActivity::class.java)
            intent.putExtra("projectnames",""+projectnames)
            intent.putExtra("projectid",""+projectid)
            intent.putExtra("inventorylist",""+inventoryList)
            intent.putExtra("employeeListItem", "" + Gson().toJson(selectedFromDialog))
            startActivity(intent)

        } else {
            // When nothing is selected, the saved preference is not touched, so the previous
            // selection is still restored next time.
            sample1.clear()
            selEmployeeNames = ""
            intent = Intent(this, ProjectWorkFinalActivity::class.java)
            intent.putExtra("From","employee")
            intent.putExtra("projectnames",""+projectnames)
            intent.putExtra("projectid",""+projectid)
            intent.putExtra("inventorylist",""+inventoryList)
            startActivity(intent)
        }
    }
    /**
     * Called by the adapter after it flips isSelected. Adding does not check for duplicates, and
     * removing drops the first element equal to the given model.
     */
    override fun onEmployeeAddedOrRemoved(employeeModel: EmployeeModel) {
        if (employeeModel.isSelected) {
            selectedFromDialog.add(employeeModel)
        } else {

            selectedFromDialog.remove(employeeModel)
        }
    }

    /**
     * Closes this screen whether the back action comes from the system button or from the toolbar.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's up arrow is handled here; every other item goes to the superclass.
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
