/*
 * Shows employees in a RecyclerView with one checkbox per row, and narrows them by name through
 * its Filter. Rows are drawn from tempList, while originalList stays the full source that every
 * search scans. publishResults swaps tempList and records the lowercased query, which
 * onBindViewHolder then underlines. Selection lives on each EmployeeModel. Every checkbox click,
 * including a tap on the row, reports that model to the EmployeeAddedListener, so the caller can
 * keep its chosen set while searches come and go.
 */
package com.solvevia.cementaid.activity

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.solvevia.cementaid.R
import com.solvevia.cementaid.model.EmployeeModel

import java.util.Locale

/**
 * tempList is what the rows show and count, and it can be replaced by a filtered list or by
 * originalList itself. originalList is only read here. Selection flags are set on the shared model
 * objects, so both lists see them.
 */
class EmployeeAdapter(private val context: Context,private var tempList : ArrayList<EmployeeModel>?,private val originalList: ArrayList<EmployeeModel>,
                     private val employeeAddedListener: EmployeeAddedListener): RecyclerView.Adapter<EmployeeAdapter.ViewHolder>(),Filterable {
    /**
     * Lowercased text of the last published search, read by onBindViewHolder to place the
     * underline; it starts out empty.
     */
    internal var searchString:String = ""
    override// getting the size of the list
    fun getItemCount(): Int {
        // Counts the current list, so after a search this is the number of matches rather than the
        // number of all employees.
        return tempList!!.size
    }

    override// inflating the row Layout (employee_list_item.xml)
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.employee_list_item, parent, false)
        return ViewHolder(v,viewType,context)
    }

    override// Binding the data to the UI Elements (name with search match underlined, checkbox)
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val u:EmployeeModel = tempList!![position]

        // Setting the plain name first drops any underline left over from this holder's previous
        // row.
        holder.content.text = u.employeename
        // Only the first match is underlined. Its position comes from the same lowercased name
        // that the contains check used, so "Ravi Kumar" searched with "kum" gives startPos 5 and
        // endPos 8. An empty searchString matches at 0 and gives a zero-length span.
        if (u.employeename!!.toLowerCase(Locale.getDefault()).contains(searchString)){
            val startPos = u.employeename!!.toLowerCase(Locale.getDefault()).indexOf(searchString!!)
            val endPos = startPos + searchString.length
            val spanText: Spannable = Spannable.Factory.getInstance().newSpannable(holder.content.text)

            spanText.setSpan(UnderlineSpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.content.text = spanText
        }

        holder.chkSelected.isChecked = u.isSelected
        // The row's model is stored on the checkbox so the click reads the item bound now, since
        // holders are recycled and rebound at other positions.
        holder.chkSelected.tag = u

        // Set again on every bind, which replaces the listener left from the holder's previous
        // row.
        holder.chkSelected.setOnClickListener({
            val cb = it as AppCompatCheckBox
            val contact = cb.tag as EmployeeModel
            // Selection is kept on the model, so the isChecked restore above shows it again after
            // scrolling.
            contact.isSelected = cb.isChecked
            u.isSelected = cb!!.isChecked
            // Fires on both checking and unchecking.
            employeeAddedListener.onEmployeeAddedOrRemoved(u)

        })
    }


    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Example: for the names "Mason One" and "Mason Two", the constraint "TWO" lowercases
             * to "two" and only the second row is kept, while "mason" keeps both.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {

                // This runs on the filter's worker thread, so it only fills locals: the fields
                // that binding and counting read are set in publishResults.
                val query = constraint.toString().toLowerCase(Locale.getDefault())
                val matches: ArrayList<EmployeeModel>

                // An empty constraint shows the whole originalList instance, not a copy.
                if (constraint.length == 0) {
                    matches = originalList
                } else {
                    // Each search starts from originalList, so a new query never narrows an
                    // earlier result.
                    matches = ArrayList<EmployeeModel>()
                    for (row in originalList) {
                        if (row.employeename!!.toLowerCase().contains(query)) {
                            matches.add(row)
                        }
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = matches
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Runs on the UI thread after performFiltering finishes, so the underline text,
                // the list swap and the refresh happen together.
                searchString = constraint.toString().toLowerCase(Locale.getDefault())
                // The cast holds because performFiltering always stores an ArrayList in values.
                tempList = results.values as ArrayList<EmployeeModel>
                // A full refresh, because both the set of rows and the underline positions can
                // change.
                notifyDataSetChanged()
            }
        }
    }



    // Static inner class to initialize the views of rows
    class ViewHolder(itemView: View,i:Int,c:Context) : RecyclerView.ViewHolder(itemView) {
        internal var c = c
        internal var content: TextView
        internal var cardview: LinearLayout
        internal var chkSelected: AppCompatCheckBox

        /**
         * The views are looked up once per holder, so binding does not search the layout again.
         */
        init
        {
            content = itemView.findViewById(R.id.content)
            cardview = itemView.findViewById(R.id.cardview)
            chkSelected = itemView.findViewById(R.id.chkSelected)

            // A tap anywhere on the row goes through the checkbox's own click listener, so
            // selection and the callback behave the same.
            cardview.setOnClickListener({
                // performClick toggles the checkbox before running its click listener, so that
                // listener reads the new checked state.
                chkSelected.performClick()

            })
        }

    }

    /**
     * Called with the model after its isSelected has been set to the checkbox state.
     */
    interface EmployeeAddedListener
    {
        fun onEmployeeAddedOrRemoved(employeeModel: EmployeeModel)
    }
}
