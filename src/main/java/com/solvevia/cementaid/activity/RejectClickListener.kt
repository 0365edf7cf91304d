/*
 * Asks for confirmation in a dialog that cannot be cancelled. Only Yes calls the activity's
 * rejectStock with its refno and the status "Reject"; No only dismisses.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

class RejectClickListener(private val activity : NotificationViewEdit) : View.OnClickListener {

    override fun onClick(view: View?) {
        val builder1 = AlertDialog.Builder(activity)
        // Because setCancelable(false) is set, neither back nor an outside tap closes the dialog,
        // so the user must choose Yes or No.
        builder1.setCancelable(false)
            .setTitle("Confirm")
            .setMessage("Are You sure, you want to Reject?")
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                    activity.rejectStock(activity.refno,"Reject")
                })
            .setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
        val alert11 = builder1.create()
        alert11.show()
    }
}
