/*
 * Consumes the single JSON reply of a batch plant request for NotificationViewEdit, reading and
 * writing that activity's fields and views directly. onSubscribe hands the subscription to the
 * activity's compositeDisposable. onNext branches on the string in isSaved: it shows a
 * login-expired alert or a generic failure alert, or it fills the batch plant details and two
 * lists. onError or onComplete then close the progress dialog, and on success the dialog stays up
 * until onComplete runs.
 */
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
 * Handles the reply to a batch plant request. Every terminal path dismisses
 * activity.progressdialog, so it must be set before subscribing or the `!!` throws.
 */
class BatchPlantObserver(private val activity: NotificationViewEdit) :
    Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {
        // The activity's composite owns the subscription, so the activity can dispose it together
        // with its others and this observer keeps no Disposable of its own.
        activity.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        // Both keys must be present, since a missing key gives null and asString throws. Only the
        // exact string "false" counts as failure, and any other value, such as "False", takes the
        // success branch.
        val isSaved = user["isSaved"].asString
        val msg = user["message"].asString
        if (isSaved == "false") {
            activity.progressdialog!!.dismiss()
            // Only this exact message counts as an expired login; every other failure message gets
            // the dismissible Failure dialog.
            if (msg == "authentication failed") {
                val builder = AlertDialog.Builder(activity)
                // Not cancelable, so the Ok button is the only way out and it always leads to
                // login.
                builder.setCancelable(false).setTitle("Alert").setMessage("" + msg)
                    .setPositiveButton(
                        "Ok"
                    ) { di, i ->
                        di.dismiss()
                        // The stored id is cleared and the singleton refreshed before the intent
                        // starts, so LoginActivity starts from a logged-out state.
                        DataUtils.setPref(activity, "id", "")
                        ApplicationSingleton.RefreshValues(activity)
                        val intent = Intent(
                            activity,
                            LoginActivity::class.java
                        )
                        // CLEAR_TASK only acts together with NEW_TASK, so the pair wipes the task
                        // and makes LoginActivity its root; finishAffinity then also closes this
                        // activity's affinity stack.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) activity.finishAffinity() else activity.finish()
                    }
                val alertdialog = builder.create()
                alertdialog.show()
            } else {
                val alertdialog = AlertDialog.Builder(
                    activity
                )
                alertdialog.setMessage("" + msg).setCancelable(true)
                val alertDialog = alertdialog.create()
                // The empty listener is enough, because pressing a dialog button closes the dialog
                // by default.
                alertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK"
                ) { dialog, id -> }
                alertDialog.setTitle("Failure")
                alertDialog.show()
            }
        } else {
            val batchingplantname= user["BatchingPlant"].asString
            val projectName= user["ProjectName"].asString
            val batchingplantItem=user["BatchingPlantItem"].asString
            val quantity= user["Quantity"].asString
            val uom= user["UOM"].asString
            val batchlist=user.getAsJsonArray("batchinglist")
            val empbatchlist=user.getAsJsonArray("empbatchinglist")
            val batchingname = activity.findViewById<TextView>(R.id.batchPlantName)
            // Inside HTML the \n is plain whitespace, so the label and value show on one line,
            // with only the label coloured black.
            batchingname.text = Html.fromHtml("<font color=#000000> Batch Plant Name : </font>\n " +batchingplantname+" ")

            val projname = activity.findViewById<TextView>(R.id.projName)
            projname.text = Html.fromHtml("<font color=#000000> Project Name : </font>\n " +projectName+" ")

            val plantName = activity.findViewById<TextView>(R.id.plantName)
            plantName.text = Html.fromHtml("<font color=#000000> Plant Item : </font>\n " +batchingplantItem+" ")

            val qty = activity.findViewById<TextView>(R.id.quantity)
            qty.text = Html.fromHtml("<font color=#000000> Quantity : </font>\n " +quantity+" ")

            val uomText = activity.findViewById<TextView>(R.id.uom)
            uomText.text = Html.fromHtml("<font color=#000000> UOM : </font>\n " +uom+" ")

            // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
            // NotificationBatchPlant objects rather than generic maps.
            val batchListType: Type = object : TypeToken<ArrayList<NotificationBatchPlant>>() {}.type
            // Stored on the activity before the adapter is built, because the adapter is given
            // activity.blantList.
            activity.blantList = Gson().fromJson(batchlist, batchListType)

            val employeeListType: Type = object : TypeToken<ArrayList<NofifiBatchPlantEmp>>() {}.type
            activity.blantempList = Gson().fromJson(empbatchlist, employeeListType)

            val recyclerView = activity.findViewById<RecyclerView>(R.id.batchlist)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter=activity.SuperwellPrimerItemAdapter(activity.blantList)


            // An empty employee list hides the whole card, and the visible case is set explicitly
            // so that a card hidden before is shown again.
            if(activity.blantempList.isEmpty()){
                activity.findViewById<CardView>(R.id.employeeListLay).visibility=View.GONE
            }else{
                activity.findViewById<CardView>(R.id.employeeListLay).visibility=View.VISIBLE
                val employeeRecyclerView = activity.findViewById<RecyclerView>(R.id.employeelist)
                employeeRecyclerView.layoutManager = LinearLayoutManager(activity)
                employeeRecyclerView.adapter=activity.EmployeeItemAdapter(activity.blantempList)
            }

        }
    }

    override fun onError(e: Throwable) {
        // The cast expects every error to be an ANError. Its errorDetail string tells a connection
        // failure apart from any other error, and both paths close the progress dialog before the
        // toast.
        val errorDetail = (e as ANError).errorDetail
        if (errorDetail == "connectionError") {
            activity.progressdialog!!.dismiss()
            Toast.makeText(activity, "Network Connection Error", Toast.LENGTH_SHORT)
                .show( )
        } else {
            activity.progressdialog!!.dismiss()
            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onComplete() {
        // The success path closes the progress dialog here, since onNext leaves it open after
        // filling the views.
        activity.progressdialog!!.dismiss()
    }
}
