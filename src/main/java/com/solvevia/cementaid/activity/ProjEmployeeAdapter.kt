/*
 * Shows employees in a RecyclerView with a checkbox per row and narrows the rows by name through a
 * Filter. The Filter builds a subset of originalList on its worker thread, then publishResults
 * swaps in the displayed list and the lowercased search text and triggers a full rebind. On bind,
 * the first match of the search text in a name is underlined. Ticking a row's checkbox, or tapping
 * its card, writes isSelected onto the shared model and reports it to EmployeeAddedListener.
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
 * tempList holds the rows on screen and originalList is the source every search starts from.
 * Filtered lists hold the same model objects, so isSelected survives a change of search.
 */
class ProjEmployeeAdapter (private val context: Context,
                            private var tempList: ArrayList<EmployeeModel>?,
                            private val originalList : ArrayList<EmployeeModel>,
                            private val employeeAddedListener: EmployeeAddedListener) :
    RecyclerView.Adapter<ProjEmployeeAdapter.ViewHolder>() , Filterable {
    /**
     * Starts empty, and an empty string is contained in every name. So before any search, each
     * bind adds a zero-length span at index 0, which underlines nothing.
     */
    internal var searchString = ""
    override fun getItemCount(): Int {
        return tempList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.employee_list_item, parent, false)
        return ViewHolder(itemView,viewType,context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = tempList!![position]

        holder.content.setText(model.employeename)

        //spannable object is used for creating underline for searched content
        if (model.employeename!!.lowercase(Locale.getDefault()).contains(searchString)) {
            val startIndex =
                model.employeename!!.lowercase(Locale.getDefault()).indexOf(searchString)
            val stopIndex = startIndex + searchString.length
            val spannableB = Spannable.Factory.getInstance().newSpannable(holder.content.text)
            // For the name "Ravi Kumar" and the search "kum", the underline covers indexes 5 to 8.
            spannableB.setSpan(UnderlineSpan(), startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.content.text = spannableB
        }

        //check whether the employee has been selected.
        if (model.isSelected) {
            holder.chkSelected.isChecked = true
        } else {
            holder.chkSelected.isChecked = false
        }
        holder.chkSelected.tag = model
        // The listener is set again on each bind, so a recycled holder only ever updates the row
        // it is currently showing.
        holder.chkSelected.setOnClickListener { v ->
            val cb = v as AppCompatCheckBox

            // The tag and the captured model are the same object set on this bind, so both
            // assignments update one model before the listener is told.
            val dataModel = cb.tag as EmployeeModel
            dataModel.isSelected = cb.isChecked

            model.isSelected = cb.isChecked

            employeeAddedListener.onEmployeeAddedOrRemoved(model)

        }
    }

    class ViewHolder(itemView: View, viewType: Int, internal var c: Context) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView = itemView.findViewById<TextView>(R.id.content)
        internal var cardview: LinearLayout = itemView.findViewById<LinearLayout>(R.id.cardview)
        internal var chkSelected: AppCompatCheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.chkSelected)

        init {

            // performClick toggles the checkbox and runs its click listener, so a tap on the card
            // follows the same path as a tap on the box.
            cardview.setOnClickListener { chkSelected.performClick() }
        }

    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence): FilterResults {
                // This runs on the filter's worker thread, so it works on locals only and
                // publishResults sets the adapter's fields on the main thread.
                val searchString = constraint.toString().lowercase(Locale.getDefault())
                var tempList: ArrayList<EmployeeModel>?
                if (constraint.toString().isEmpty()) {
                    // An empty query returns originalList itself, not a copy.
                    tempList = originalList
                } else {
                    tempList = originalList

                    val filteredList: ArrayList<EmployeeModel> = ArrayList<EmployeeModel>()

                    // The match ignores case, since both sides are lowercased. For example, "AB"
                    // becomes "ab" and keeps any name containing "ab".
                    for (row in tempList!!) {
                        if (row.employeename!!.lowercase(Locale.getDefault()).contains(searchString)) {
                            filteredList.add(row)
                        }
                    }
                    tempList = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = tempList
                return filterResults
            }


            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // searchString is stored here, on the main thread, so the following rebind
                // underlines the same text that picked the rows.
                searchString = constraint.toString().lowercase(Locale.getDefault())
                tempList = results.values as ArrayList<EmployeeModel>
                notifyDataSetChanged()
            }

        }
    }

    interface EmployeeAddedListener {
        fun onEmployeeAddedOrRemoved(employeeModel: EmployeeModel)
    }

}
