package com.solvevia.cementaid

import android.content.DialogInterface

/**
 * Closes the dialog whose button was clicked; the dialog passed in must not be null.
 */
object LogOutDismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
