/*
 * Supplies spinner rows for a list of Structurelist entries. Each call inflates a row that shows
 * the entry's description and tags its label with the entry's code. The color string passed in
 * picks which builder getView calls for the closed spinner. The drop-down list always uses
 * getWhiteCustomView.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Structurelist

class StructureSpinnerArrayAdapter(
    context: Context,
    resourceId: Int,
    private val objects: ArrayList<Structurelist>,
    color: String
) : ArrayAdapter<Structurelist>(context, resourceId, objects) {
    private val color = color
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Open list entries take the white builder whatever color was given.
        return getWhiteCustomView(position, convertView, parent);
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) : View {
        // Compared ignoring case, so "White" or "WHITE" also select the white builder. Any other
        // text goes to getBlackCustomView.
        if (color.equals("white", true)) {
            return getWhiteCustomView(position, convertView, parent)
        } else {
            return getBlackCustomView(position, convertView, parent)
        }
    }

    fun getWhiteCustomView(position: Int, convertView: View?, parent: ViewGroup) : View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val row = inflater.inflate(R.layout.row, parent, false)
        val label = row.findViewById<TextView>(R.id.lbl_name)
        label.text = objects[position].description
        // The tag holds the entry's code rather than a list position.
        label.tag = objects[position].code
        return row
    }


    fun getBlackCustomView(position: Int, convertView: View?, parent: ViewGroup) : View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val row = inflater.inflate(R.layout.row, parent, false)
        val label = row.findViewById<TextView>(R.id.lbl_name)
        label.text = objects[position].description
        label.tag = objects[position].code
        return row
    }
}
