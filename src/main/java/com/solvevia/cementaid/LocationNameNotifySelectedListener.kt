/*
 * Stores the spinner choice on HomeActivity: the chosen Notifylist's notifyid and notifyname. It
 * also keeps the position as a string, so a later LocationNameObserver reply can select the same
 * entry again. Position 0 holds the placeholder with id "0".
 */
package com.solvevia.cementaid

import android.view.View
import android.widget.AdapterView

class LocationNameNotifySelectedListener(private val observer: LocationNameObserver) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        observer.activity.selectedToNotify = observer.activity.notifyName[position].notifyid
        observer.activity.selectedToNotifyName = observer.activity.notifyName[position].notifyname
        observer.activity.selectedToNotifyPos = position.toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }
}
