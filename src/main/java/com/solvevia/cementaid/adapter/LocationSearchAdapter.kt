/*
 * Backs a searchable list of locations. Filtering matches the typed text anywhere in a location
 * name, ignoring case, and the published matches replace resultsMatchingList. That list alone
 * drives getCount, getItem and getView, so nothing shows before the first non-blank query. Rows
 * underline a matching prefix and tag the label with the location's index in the original array.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.text.Spannable
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Elist

import kotlinx.android.synthetic.main.row.view.*

import java.util.Locale

class LocationSearchAdapter(_context: Context, _layoutResourceId: Int, _data: Array<Elist>) : ArrayAdapter<Elist>(_context, _layoutResourceId, _data) {
    internal var context: Context = _context
    internal var layoutResourceId: Int = _layoutResourceId
    var searchString: String = ""
    var resultsMatchingList: List<Elist> = ArrayList()
    /**
     * Full set that findMatches searches; the adapter's own counts and items come from
     * resultsMatchingList instead.
     */
    internal var data: Array<Elist>? = _data


    override fun getItem(position: Int): Elist? {
        return resultsMatchingList[position]
    }

    override fun getCount(): Int {
        return resultsMatchingList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.row, parent, false)
        view.lbl_name.text = resultsMatchingList[position].locationname
        // Index of this location in the full array, found by equality, kept in the tag so a
        // selected row can be traced back to the source item. It is null when data is null.
        view.lbl_name.tag = data?.indexOf(resultsMatchingList[position])
        val finalString = resultsMatchingList[position].locationname.toLowerCase(Locale.getDefault())
        // startPos is always 0 because the check is startsWith. For example, query "war" on
        // "Warehouse" underlines characters 0 to 3 of the original-case text. Names that contain
        // the query only later are shown without an underline.
        if (finalString.startsWith(searchString)) {
            val startPos = finalString.indexOf(searchString)
            val endPos = startPos + searchString.length
            val spanText = Spannable.Factory.getInstance().newSpannable(view.lbl_name.text) // Use the original text, as finalString has been converted to lowercase.
            spanText.setSpan(UnderlineSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.lbl_name.text = spanText
        }

        return view
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Null or blank input returns results with no values, so the current list and
                // query stay in place.
                if (constraint != null &&
                        !constraint.isBlank()) {
                    // Worked out on the filter's thread; the fields are set in publishResults.
                    val matches = findMatches(constraint.toString())
                    results.values = matches
                    results.count = matches.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // values is set only for non-blank input, an empty list when nothing matched.
                if (results?.values != null) {
                    searchString = constraint.toString().toLowerCase(Locale.getDefault())
                    resultsMatchingList = results.values as MutableList<Elist>
                }
                // With no matches, or after blank input, the view is invalidated instead of
                // refreshed.
                if (results != null &&
                        results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    // Case-insensitive substring match on the location name
    private fun findMatches(constraints: String): List<Elist> {
        // When data is null this returns an empty list instead of null, so publishResults still
        // replaces the list with nothing.
        return data?.filter { it.locationname.contains(constraints, true) }?.toMutableList() ?: ArrayList()
    }
}
