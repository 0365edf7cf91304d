/*
 * Backs a type-ahead search over ProjInventorylist items. The filter keeps the items whose
 * description contains the typed text, ignoring case, and publishResults stores them in
 * resultsMatchingList. getCount, getItem and getView read that list rather than the array given to
 * the parent adapter, so no rows show until a filter pass publishes. Each row shows the
 * description, underlines the typed prefix and tags the label with the item's position in data.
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
import com.solvevia.cementaid.model.ProjInventorylist
import kotlinx.android.synthetic.main.row.view.*
import java.util.ArrayList
import java.util.Locale

class ProjInventoryItemSearchAdapter(internal var context: Context,internal var layoutResourceId: Int,data: Array<ProjInventorylist>) : ArrayAdapter<ProjInventorylist>(context, layoutResourceId, data) {
    var searchString = ""
    /**
     * Starts empty, so the adapter reports zero rows before the first filter pass; publishResults
     * replaces it as a whole.
     */
    var resultsMatchingList: List<ProjInventorylist> = ArrayList()
    internal var data: Array<ProjInventorylist>? = data

    override fun getItem(position: Int): ProjInventorylist? {
        // Positions refer to the filtered list, not to data; the label tag gives the item's place
        // in data.
        return resultsMatchingList[position]
    }

    override fun getCount(): Int {
        return resultsMatchingList.size

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // reuse the convertView when one is given
        var view = convertView
        if (view == null) {
            val layoutInflater = LayoutInflater.from(context)
            view = layoutInflater.inflate(R.layout.row, parent, false)
        }
        // Lookup view for data population
        view!!.lbl_name.text = resultsMatchingList[position].description
        // indexOf compares with equals, so equal items share the first index; it gives -1 if
        // absent and null when data is null.
        view!!.lbl_name.tag = data?.indexOf(resultsMatchingList[position])

        val spanString = resultsMatchingList[position].description.toLowerCase(Locale.getDefault())
        // Only a prefix is underlined, though findMatches accepts the text anywhere: with search
        // "cem", "Cement Bags" gets characters 0 to 3 underlined while "Grey Cement" stays plain.
        if (spanString.startsWith(searchString)) {
            val startPos = spanString.indexOf(searchString)
            val endPos = startPos + searchString.length

            val spanText = Spannable.Factory.getInstance().newSpannable(view.lbl_name.text)
            spanText.setSpan(UnderlineSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.lbl_name.text = spanText
        }

        // Return the completed view to render on screen
        return view
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or blank query leaves values null, so publishResults keeps the old list
                // and searchString.
                if (constraint != null && !constraint.isBlank()) {
                    // Worked out on the filter's thread; the fields are set in publishResults.
                    val matches = findMatches(constraint.toString())
                    results.values = matches
                    results.count = matches.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // A zero count invalidates the view; when a non-blank query matched nothing,
                // resultsMatchingList is first emptied here.
                if (results?.values != null) {
                    // Lowercased with the default locale, like the description it is compared with
                    // in getView.
                    searchString = constraint.toString().toLowerCase(Locale.getDefault())
                    resultsMatchingList = results.values as MutableList<ProjInventorylist>
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {

                    notifyDataSetInvalidated()
                }
            }
        }
    }


    private fun findMatches(constraints: String): List<ProjInventorylist> {

        // Null data yields an empty list; the mutable list satisfies the cast in publishResults.
        return data?.filter { it.description.contains(constraints, ignoreCase = true) }
                ?.toMutableList()?: ArrayList()
    }


}
