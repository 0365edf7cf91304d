/*
 * Shows a bottom sheet listing placeholder rows; the number of rows comes from the arguments that
 * newInstance sets. The host must implement Listener: the parent fragment if there is one,
 * otherwise the activity. onAttach binds the host and onDetach clears it. Tapping a row's
 * description passes its adapter position to the listener and closes the sheet.
 */
package com.solvevia.cementaid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * newInstance stores the row count under this key, and onViewCreated reads it back.
 */
const val ARG_ITEM_COUNT = "item_count"

class StockItemListDialogFragment : BottomSheetDialogFragment() {
    private var mListener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_stockitem_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager (context)
        // arguments!! throws if the fragment was created without arguments, so instances should
        // come from newInstance.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = StockItemAdapter(arguments!!.getInt(ARG_ITEM_COUNT))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the activity. If the chosen host does not
        // implement Listener, the cast throws ClassCastException.
        if (parentFragment != null) {
            mListener = parentFragment as Listener?
        } else {
            mListener = context as Listener
        }
    }

    override fun onDetach() {
        // Clearing the listener here means a click after detach reaches no host.
        mListener = null
        super.onDetach()
    }

    interface Listener {
        fun onStockItemClicked(position: Int)
    }

    private inner class ViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_nitification_item, parent, false)) {
        internal val text: TextView = itemView.findViewById(R.id.description)
        internal val uomText: TextView = itemView.findViewById(R.id.uomText)
        internal val quantity: TextView = itemView.findViewById(R.id.quantity)

        init {
            // Only the description view responds to taps. If no listener is set, a tap does
            // nothing and the sheet stays open.
            text.setOnClickListener {
                if (mListener != null) {
                    mListener!!.onStockItemClicked(adapterPosition)
                    dismiss()
                }
            }
        }
    }

    private inner class StockItemAdapter internal constructor(private val mItemCount: Int) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Each row's text is built from its position; for example, position 3 shows "item 3",
            // "13" and "23".
            holder.text.text = "item " + position
            holder.uomText.text = "1"+position
            holder.quantity.text ="2"+position
        }

        override fun getItemCount(): Int {
            return mItemCount
        }
    }

    companion object {

        /**
         * Stores itemCount in the arguments bundle, which onViewCreated needs.
         */
        fun newInstance(itemCount: Int): StockItemListDialogFragment {
            val fragment = StockItemListDialogFragment()
            val args = Bundle()
            args.putInt(ARG_ITEM_COUNT, itemCount)
            fragment.arguments = args
            return fragment
        }
    }
}
