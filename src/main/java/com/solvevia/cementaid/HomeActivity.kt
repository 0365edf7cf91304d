/*
 * Runs the main screen after login. It holds a navigation drawer whose entries are shown according
 * to the menu list saved under "loginmenu", and it switches one window between a home image, an
 * inline stock transfer form and fragments placed in content_frame. The form's choices live in the
 * selected* fields. Submitting the form saves them to the "StockItemsFirst" preferences and passes
 * them on to StockItemActivity, and stackTransfer() reads them back into the fields and views.
 * Each server call posts form fields through Rx2AndroidNetworking on the io scheduler and hands
 * the JsonObject result, on the main thread, to an observer built with this activity.
 */
package com.solvevia.cementaid

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.activity.StockItemActivity
import com.solvevia.cementaid.fragment.BatchingPlantEmployeeFragment
import com.solvevia.cementaid.fragment.BatchingPlantFragment
import com.solvevia.cementaid.fragment.NotificationFragment
import com.solvevia.cementaid.fragment.ProjectWorkFragment
import com.solvevia.cementaid.fragment.SuperWellPrimerFragment
import com.solvevia.cementaid.model.Elist
import com.solvevia.cementaid.model.LoginMenuModel
import com.solvevia.cementaid.model.Notifylist
import com.vcs.iocl.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    StockItemListDialogFragment.Listener,
    BatchingPlantFragment.BatchingListener,
    SuperWellPrimerFragment.OnFragmentInteractionListener, BatchingPlantEmployeeFragment.BatchingEmployeeListener,
    NotificationFragment.OnFragmentNotificationListener,
    ProjectWorkFragment.ProjectWorkListener
{

    // Spinner shown by getLocationName, sendFCMToken and logoutToServer; each of those calls
    // replaces this reference with a new dialog.
    internal var progressdialog: ProgressDialog? = null
    // Separate spinner for getCountFromServer, so the count request started in onCreate does not
    // replace the reference used by the other requests.
    internal var progressdialog1: ProgressDialog? = null
    // Assigned in onCreate from the drawer header before any use.
    internal lateinit var nav_user: TextView
    // Last fragment created by displayView. It is not set back to null when the screen switches to
    // home or logout, so the commit at the end of displayView runs whenever any fragment has been
    // made before.
    var fragment: Fragment? = null
    var selectedFromLocation: String = ""
    var selectedFromLocationId: String = ""
    // Positions are kept as strings so they can be written to and read from preferences like the
    // other form values. The value is the adapter position of the clicked row, not the index into
    // locationName.
    var selectedFromLocationPos: String = ""
    var selectedToLocation: String = ""
    var selectedToLocationId: String = ""
    var selectedToLocationPos: String = ""
    var selectedToNotify: String = ""
    var selectedToNotifyPos: String = ""
    var selectedToNotifyName: String = ""
    var selectedVehicleNo: String = ""
    // Date text shown in the date box; stackTransfer copies it back into that box.
    var selecteddateValue: String = ""
    // Saved and passed to StockItemActivity next to selecteddateValue.
    var selecteddateDBValue: String = ""
    // Starts at "0" and is reset to "0" both by the home reset in displayView and by the default
    // in stackTransfer.
    var daycount: String = "0"
    var dateValue: String = ""
    var c1 = Calendar.getInstance()

    // Location list indexed by the Int tag of each row's lbl_name view in the location click
    // listeners. stackTransfer only puts saved location text back while this list is not empty.
    var locationName: ArrayList<Elist> = ArrayList()
    var notifyName: ArrayList<Notifylist> = ArrayList()
    var isFromLocation: Boolean = false
    var isToLocation: Boolean = false
    // Screen requested by the launching intent, read in onCreate to pick the first view.
    var isFrom: String = ""
    var count: String = ""
    val TAG = "CEMENTAID"

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        val intent = intent
        isFrom = intent.getStringExtra("isFrom")
        // Forces onCreateOptionsMenu to run again so the notification badge reflects
        // ApplicationSingleton.notiCount.
        invalidateOptionsMenu()

        val actionBar = supportActionBar
        actionBar!!.title = "Cementaid"
        homeImage.visibility = View.VISIBLE
        stackTransfer.visibility = View.GONE
        fabStock.visibility = View.GONE
        constraintLayout.visibility = View.GONE
        content_frame.visibility = View.GONE
        val userDetails = DataUtils.getPref(this, "loginmenu")
        // The dialog does not block, so onCreate carries on and still starts the count request and
        // the rest of the setup under the alert.
        if(ApplicationSingleton.token == "")
        {
            NoTokenLogOutDialog()
        }
        getCountFromServer()
        nav_user = nav_view.getHeaderView(0).findViewById(R.id.username)
        nav_user.text = "Logged in user - "+ApplicationSingleton.userid
        val turnsType = object : TypeToken<ArrayList<LoginMenuModel>>() {

        }.type
        // Parses the saved JSON into LoginMenuModel entries; the drawer items below are shown
        // according to their menunames.
        val menuitems = Gson().fromJson<ArrayList<LoginMenuModel>>(userDetails, turnsType)
        nav_view.setNavigationItemSelectedListener(this)

        //Reset the drawer items, then show only the menus allowed for this login
        nav_view.menu.findItem(R.id.home).isChecked = false
        nav_view.menu.findItem(R.id.batching).isChecked = false
        nav_view.menu.findItem(R.id.projWork).isChecked = false
        nav_view.menu.findItem(R.id.notification).isChecked = false
        nav_view.menu.findItem(R.id.home).isVisible = false
        nav_view.menu.findItem(R.id.batching).isVisible = false
        nav_view.menu.findItem(R.id.projWork).isVisible = false
        nav_view.menu.findItem(R.id.notification).isVisible = false

        // Matching is exact and case sensitive. Unknown names are ignored, and a name listed twice
        // only sets the same item visible again.
        for (i in 0 until menuitems.size) {
            if (menuitems[i].menunames == "StockTransfer") {
                nav_view.menu.findItem(R.id.home).isVisible = true
            } else if (menuitems[i].menunames == "BatchingPlantMix") {
                nav_view.menu.findItem(R.id.batching).isVisible = true
            } else if (menuitems[i].menunames == "ProjectWork") {
                nav_view.menu.findItem(R.id.projWork).isVisible = true
            } else if (menuitems[i].menunames == "Notification") {
                nav_view.menu.findItem(R.id.notification).isVisible = true
            }
        }

        //Open the screen requested by the caller
        if (isFrom == "Home") {
            displayView(R.id.home)
        }
        else if (isFrom == "BatchPlant") {
            displayView(R.id.batching)
        }
        else if (isFrom == "Project") {
            displayView(R.id.projWork)
        }
        else if (isFrom == "Notification") {
            displayView(R.id.notification)
        }
        else if (isFrom == "NotificationView")
        {
            displayView(R.id.home)
        }

        //Fetch the current FCM token
        var instance = FirebaseInstanceId.getInstance()
        // Runs when the instance ID task finishes. A failed task is dropped without retry, and the
        // token is only stored and sent when it differs from ApplicationSingleton.FCMToken.
        instance.instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }
            // Get new Instance ID token
            val result = task.result
            val token = result?.token

            if (ApplicationSingleton.FCMToken != token) {
                // Store the token...
                DataUtils.setPref(this, "FCMToken", token)
                ApplicationSingleton.RefreshValues(this)
                sendFCMToken(token) //Send the new token to the server
            }
        })

        //Restore the saved stock transfer values
        stackTransfer()

        //Stock Item
        fabStockItem.setOnClickListener { StockItemListDialogFragment.newInstance(30).show(supportFragmentManager, "Stock Item Sheet") }

        //NonStock Item
        fabNonStockItem.setOnClickListener { StockItemListDialogFragment.newInstance(20).show(supportFragmentManager, "Non-Stock Item Sheet") }

        //Fetch the SelectedFrom Location Name and Id
        fromLacation.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
            fromLacation.setText(this.locationName[view.findViewById<TextView>(R.id.lbl_name).tag as Int].locationname)
            this.selectedFromLocationId = this.locationName[view.findViewById<TextView>(R.id.lbl_name).tag as Int].code
            this.selectedFromLocation = this.locationName[view.findViewById<TextView>(R.id.lbl_name).tag as Int].locationname
            this.selectedFromLocationPos = position.toString()
        }

        //Fetch the SelectedTo Location Name and Id
        toLocation.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
            toLocation.setText(this.locationName[view.findViewById<TextView>(R.id.lbl_name).tag as Int].locationname)
            this.selectedToLocationId = this.locationName[view.findViewById<TextView>(R.id.lbl_name).tag as Int].code
            this.selectedToLocation = this.locationName[view.findViewById<TextView>(R.id.lbl_name).tag as Int].locationname
            this.selectedToLocationPos = position.toString()
        }

        // Submits the form. The checks run in a fixed order (from, to, date, notify, vehicle), and
        // the first empty one shows a toast and stops; nothing is saved or started.
        fabStock.setOnClickListener {

            val vehicle_number_valid: String = ""+toVehicle.text.toString().trim()

            var i = 0
            val l = vehicle_number_valid.length
            while (i < l)
            {
                val vc = vehicle_number_valid[i]

                Character.isDigit(vc)
                i++
            }
            //validation
            if(fromLacation.text.toString().trim() == "" || fromLacation.text.toString().trim() == " ")
            {
                Toast.makeText(applicationContext, "Please Enter From Location...", Toast.LENGTH_SHORT).show()
            }
            else if(toLocation.text.toString().trim() == "" || toLocation.text.toString().trim() == " ")
            {
                Toast.makeText(applicationContext, "Please fill To Location...", Toast.LENGTH_SHORT).show()
            }
            else if(date.text.toString().trim() == "" || date.text.toString().trim() == " ")
            {
                Toast.makeText(applicationContext, "Please select the date...", Toast.LENGTH_SHORT).show()
            }
            else if(selectedToNotify == "" || selectedToNotify == "0")
            {
                Toast.makeText(applicationContext, "Please Select To Notify...", Toast.LENGTH_SHORT).show()
            }
            else if(toVehicle.text.toString().trim() == "" || toVehicle.text.toString() == " ")
            {
                Toast.makeText(applicationContext, "Please fill vehicle number...", Toast.LENGTH_SHORT).show()
            }
            else
            {
                // Saved before StockItemActivity starts so stackTransfer can refill the form when
                // this screen is shown again. The position fields and daycount are kept only here,
                // not in the intent extras.
                val editor = getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE).edit()
                editor.putString("selectedFromLocation", "" + this.selectedFromLocation)
                editor.putString("selectedFromLocationId", "" + this.selectedFromLocationId)
                editor.putString("selectedFromLocationPos", "" + this.selectedFromLocationPos)
                editor.putString("selectedToLocation", "" + this.selectedToLocation)
                editor.putString("selectedToLocationId", "" + this.selectedToLocationId)
                editor.putString("selectedToLocationPos", "" + this.selectedToLocationPos)
                editor.putString("selectedToNotify", "" + this.selectedToNotify)
                editor.putString("selectedToNotifyPos", "" + this.selectedToNotifyPos)
                editor.putString("selectedToNotifyName", "" + this.selectedToNotifyName)
                // The vehicle number is read from the text box at submit time, not from
                // selectedVehicleNo.
                editor.putString("selectedVehicleNo", "" + this.toVehicle.text)
                editor.putString("selecteddateValue", "" + this.selecteddateValue)
                editor.putString("selecteddateDBValue", "" + this.selecteddateDBValue)
                editor.putString("daycount", "" + this.daycount)
                editor.apply()

                val itemStockIntent = Intent(this, StockItemActivity::class.java)
                // The "" + prefix turns each value, including the box's Editable text, into a
                // String extra.
                itemStockIntent.putExtra("selectedFromLocation", "" + this.selectedFromLocation)
                itemStockIntent.putExtra("selectedFromLocationId", "" + this.selectedFromLocationId)
                itemStockIntent.putExtra("selectedToLocation", "" + this.selectedToLocation)
                itemStockIntent.putExtra("selectedToLocationId", "" + this.selectedToLocationId)
                itemStockIntent.putExtra("selectedToNotify", "" + this.selectedToNotify)
                itemStockIntent.putExtra("selectedToNotifyName", "" + this.selectedToNotifyName)
                itemStockIntent.putExtra("selectedVehicleNo", "" + this.toVehicle.text)
                itemStockIntent.putExtra("selecteddateValue", "" + this.selecteddateValue)
                itemStockIntent.putExtra("selecteddateDBValue", "" + this.selecteddateDBValue)
                startActivity(itemStockIntent)
            }
        }

        //Datepicker
        date.setOnClickListener(OnCreateDateClickListener(this@HomeActivity))

    }


    //Binding the values if its retuned back to Home Screen from other activity
    fun stackTransfer() {
        // Reads each saved form value back into its field. Ids and notify default to "0" and
        // daycount to "0" when the key is missing; after the home reset the keys exist with "", so
        // the fields read "" instead.
        val pref = getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE)
        selectedFromLocation = pref.getString("selectedFromLocation", "").toString()
        selectedFromLocationId = pref.getString("selectedFromLocationId", "0").toString()
        selectedFromLocationPos = pref.getString("selectedFromLocationPos", "").toString()
        selectedToLocation = pref.getString("selectedToLocation", "").toString()
        selectedToLocationId = pref.getString("selectedToLocationId", "0").toString()
        selectedToLocationPos = pref.getString("selectedToLocationPos", "").toString()
        selectedToNotify = pref.getString("selectedToNotify", "0").toString()
        selectedToNotifyPos = pref.getString("selectedToNotifyPos", "").toString()
        selectedToNotifyName = pref.getString("selectedToNotifyName", "").toString()
        selectedVehicleNo = pref.getString("selectedVehicleNo", "").toString()
        selecteddateValue = pref.getString("selecteddateValue", "").toString()
        selecteddateDBValue = pref.getString("selecteddateDBValue", "").toString()
        daycount = pref.getString("daycount", "0").toString()
        date.setText(selecteddateValue)
        toVehicle.setText("" + selectedVehicleNo)
        // Saved location text is shown only when locationName already holds entries; otherwise the
        // box is cleared even though the id and name fields keep the saved values.
        if ((selectedFromLocation != "") && (!locationName.isEmpty())) {
            fromLacation.setText(selectedFromLocation)
        }
        else
        {
            fromLacation.setText("")
        }
        if ((selectedToLocation != "") && (!locationName.isEmpty())) {
            toLocation.setText(selectedToLocation)
        }
        else
        {
            toLocation.setText("")
        }
    }

    //Return to the home image, or leave when it is already shown
    @SuppressLint("RestrictedApi")
    override fun onBackPressed() {
        // A press that closes the drawer does only that.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            // A press that only closes the drawer stops here and changes nothing else.
            drawer_layout.closeDrawer(GravityCompat.START)
            return
        }
        // When the home image is already visible, the default back handling runs.
        if (homeImage.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            // Any other screen goes back to the home image with no drawer item checked. A fragment
            // in content_frame is hidden but not removed.
            nav_view.menu.findItem(R.id.home).isChecked = false
            nav_view.menu.findItem(R.id.batching).isChecked = false
            nav_view.menu.findItem(R.id.projWork).isChecked = false
            nav_view.menu.findItem(R.id.notification).isChecked = false
            homeImage.visibility = View.VISIBLE
            supportActionBar!!.title = "Cementaid"
            stackTransfer.visibility = View.GONE
            fabStock.visibility = View.GONE
            constraintLayout.visibility = View.GONE
            content_frame.visibility = View.GONE
        }
    }

    //Logout Dialog
    fun LogOutDialog()
    {
        // The dialog cannot be cancelled by tapping outside or pressing back, so one of the two
        // buttons must be chosen. Only "Yes" contacts the server.
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setCancelable(false)
            .setTitle("Logout")
            .setMessage("Are You sure, you want to logout?")
            .setPositiveButton("Yes") { di, i ->
                di!!.dismiss()
                logoutToServer()
            }
            .setNegativeButton("No", LogOutDismissListener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    //Forced logout when no session token is stored
    fun NoTokenLogOutDialog()
    {
        // The dialog cannot be cancelled and has only an "Ok" button, so the user has to leave the
        // session.
        val alertDlg = AlertDialog.Builder(this)
        alertDlg.setCancelable(false)
                .setTitle("Alert")
                .setMessage("Please logout the app for security reason...")
                .setPositiveButton("Ok") { di, i ->
                    di!!.dismiss()
                    // Clears the stored "id" preference and reloads ApplicationSingleton before
                    // the login screen opens.
                    DataUtils.setPref(this, "id", "")
                    ApplicationSingleton.RefreshValues(this@HomeActivity)
                    val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                    // CLEAR_TASK only takes effect together with NEW_TASK, which is why both flags
                    // are set. The login screen then starts in a fresh task with no back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // finishAffinity closes this activity and any below it in the same task on API
                    // 16 and above; older versions only finish this one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity()
                    else
                        finish()
                }
        val alertDialog = alertDlg.create()
        alertDialog.show()
    }

    //Location Name Service
    fun getLocationName() {
        // The spinner blocks touches and back until LocationNameObserver handles the reply.
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        val apiURL = ApplicationSingleton.API_URL_NEW + "getlocation"
        // Sends the session fields as form parameters, runs the request on Schedulers.io and gives
        // the JsonObject to LocationNameObserver on the main thread.
        Rx2AndroidNetworking.post(apiURL)
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LocationNameObserver(this@HomeActivity))
    }

    //FCM Token to Service
    fun sendFCMToken(token: String?) {
        // Called from the FCM listener in onCreate when the token changes; it replaces
        // progressdialog with a new spinner.
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        val apiURL = ApplicationSingleton.API_URL_NEW + "fcmdevicetoken"
        Rx2AndroidNetworking.post(apiURL)
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("token", ApplicationSingleton.token)
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .addBodyParameter("devicetoken", ApplicationSingleton.FCMToken)
            .addBodyParameter("companyid", "cementuat")
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SendFCMTokenObserver(this@HomeActivity))
    }

    //Logout Service
    fun logoutToServer()
    {
        // Started only from the "Yes" button of LogOutDialog.
        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        val apiURL = ApplicationSingleton.API_URL_NEW + "logout"
        Rx2AndroidNetworking.post(apiURL)
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .addBodyParameter("companyid", "cementuat")
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LogoutToServerObserver(this@HomeActivity))
    }

    // Requests the notification count for the badge shown by onCreateOptionsMenu, using
    // progressdialog1 for its spinner.
    fun getCountFromServer() {
        progressdialog1 = ProgressDialog(this)
        progressdialog1!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog1!!.setMessage("Please wait..")
        progressdialog1!!.isIndeterminate = true
        progressdialog1!!.setCanceledOnTouchOutside(false)
        progressdialog1!!.setCancelable(false)
        progressdialog1!!.show()
        val apiURL = ApplicationSingleton.API_URL_NEW + "notificationcount"
        // Unlike the location, FCM and logout requests, this body carries no token field.
        Rx2AndroidNetworking.post(apiURL)
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .addBodyParameter("companyid", "cementuat")
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CountFromServerObserver(this@HomeActivity))
    }

    //Show the count of Notification
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        // The badge is a view inside the action_settings item's custom action view.
        val alertMenuItem = menu.findItem(R.id.action_settings)
        val rootView = alertMenuItem.actionView
        val tvCount = rootView.findViewById<TextView>(R.id.alert_badge)
        // The badge shows only a count other than "" and "0". For example, "5" makes it visible
        // with the text "5", while "0" hides it.
        if (ApplicationSingleton.notiCount != "" && ApplicationSingleton.notiCount != "0") {
            tvCount.visibility = View.VISIBLE
            tvCount.text = "" + ApplicationSingleton.notiCount
        } else{
            tvCount.visibility = View.GONE
        }
        // A custom action view takes the touch itself, so its click is passed on to
        // onOptionsItemSelected by hand.
        rootView.setOnClickListener { v ->
            onOptionsItemSelected(alertMenuItem)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_settings) {
            // Resets the stored count to "0" and rebuilds the menu, so once
            // ApplicationSingleton.notiCount reads "0" the badge is hidden. Then the notification
            // list opens.
            DataUtils.setPref(this, "notiCount", "0")
            ApplicationSingleton.RefreshValues(this@HomeActivity)
            invalidateOptionsMenu()
            displayView(R.id.notification)
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    // Set the View based on the Navigation Drawer
    @SuppressLint("RestrictedApi")
    fun displayView(itemID: Int) {
        // The item is marked checked before the branch runs, including for logout.
        nav_view.menu.findItem(itemID).isChecked = true
        when (itemID) {
            // Each fragment branch hides the stock form and home image, shows content_frame and
            // creates a new fragment instance that is committed below.
            R.id.batching -> {
                supportActionBar!!.title = "Batching Plant Mix"
                stackTransfer.visibility = View.GONE
                fabStock.visibility = View.GONE
                constraintLayout.visibility = View.GONE
                content_frame.visibility = View.VISIBLE
                fragment = BatchingPlantFragment()
                homeImage.visibility = View.GONE
            }
            R.id.home -> {
                // Opening Stock Transfer from the drawer starts a blank form. It clears the saved
                // form values and both saved item lists, then calls stackTransfer so the fields
                // and views pick up the empty values. selecteddateDBValue is not among the cleared
                // keys.
                val stockDetails = getSharedPreferences("StockItemsFirst", Context.MODE_PRIVATE).edit()
                stockDetails.putString("selectedFromLocation", "")
                stockDetails.putString("selectedFromLocationId", "")
                stockDetails.putString("selectedFromLocationPos", "")
                stockDetails.putString("selectedToLocation", "")
                stockDetails.putString("selectedToLocationId", "")
                stockDetails.putString("selectedToLocationPos", "")
                stockDetails.putString("selectedToNotify", "")
                stockDetails.putString("selectedToNotifyPos", "")
                stockDetails.putString("selectedToNotifyName", "")
                stockDetails.putString("selectedVehicleNo", "")
                stockDetails.putString("selecteddateValue", "")
                stockDetails.putString("daycount", "0")
                stockDetails.apply()
                val stockItem = getSharedPreferences("StockListItems", Context.MODE_PRIVATE).edit()
                stockItem.putString("selectedstockList", "")
                stockItem.apply()
                val nonStockItem = getSharedPreferences("NonStockListItems", Context.MODE_PRIVATE).edit()
                nonStockItem.putString("selectednonstockList", "")
                nonStockItem.apply()
                supportActionBar!!.title = "Stock Transfer"
                stackTransfer.visibility = View.VISIBLE
                fabStock.visibility = View.VISIBLE
                constraintLayout.visibility = View.VISIBLE
                content_frame.visibility = View.GONE
                homeImage.visibility = View.GONE
                stackTransfer()
                // Loads the location list that the from and to click listeners index into.
                getLocationName()
            }
            R.id.projWork -> {
                supportActionBar!!.title = "Project Work"
                stackTransfer.visibility = View.GONE
                fabStock.visibility = View.GONE
                constraintLayout.visibility = View.GONE
                content_frame.visibility = View.VISIBLE
                fragment = ProjectWorkFragment()
                homeImage.visibility = View.GONE
            }
            R.id.notification -> {
                supportActionBar!!.title = "Notifications"
                stackTransfer.visibility = View.GONE
                fabStock.visibility = View.GONE
                constraintLayout.visibility = View.GONE
                content_frame.visibility = View.VISIBLE
                fragment = NotificationFragment()
                homeImage.visibility = View.GONE
            }
            // Logout only shows the confirmation dialog and does not change the visible screen.
            R.id.logout -> LogOutDialog()
        }

        // Replaces whatever is in content_frame with the current fragment. The transaction is
        // committed right away with commit(), not commitNow().
        if (fragment != null) {
            val fragmentManager = supportFragmentManager
            val ft = fragmentManager.beginTransaction()
            ft.replace(R.id.content_frame, fragment!!)
            ft.commit()
        }
    }

    //Navigation View ItemClickListener
    @SuppressLint("RestrictedApi")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every drawer item goes through displayView, and the drawer closes afterwards; returning
        // true keeps the item shown as selected.
        val id = item.itemId

        displayView(id)
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    // These callbacks exist to satisfy the fragment listener interfaces this activity implements.
    // Each one ignores its argument, so calls from the fragments through them change nothing here.
    override fun BatchInteraction(uri: Uri)
    {
    }

    override fun onFragmentInteraction(uri: Uri) {
    }

    override fun onFragmentNotification(uri: Uri)
    {
    }

    override fun BatchEmployeeInteraction(uri: Uri) {
    }



    // Clicks reported by the stock item sheet are also ignored by this activity.
    override fun onStockItemClicked(position: Int) {
    }

    override fun projWorkInteraction(uri: Uri) {
    }



}
