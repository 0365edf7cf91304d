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
 * Handles the reply to a project work request. Every terminal path dismisses edit.progressdialog,
 * so it must be set before subscribing.
 */
class ProjectWorkObserver(private val edit: NotificationViewEdit) :
    Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {
        edit.compositeDisposable.add(d)
    }

    override fun onNext(user: JsonObject) {
        // isSaved and message must be present as strings; a missing key throws before any branch
        // runs.
        val isSaved = user["isSaved"].asString
        val msg = user["message"].asString

        // Only the exact string "false" is a failure; anything else falls through to the success
        // branch.
        if (isSaved == "false") {
            edit. progressdialog!!.dismiss()
            // This exact message forces a logout; any other failure message only shows a
            // cancellable dialog.
            if (msg == "authentication failed") {
                val builder = AlertDialog.Builder(edit)
                builder.setCancelable(false).setTitle("Alert").setMessage("" + msg)
                    .setPositiveButton(
                        "Ok"
                    ) { di, i ->
                        di.dismiss()
                        DataUtils.setPref(edit, "id", "")
                        ApplicationSingleton.RefreshValues(edit)
                        val k = Intent(
                            edit,
                            LoginActivity::class.java
                        )
                        k.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        edit.startActivity(k)
                        // finishAffinity needs API 16; older devices finish only this activity.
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
                // The empty listener is enough because the button press already dismisses the
                // dialog.
                alertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK"
                ) { dialog, id -> }
                alertDialog.setTitle("Failure")
                alertDialog.show()
            }
        } else {

            // Keys are read exactly as spelled, "proejctname" and "proejctemplist", and must match
            // the reply character for character.
            val batchingplantItem = user["proejctname"].asString
            val projectlist=user.getAsJsonArray("projectlist")
            val projectemplist=user.getAsJsonArray("proejctemplist")

            val batchingname = edit.findViewById<View>(R.id.projectName) as TextView
            batchingname.text = Html.fromHtml("<font color=#000000> Project Name : </font>\n " +batchingplantItem)

            // The TypeToken subclass carries the generic element type so Gson builds
            // NotificationProjectList items.
            val mCrimeListType: Type = object : TypeToken<ArrayList<NotificationProjectList>>() {}.type
            edit.projList = Gson().fromJson(projectlist, mCrimeListType) as java.util.ArrayList<NotificationProjectList>

            val mCrimeListType1: Type = object : TypeToken<ArrayList<NofifiBatchPlantEmp>>() {}.type
            edit.projectEmpList = Gson().fromJson(projectemplist, mCrimeListType1) as java.util.ArrayList<NofifiBatchPlantEmp>

            val recyclerView = edit.findViewById<View>(R.id.projlist) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(edit)
            recyclerView.adapter=edit.ProjectItemAdapter(edit. projList)

            // The employee card is hidden when the list is empty and shown again otherwise, since
            // the view may keep its state from an earlier reply.
            if(edit. projectEmpList.isEmpty()){
                edit.findViewById<CardView>(R.id.projemployeeListLay).visibility= View.GONE
            }else{
                edit.findViewById<CardView>(R.id.projemployeeListLay).visibility= View.VISIBLE
                val recyclerView1 = edit.findViewById<View>(R.id.projemployeelist) as RecyclerView
                recyclerView1.layoutManager = LinearLayoutManager(edit)
                recyclerView1.adapter=edit.EmployeeItemAdapter(edit.projectEmpList)
            }

        }

    }

    override fun onError(e: Throwable) {
        // Errors only close the progress dialog; no message is shown to the user.
        edit. progressdialog!!.dismiss()
    }

    override fun onComplete() {
        edit. progressdialog!!.dismiss()
    }
}
