/*
 * Asks for confirmation in a dialog that cannot be cancelled. Only Yes calls the activity's
 * rejectStock with its refno and the status "Approved"; No just closes the dialog.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

class ApproveClickListener(private val activity : NotificationViewEdit) : View.OnClickListener {

    override fun onClick(view: View?) {
        val builder1 = AlertDialog.Builder(activity)
        builder1.setCancelable(false)
            .setTitle("Confirm")
            .setMessage("Are You sure, you want to Accept?")
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                    // The dialog is dismissed first, then the "Approved" status goes to the same
                    // method the reject listener uses.
                    activity.rejectStock(activity.refno,"Approved")
                })
            .setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
        val alert11 = builder1.create()
        alert11.show()
    }
}
