/*
 * Shows a searchable list of Nonstocklist entries by description. The full array stays in data,
 * but the list only ever shows resultsMatchingList, which starts empty, so no rows appear until
 * the filter first publishes. The Filter runs findMatches for a non-blank query, then
 * publishResults swaps in the matches and the lowercased query, which getView uses to underline a
 * leading match. Each row's tag carries the item's index in the full array.
 */
package com.solvevia.cementaid.adapter

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Nonstocklist
import java.util.ArrayList
import java.util.Locale

class NonStockItemSearchAdapter(
    internal var context: Context,
    internal var layoutResourceId: Int,
    data: Array<Nonstocklist>
) : ArrayAdapter<Nonstocklist>(context, layoutResourceId, data) {
    /**
     * Lowercased copy of the last non-blank query; a blank query leaves the previous value in
     * place.
     */
    var searchString = ""
    var resultsMatchingList: MutableList<Nonstocklist> = ArrayList()
    internal var data: Array<Nonstocklist>? = data

    /**
     * Positions count into the filtered list, not into data, so position 0 is the first match.
     */
    override fun getItem(position: Int): Nonstocklist? {
        return resultsMatchingList.get(position)
    }

    override fun getCount(): Int {
        return resultsMatchingList.size
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            convertView = inflater.inflate(R.layout.row, parent, false)
        }

        // Setting the plain description first clears any underline left on a recycled row by an
        // earlier item.
        var tx = convertView!!.findViewById<TextView>(R.id.lbl_name)
        tx.text = resultsMatchingList.get(position).description
        // Stores the item's index in the full data array, not its filtered position: indexOf
        // compares by equality, so equal duplicates share the first index, and the tag is null
        // when data is null.
        convertView.findViewById<TextView>(R.id.lbl_name).tag = data?.indexOf(resultsMatchingList.get(position))

        // Underline the typed prefix of the matching description
        if (resultsMatchingList.get(position).description.toLowerCase(Locale.getDefault()).startsWith(searchString)) {
            // Once startsWith has passed, this is always 0; for query "por" on "Portland", start 0
            // and end 3 underline "Por". Items matched only mid-text, such as "White Portland" for
            // "port", are listed but not underlined.
            val startPos = resultsMatchingList.get(position)
                .description.toLowerCase(Locale.getDefault()).indexOf(searchString)
            val endPos = startPos + searchString.length
            val spannable = Spannable.Factory.getInstance().newSpannable(tx.text)
            spannable.setSpan(
                UnderlineSpan(),
                startPos,
                endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tx.text = spannable
        }

        return convertView
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                if (constraint != null && !constraint.isBlank()) {
                    // Worked out on the filter's thread; the fields are set in publishResults.
                    val matches = findMatches(constraint.toString())
                    filterResults.values = matches
                    filterResults.count = matches.size
                }
                return filterResults
            }

            override fun publishResults(
                constraint: CharSequence?,
                results: FilterResults?
            ) {
                // No matches means invalidate rather than change; a non-blank query has still
                // emptied the list.
                if (results?.values != null) {
                    // constraint is non-null here, because values are set only for a non-blank
                    // constraint.
                    searchString = constraint.toString().toLowerCase(Locale.getDefault())
                    resultsMatchingList = results.values as MutableList<Nonstocklist>
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    private fun findMatches(constraints: String): MutableList<Nonstocklist> {
        // Keeps the array's order and ignores case; a null array gives an empty list.
        return data?.filter { item ->
            item.description.contains(
                constraints,
                ignoreCase = true
            )
        }?.toMutableList()
            ?: mutableListOf()
    }
}
