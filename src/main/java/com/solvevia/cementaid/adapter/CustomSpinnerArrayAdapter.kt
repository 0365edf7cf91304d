/*
 * Supplies spinner rows for a list of Notifylist entries. Each row shows the entry's notifyname
 * and stores its notifyid as the row TextView's tag, so a selected row's id can be read back from
 * its view. The closed spinner's view comes from getView, which picks a builder by the color
 * string; the open dropdown always uses getWhiteCustomView.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Notifylist

import java.util.ArrayList

/**
 * context1 must be non-null, because it is passed to the superclass constructor with !!, which
 * throws otherwise.
 */
class CustomSpinnerArrayAdapter(var context1: Context?, resourceId: Int, private val objects: ArrayList<Notifylist>, private val color:String) : ArrayAdapter<Notifylist>(context1!!, resourceId, objects) {


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getWhiteCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // "white" in any letter case, such as "White", selects the white builder; any other value
        // selects the black one.
        return if (color.equals("white", ignoreCase = true)) {
            getWhiteCustomView(position, convertView, parent)
        } else {
            getBlackCustomView(position, convertView, parent)
        }
    }

    /**
     * A new row layout is inflated on every call and convertView is ignored; position must be a
     * valid index into objects.
     */
    fun getWhiteCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row, parent, false)
        val main_text = view.findViewById<TextView>(R.id.text1)
        main_text.text = objects[position].notifyname
        main_text.tag = objects[position].notifyid
        return view
    }

    fun getBlackCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row, parent, false)
        val main_text = view.findViewById<TextView>(R.id.text1)
        main_text.text = objects[position].notifyname
        main_text.tag = objects[position].notifyid
        return view
    }

}
