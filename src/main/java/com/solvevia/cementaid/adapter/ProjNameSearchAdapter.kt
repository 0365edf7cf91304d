/*
 * Drives a project-name search box over an array of Projectlist entries. Typed text is matched
 * case-insensitively anywhere in projectname, and the matches replace resultsMatchingList, which
 * alone supplies the count, the items and the rows. Rows show the name, underline the query when
 * the name starts with it and carry the project's index in data as the label tag.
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
import com.solvevia.cementaid.model.Projectlist
import kotlinx.android.synthetic.main.row.view.*
import java.util.ArrayList
import java.util.Locale

class ProjNameSearchAdapter(internal var context: Context,internal var layoutResourceId: Int,data: Array<Projectlist>) : ArrayAdapter<Projectlist>(context, layoutResourceId, data) {
    var searchString = ""
    /**
     * Empty until a filter publishes, so a fresh adapter shows nothing even though data is full.
     */
    var resultsMatchingList: List<Projectlist> = ArrayList()
    internal var data: Array<Projectlist>? = data

    override fun getItem(position: Int): Projectlist? {
        // Reads the filtered list; position is not an index into data.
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
        view!!.lbl_name.text = resultsMatchingList[position].projectname
        // Equal entries resolve to the first match's index; an absent entry gives -1 and a null
        // data gives null.
        view!!.lbl_name.tag = data?.indexOf(resultsMatchingList[position])

        val spanString = resultsMatchingList[position].projectname.toLowerCase(Locale.getDefault())
        // With query "pro", "Project A" is underlined over characters 0 to 3, but "New Project",
        // also a match, is shown without underline.
        if (spanString.startsWith(searchString)) {
            // After startsWith succeeds this is always 0.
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
                // Blank or null input produces null values, which leaves the previous list and
                // searchString in place.
                if (constraint != null && !constraint.isBlank()) {
                    // Worked out on the filter's thread; the fields are set in publishResults.
                    val matches = findMatches(constraint.toString())
                    results.values = matches
                    results.count = matches.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // With zero results the view is invalidated; an empty match for a non-blank query
                // first clears resultsMatchingList here.
                if (results?.values != null) {
                    // Stored lowercased so getView can compare it with the lowercased name.
                    searchString = constraint.toString().toLowerCase(Locale.getDefault())
                    resultsMatchingList = results.values as MutableList<Projectlist>
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {

                    notifyDataSetInvalidated()
                }
            }
        }
    }


    private fun findMatches(constraints: String): List<Projectlist> {

        // Returns an empty list when data is null; the result is mutable, as publishResults casts
        // it.
        return data?.filter { it.projectname.contains(constraints, ignoreCase = true) }
                ?.toMutableList()?: ArrayList()
    }

}
