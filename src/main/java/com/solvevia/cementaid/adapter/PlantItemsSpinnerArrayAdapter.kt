/*
 * Presents Plantitem entries in a spinner, labelling each row with its plantitem text and tagging
 * it with its plantid. getView picks the white or black row builder from the color string given at
 * construction, while the drop-down list always uses the white builder. The list passed in is
 * handed to ArrayAdapter and also kept in objects, so both read the same entries.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Plantitem
import java.util.ArrayList

class PlantItemsSpinnerArrayAdapter : ArrayAdapter<Plantitem> {
    private val objects: ArrayList<Plantitem>
    var context1: Context? = null
    private val color: String

    /**
     * context1 must be non-null: the !! throws before the superclass is built otherwise.
     */
    constructor(
        context1: Context?,
        resourceId: Int,
        objects: ArrayList<Plantitem>,
        color: String
    ) : super(context1!!, resourceId, objects) {
        this.objects = objects
        this.context1 = context1
        this.color = color
    }

    override fun getDropDownView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {

        return getWhiteCustomView(position, convertView, parent)
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Matches "white" in any letter case; any other value takes the black path.
        return if (color.equals("white", ignoreCase = true))
            getWhiteCustomView(position, convertView, parent)
        else
            getBlackCustomView(position, convertView, parent)
    }

    fun getWhiteCustomView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        // Each call inflates a fresh row from the adapter's context rather than reusing
        // convertView.
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val row = inflater.inflate(R.layout.row, parent, false)
        val label = row.findViewById<TextView>(R.id.lbl_name)
        label.text = objects.get(position)!!.plantitem
        // The tag holds the item's plantid, not its position, so a selected row can be traced to
        // its plant.
        label.tag=objects.get(position).plantid
        return row
    }

    fun getBlackCustomView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val row = inflater.inflate(R.layout.row, parent, false)
        val label = row.findViewById<TextView>(R.id.lbl_name)
        label.text = objects.get(position)!!.plantitem
        label.tag=objects.get(position).plantid
        return row
    }
}
