/*
 * Fills a single-selection spinner from a list of Projectlist entries, showing each project's name
 * and setting its projectid as the label tag. A fresh row layout is inflated on every call. The
 * color argument picks the builder for the closed view, while the drop-down always uses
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
import com.solvevia.cementaid.model.Projectlist
import java.util.ArrayList

// Custom Array Adapter for ProjectName Single list selection Spinner
class ProjectNameSpinnerArrayAdapter(context: Context,resourceId: Int ,private val objects: ArrayList<Projectlist>,private val color:String): ArrayAdapter<Projectlist>(context,resourceId,objects){


    override fun getDropDownView( position:Int, convertView: View?, parent: ViewGroup): View {
        return getWhiteCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Any value other than "white", matched ignoring case, goes to the black builder.
        if( color.equals("white",ignoreCase = true)) {
            return getWhiteCustomView(position, convertView, parent)
        } else {
            return getBlackCustomView(position, convertView, parent)
        }
    }

    fun getWhiteCustomView(position:Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // convertView is not reused; each call inflates a new row.
        val view = inflater.inflate(R.layout.row, parent, false)
        val label = view.findViewById<TextView>(R.id.lbl_name)
        label.text = objects[position].projectname
        // The tag holds the project's id, not its index in the list.
        label.tag=objects[position].projectid
        return view
    }

    fun getBlackCustomView(position:Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row, parent, false)
        val label = view.findViewById<TextView>(R.id.lbl_name)
        label.text = objects[position].projectname
        label.tag=objects[position].projectid
        return view
    }

}
