/*
 * Drives a type-ahead list of Structurelist entries. The filter matches the typed text anywhere in
 * each description without regard to case. publishResults swaps in the matching subset along with
 * the text that produced it. Counting, item lookup and row building all work on that subset rather
 * than on the array handed to ArrayAdapter, so nothing appears before a non-blank search. Rows
 * carry the entry's position in the full array as their tag and underline the search text when the
 * description opens with it.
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
import com.solvevia.cementaid.model.Structurelist

import java.util.Locale

class StructureSearchAdapter(
    internal var context: Context, internal var layoutResourceId: Int,
    data: Array<Structurelist>
) : ArrayAdapter<Structurelist>(context, layoutResourceId, data) {

    var searchString: String = ""
    /**
     * Empty until publishResults first stores a match list, so no rows show before then.
     */
    var resultsMatchingList: List<Structurelist> = mutableListOf()
    /**
     * Searched in full on every filter pass. Tags point back into this array.
     */
    internal var data: Array<Structurelist>? = data


    override fun getItem(position: Int): Structurelist? {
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

        // indexOf compares by equality, so the tag is the first equal entry's position. It is -1
        // when no entry is equal and null when data is null.
        newView.findViewById<TextView>(R.id.lbl_name).tag =
            this.data?.indexOf(this.resultsMatchingList[position])

        // Underline the typed prefix when the description starts with it
        val descriptionValue = this.resultsMatchingList[position].description
        val wordsList = descriptionValue.lowercase(Locale.getDefault())
        val searchValue = this.searchString.lowercase(Locale.getDefault())
        if (wordsList.startsWith(searchValue)) {
            // startsWith guarantees 0 here. For example, "col" against "Column C1" underlines
            // characters 0 to 3, whereas "Beam over column" is listed but not underlined.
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
                // A blank constraint leaves results empty, with values null and count 0.
                // publishResults then keeps the previous list.
                if (constraint != null && !constraint.isBlank()) {
                    // Worked out on the filter's thread; the fields are set in publishResults.
                    val matches =
                        this@StructureSearchAdapter.findMatches(constraints = constraint.toString())

                    results.values = matches
                    results.count = matches.size
                }

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

                // values is set only for non-blank text, an empty list when nothing matched.
                if (results?.values != null) {
                    // Updated in the same step as the list, so getView always underlines against
                    // the text that chose the current rows.
                    this@StructureSearchAdapter.searchString = constraint.toString()
                    @Suppress("UNCHECKED_CAST")
                    this@StructureSearchAdapter.resultsMatchingList =
                        results.values as MutableList<Structurelist>
                }
                // Either nothing was typed or nothing matched, and both invalidate. Any match
                // calls notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Returns the matches in the order of data, or an empty list when data is null.
     */
    private fun findMatches(constraints: String): List<Structurelist> {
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
