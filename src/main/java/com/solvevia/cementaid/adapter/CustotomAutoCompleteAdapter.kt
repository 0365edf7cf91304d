/*
 * Backs an auto-complete text field with Elist entries, listing each one by locationname. The
 * shown list is tempList: getCount, getItem and getView all read it. The name filter replaces
 * tempList with the entries of originalList whose locationname contains the typed text, ignoring
 * case, and then refreshes the view. originalList is only read, so every search starts from the
 * full set.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Elist

import java.util.ArrayList

class CustotomAutoCompleteAdapter(internal var context: Context, var resource: Int, var textViewResourceId: Int,
                                  var tempList: List<Elist>, var originalList: ArrayList<Elist>) : ArrayAdapter<Elist>(context, resource, textViewResourceId, tempList) {

    internal var tempItems
            : List<Elist>
    internal var suggestions: List<Elist>
    override fun getCount(): Int {
        return tempList.size
    }

    override fun getItem(position: Int): Elist? {
        return tempList[position]
    }

    /**
     * Reuses convertView when the list passes one, and inflates R.layout.row only when it is null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        if (v == null) {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = vi.inflate(R.layout.row, parent, false)
        }
        val elist: Elist? = tempList[position]
        if (elist != null) {
            val show = v!!.findViewById<TextView>(R.id.text1)
            show.setText(elist.locationname)
        }
        return v!!
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    internal var nameFilter: Filter = object : Filter() {
        // Gives the text put into the field when a suggestion is picked, which is the entry's
        // locationname.
        override fun convertResultToString(resultValue: Any): CharSequence? {
            return (resultValue as Elist).locationname

        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes the text "null" here, so it goes through the matching
            // branch.
            // The list is built in a local here, on the filter's worker thread; tempList is set
            // only in publishResults.
            var list: List<Elist>
            // An empty constraint returns originalList itself, not a copy, so tempList then refers
            // to that same list object.
            if (constraint.toString().isEmpty()) {
                list = originalList
            } else {
                // Matching always starts from originalList. The lowercased locationname is
                // compared with the lowercased constraint.
                list = originalList
                val filteredList = ArrayList<Elist>()
                for (row in list) {
                    // Example: typing "yard" matches a row named "North Yard" because both sides
                    // are lowercased. A null locationname throws here.
                    if (row.locationname!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.add(row)
                    }
                }
                list = filteredList
            }
            val filterResults = FilterResults()
            filterResults.values = list
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults?) {
            // The cast holds because performFiltering always returns an ArrayList, either
            // originalList or filteredList.
            tempList = results!!.values as ArrayList<Elist>
            notifyDataSetChanged()
        }
    }

    init {
        // tempItems holds a copy of the starting list, and the filter never reads or changes it.
        tempItems = ArrayList(tempList)
        suggestions = ArrayList<Elist>()
    }
}
