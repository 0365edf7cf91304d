package com.solvevia.cementaid

import android.content.DialogInterface

/**
 * Does nothing, since the AlertDialog closes itself when its button is pressed.
 */
object LocationNameOkListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
