package com.solvevia.cementaid

import android.content.DialogInterface

/**
 * Does nothing; the AlertDialog closes itself after its button is pressed.
 */
object CountFromServerOkListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
