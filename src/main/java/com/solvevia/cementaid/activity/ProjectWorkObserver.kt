/*
 * Consumes the JSON reply of a project work request for NotificationViewEdit, filling a project
 * name, a project list and a project employee list on that activity. onSubscribe registers the
 * subscription with the activity's composite. onNext either shows the login-expired or failure
 * alert or populates the views, while onError and onComplete only close the progress dialog. On
 * success the dialog closes in onComplete, not in onNext.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.model.NofifiBatchPlantEmp
import com.solvevia.cementaid.model.NotificationProjectList
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

/**
 * Handles the reply to a project work request. Every terminal path dismisses
 * activity.progressdialog, so it must be set before subscribing.
 */
class ProjectWorkObserver(private val activity: NotificationViewEdit) :
    Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {
        activity.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        // A missing key gives null and asString throws; only the exact string "false" selects the
        // failure branch.
        val isSaved = user["isSaved"].asString
        val msg = user["message"].asString

        if (isSaved == "false") {
            activity.progressdialog!!.dismiss()
            // Only this exact message logs the user out; any other failure message gets the
            // dismissible Failure dialog.
            if (msg == "authentication failed") {
                val builder = AlertDialog.Builder(activity)
                builder.setCancelable(false).setTitle("Alert").setMessage("" + msg)
                    .setPositiveButton(
                        "Ok"
                    ) { di, i ->
                        di.dismiss()
                        // The id is cleared and the singleton refreshed before LoginActivity
                        // starts, so login begins logged out.
                        DataUtils.setPref(activity, "id", "")
                        ApplicationSingleton.RefreshValues(activity)
                        val intent = Intent(
                            activity,
                            LoginActivity::class.java
                        )
                        // Combined with NEW_TASK, CLEAR_TASK empties the task so LoginActivity is
                        // its root, and finishAffinity closes the rest of this affinity.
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
                // No action is needed in the listener, since a dialog button dismisses the dialog
                // by default.
                alertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK"
                ) { dialog, id -> }
                alertDialog.setTitle("Failure")
                alertDialog.show()
            }
        } else {

            // The keys are read as spelled, "proejctname" and "proejctemplist"; if the name key is
            // missing, asString throws.
            val batchingplantItem = user["proejctname"].asString
            val projectlist=user.getAsJsonArray("projectlist")
            val projectemplist=user.getAsJsonArray("proejctemplist")

            val batchingname = activity.findViewById<TextView>(R.id.projectName)
            // The \n is whitespace in HTML, so label and name render on one line.
            batchingname.text = Html.fromHtml("<font color=#000000> Project Name : </font>\n " +batchingplantItem)

            // The TypeToken subclass keeps the generic element type, so Gson yields
            // NotificationProjectList objects instead of maps.
            val projectListType: Type = object : TypeToken<ArrayList<NotificationProjectList>>() {}.type
            activity.projList = Gson().fromJson(projectlist, projectListType)

            val employeeListType: Type = object : TypeToken<ArrayList<NofifiBatchPlantEmp>>() {}.type
            activity.projectEmpList = Gson().fromJson(projectemplist, employeeListType)

            val recyclerView = activity.findViewById<RecyclerView>(R.id.projlist)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter=activity.ProjectItemAdapter(activity.projList)

            // An empty employee list hides the card, and a non-empty one sets it visible again in
            // case it was hidden before.
            if(activity.projectEmpList.isEmpty()){
                activity.findViewById<CardView>(R.id.projemployeeListLay).visibility= View.GONE
            }else{
                activity.findViewById<CardView>(R.id.projemployeeListLay).visibility= View.VISIBLE
                val employeeRecyclerView = activity.findViewById<RecyclerView>(R.id.projemployeelist)
                employeeRecyclerView.layoutManager = LinearLayoutManager(activity)
                employeeRecyclerView.adapter=activity.EmployeeItemAdapter(activity.projectEmpList)
            }

        }

    }

    override fun onError(e: Throwable) {
        // No error type is inspected and no message is shown; the progress dialog is only closed.
        activity.progressdialog!!.dismiss()
    }

    override fun onComplete() {
        // The success path relies on this call to close the progress dialog.
        activity.progressdialog!!.dismiss()
    }
}
