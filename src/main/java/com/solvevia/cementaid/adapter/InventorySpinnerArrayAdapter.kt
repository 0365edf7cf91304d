/*
 * Supplies spinner rows for project inventory entries. Each row shows the entry's description, and
 * its code is stored in the label's tag. getView picks the white or black row builder from the
 * color string, compared ignoring case. The open drop-down list always uses the white builder.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.ProjInventorylist

class InventorySpinnerArrayAdapter(context: Context, resourceId: Int, private val objects: ArrayList<ProjInventorylist>, private val color: String) : ArrayAdapter<ProjInventorylist>(context, resourceId, objects) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getWhiteCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (color.equals("white", true))
            getWhiteCustomView(position, convertView, parent)
        else
            getBlackCustomView(position, convertView, parent)
    }


    /**
     * Inflates a fresh row on every call without reusing convertView. The entry's code goes into
     * the label tag so the selected code can be read back from the view.
     */
    fun getWhiteCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.row, parent, false)
        val label = row.findViewById<TextView>(R.id.lbl_name)
        label.text = objects[position].description
        label.tag = objects[position].code

        return row
    }

    /**
     * Any color value other than "white", in any letter case, sends the closed spinner here.
     */
    fun getBlackCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.row, parent, false)
        val label = row.findViewById<TextView>(R.id.lbl_name)
        label.text = objects[position].description
        label.tag = objects[position].code

        return row
    }

}
