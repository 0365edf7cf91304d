package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.NofifiBatchPlantEmp
import com.solvevia.cementaid.model.NotificationBatchPlant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

/**
 * Handles the reply to a batch plant request. Every terminal path dismisses edit.progressdialog,
 * so it must be set before subscribing or the `!!` throws.
 */
class BatchPlantObserver(private val edit: NotificationViewEdit) :
    Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {
        // Added to the activity's composite so this request is disposed along with the activity's
        // other subscriptions.
        edit.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        // The reply must carry isSaved and message as JSON strings; a missing key throws here
        // before any branch runs.
        val isSaved = user["isSaved"].asString
        val msg = user["message"].asString
        // Only the exact string "false" takes the failure path; any other value is treated as
        // success.
        if (isSaved == "false") {
            edit. progressdialog!!.dismiss()
            // This exact message means the session is no longer valid, so the user is logged out
            // instead of just being told.
            if (msg == "authentication failed") {
                val builder = AlertDialog.Builder(edit)
                // Not cancellable, so back or an outside tap cannot skip the logout done in the Ok
                // handler.
                builder.setCancelable(false).setTitle("Alert").setMessage("" + msg)
                    .setPositiveButton(
                        "Ok"
                    ) { di, i ->
                        di.dismiss()
                        // The id is cleared before RefreshValues so that call sees the cleared
                        // value.
                        DataUtils.setPref(edit, "id", "")
                        ApplicationSingleton.RefreshValues(edit)
                        val k = Intent(
                            edit,
                            LoginActivity::class.java
                        )
                        k.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        edit.startActivity(k)
                        // finishAffinity needs API 16; below that only this activity is finished.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) edit.finishAffinity() else edit.finish()
                    }
                val alertdialog = builder.create()
                alertdialog.show()
            } else {
                val alertdialog = AlertDialog.Builder(
                    edit
                )
                alertdialog.setMessage("" + msg).setCancelable(true)
                val alertDialog = alertdialog.create()
                // The listener is empty because the dialog dismisses itself when a button is
                // pressed.
                alertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK"
                ) { dialog, id -> }
                alertDialog.setTitle("Failure")
                alertDialog.show()
            }
        } else {
            // The success reply must hold these keys exactly as spelled; keys are case-sensitive.
            val batchingplantname= user["BatchingPlant"].asString
            val projectName= user["ProjectName"].asString
            val batchingplantItem=user["BatchingPlantItem"].asString
            val quantity= user["Quantity"].asString
            val uom= user["UOM"].asString
            val batchlist=user.getAsJsonArray("batchinglist")
            val empbatchlist=user.getAsJsonArray("empbatchinglist")
            val batchingname = edit.findViewById<View>(R.id.batchPlantName) as TextView
            batchingname.text = Html.fromHtml("<font color=#000000> Batch Plant Name : </font>\n " +batchingplantname+" ")

            val projname = edit.findViewById<View>(R.id.projName) as TextView
            projname.text = Html.fromHtml("<font color=#000000> Project Name : </font>\n " +projectName+" ")

            val plantName = edit.findViewById<View>(R.id.plantName) as TextView
            plantName.text = Html.fromHtml("<font color=#000000> Plant Item : </font>\n " +batchingplantItem+" ")

            val qty = edit.findViewById<View>(R.id.quantity) as TextView
            qty.text = Html.fromHtml("<font color=#000000> Quantity : </font>\n " +quantity+" ")

            val uom1 = edit.findViewById<View>(R.id.uom) as TextView
            uom1.text = Html.fromHtml("<font color=#000000> UOM : </font>\n " +uom+" ")

            // The anonymous TypeToken subclass keeps the element type at runtime; without it Gson
            // would not know to build NotificationBatchPlant items.
            val mCrimeListType: Type = object : TypeToken<ArrayList<NotificationBatchPlant>>() {}.type
            // Stored on the activity before the adapter is built, because the adapter is given
            // edit.blantList.
            edit.blantList = Gson().fromJson(batchlist, mCrimeListType) as java.util.ArrayList<NotificationBatchPlant>

            val mCrimeListType1: Type = object : TypeToken<ArrayList<NofifiBatchPlantEmp>>() {}.type
            edit.blantempList = Gson().fromJson(empbatchlist, mCrimeListType1) as java.util.ArrayList<NofifiBatchPlantEmp>

            val recyclerView = edit.findViewById<View>(R.id.batchlist) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(edit)
            recyclerView.adapter=edit.SuperwellPrimerItemAdapter(edit. blantList)


            // An empty employee list hides the whole card, so no empty section is shown.
            if(edit. blantempList.isEmpty()){
                edit.findViewById<CardView>(R.id.employeeListLay).visibility=View.GONE
            }else{
                edit.findViewById<CardView>(R.id.employeeListLay).visibility=View.VISIBLE
                val recyclerView1 = edit.findViewById<View>(R.id.employeelist) as RecyclerView
                recyclerView1.layoutManager = LinearLayoutManager(edit)
                recyclerView1.adapter=edit.EmployeeItemAdapter(edit.blantempList)
            }

        }
    }

    override fun onError(e: Throwable) {
        // Both branches dismiss the progress dialog; only the toast text depends on errorDetail.
        val Error = (e as ANError).errorDetail
        if (Error == "connectionError") {
            edit.  progressdialog!!.dismiss()
            Toast.makeText(edit, "Network Connection Error", Toast.LENGTH_SHORT)
                .show( )
        } else {
            edit. progressdialog!!.dismiss()
            Toast.makeText(edit, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onComplete() {
        // On success this is where the progress dialog closes. After the failure path it is
        // already dismissed, and a second dismiss has no effect.
        edit.  progressdialog!!.dismiss()
    }
}
