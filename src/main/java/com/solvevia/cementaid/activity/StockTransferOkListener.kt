/*
 * A button given this listener still closes its AlertDialog, because the dialog dismisses itself
 * after the button is clicked.
 */
package com.solvevia.cementaid.activity

import android.content.DialogInterface

/**
 * For buttons that need only the default dismissal. It holds no state, so one shared instance
 * serves every dialog.
 */
internal object StockTransferOkListener :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
    }

}
