/*
 * Backs a searchable list of Stocklist entries. getFilter keeps the entries whose description
 * contains the typed text, ignoring case, and publishResults stores that subset and the text in
 * resultsMatchingList and searchString. getCount, getItem and getView read only that subset, so
 * the list stays empty until a non-blank search has run. Each row shows the description and tags
 * its label with the entry's index in the full array. The typed text is underlined when the
 * description begins with it.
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
import android.widget.TextView

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.Stocklist

import java.util.Locale

class StockItemSearchAdapter(
    internal var context: Context, internal var layoutResourceId: Int,
    data: Array<Stocklist>
) : ArrayAdapter<Stocklist>(context, layoutResourceId, data) {

    var searchString: String = ""
    /**
     * Starts empty, so getCount is 0 before the first search. Only publishResults replaces it.
     */
    var resultsMatchingList: List<Stocklist> = mutableListOf()
    /**
     * Full array searched by findMatches. Row tags hold positions in it.
     */
    internal var data: Array<Stocklist>? = data


    override fun getItem(position: Int): Stocklist? {
        return resultsMatchingList[position]
    }

    override fun getCount(): Int {
        return resultsMatchingList.count()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            val inflater: LayoutInflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row, parent, false);
        }
        lateinit var newView: View
        convertView?.let {
            newView = it
        }
        newView.findViewById<TextView>(R.id.lbl_name).text =
            this.resultsMatchingList[position].description

        // Found by equality: the index of the first equal entry, -1 if there is none, or null when
        // data is null.
        newView.findViewById<TextView>(R.id.lbl_name).tag =
            this.data?.indexOf(this.resultsMatchingList[position])

        // Underline the typed prefix when the description starts with it
        val descriptionValue = this.resultsMatchingList[position].description
        val wordsList = descriptionValue.lowercase(Locale.getDefault())
        val searchValue = this.searchString.lowercase(Locale.getDefault())
        if (wordsList.startsWith(searchValue)) {
            // After startsWith this is always 0. For example, "cem" against "Cement bag"
            // underlines characters 0 to 3, while "White cement" matches the search but gets no
            // underline.
            val foundStartAt = wordsList.indexOf(searchValue)
            val foundEndsAt = foundStartAt + searchValue.count()

            val sb = Spannable.Factory.getInstance()
            val spannable = sb.newSpannable(newView.findViewById<TextView>(R.id.lbl_name).text)
            spannable.setSpan(UnderlineSpan(), foundStartAt, foundEndsAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            newView.findViewById<TextView>(R.id.lbl_name).text = spannable
        }

        return newView
    }


    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                val results = FilterResults()
                if (constraint != null && !constraint.isBlank()) {
                    // Worked out on the filter's thread; the fields are set in publishResults.
                    val matches =
                        this@StockItemSearchAdapter.findMatches(constraints = constraint.toString())

                    results.values = matches
                    results.count = matches.size
                }

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

                // values is set only for non-blank text, an empty list when nothing matched.
                if (results?.values != null) {
                    // Set only together with a new list, so the underline check always uses the
                    // text that produced the rows on screen.
                    this@StockItemSearchAdapter.searchString = constraint.toString()
                    @Suppress("UNCHECKED_CAST")
                    this@StockItemSearchAdapter.resultsMatchingList =
                        results.values as MutableList<Stocklist>
                }
                // A blank search and a search with no matches both invalidate. Only a non-empty
                // result gives a plain refresh.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Keeps the order of data and returns an empty list when data is null.
     */
    private fun findMatches(constraints: String): List<Stocklist> {
        val matchingWords = this.data?.filter { stocklistObject ->
            stocklistObject.description.contains(
                constraints,
                ignoreCase = true
            )
        }?.toMutableList()

        matchingWords?.let {
            return it
        } ?: run {
            return mutableListOf()
        }
    }
}
