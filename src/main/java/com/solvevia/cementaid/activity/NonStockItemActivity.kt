/*
 * Edits a list of non-stock item rows that travel with details chosen on an earlier screen.
 * onCreate reads those details and two JSON lists from the intent, seeds the rows from shared
 * preferences or with two blank rows, and hands the row list to StockItemAdapter, which binds each
 * row to an autocomplete field fed by the non-stock catalog. Text watchers copy every edit
 * straight into the row objects, so the list itself holds the editing state. The next button
 * prunes and checks the rows, saves them to shared preferences and opens HomeFinalActivity with
 * the same extras plus the rows as JSON.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.DeleteNonStockListener
import com.solvevia.cementaid.R
import com.solvevia.cementaid.adapter.NonStockItemSearchAdapter
import com.solvevia.cementaid.model.Nonstocklist
import com.solvevia.cementaid.model.Stocklist

/**
 * Acts as its own DeleteNonStockListener, so a row's remove click passed through the adapter lands
 * in onStockItemDEleteClicked.
 */
class NonStockItemActivity : AppCompatActivity(), DeleteNonStockListener {

    /**
     * Replaced by a new instance each time a row is added; the delete and prune paths notify
     * whichever instance is current.
     */
    internal lateinit var researchadapter: StockItemAdapter
    private var mListener: DeleteNonStockListener? = null
    /**
     * The editable rows; the adapter holds this same list object, so watcher edits and removals
     * here are what gets saved and sent.
     */
    internal var nonStockList: ArrayList<Nonstocklist> = ArrayList<Nonstocklist>()
    /**
     * Catalog of known non-stock items offered as autocomplete suggestions in each row.
     */
    internal var nonStockNameList: ArrayList<Nonstocklist> = ArrayList()
    /**
     * Parsed stock items; here they only allow the non-stock list to be empty when stock items
     * exist.
     */
    internal var stockList: ArrayList<Stocklist> = ArrayList()
    /**
     * Pass-through values copied from the incoming intent to the outgoing one unchanged.
     */
    var selectedFromLocation: String = ""
    var selectedFromLocationId: String = ""
    var selectedToLocation: String = ""
    var selectedToLocationId: String = ""
    var selectedToNotify: String = ""
    var selectedToNotifyName: String = ""
    var selectedVehicleNo: String = ""
    /**
     * Raw stock list JSON, forwarded as received rather than re-serialised.
     */
    var selectedStockList: String = ""
    var selectedNonStockName: String = ""
    /**
     * Set by the next-button check: true when any remaining row has a quantity of "" or "0".
     */
    var isEmpty: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_stockitem_list_dialog)

        mListener = this
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Non-Stock Items")
        // These fields are non-null Strings, so each of these extras has to be present in the
        // launching intent.
        selectedFromLocation = intent.getStringExtra("selectedFromLocation")
        selectedFromLocationId = intent.getStringExtra("selectedFromLocationId")
        selectedToLocation = intent.getStringExtra("selectedToLocation")
        selectedToLocationId = intent.getStringExtra("selectedToLocationId")
        selectedToNotify = intent.getStringExtra("selectedToNotify")
        selectedToNotifyName = intent.getStringExtra("selectedToNotifyName")
        selectedVehicleNo = intent.getStringExtra("selectedVehicleNo")
        selectedStockList = intent.getStringExtra("selectedstockList")
        selectedNonStockName = intent.getStringExtra("selectednonstockNameList")

        // An empty stock JSON string leaves stockList as the empty default.
        if (!selectedStockList.isEmpty()) {
            val listType = object : TypeToken<java.util.ArrayList<Stocklist>>() {

            }.type

            stockList = Gson().fromJson(selectedStockList, listType)
        }
        val listType1 = object : TypeToken<java.util.ArrayList<Nonstocklist>>() {

        }.type
        // Parsed without an emptiness check, unlike the stock list, so this extra has to hold a
        // JSON array.
        nonStockNameList = Gson().fromJson(selectedNonStockName, listType1)
        // Blank rows use quantity "0", which the delete handler treats as blank and the next
        // button treats as missing.
        var i = 0
        // Start with two empty rows
        while (i < 2) {


            val nonstocklist = Nonstocklist()
            nonstocklist.code = ""
            nonstocklist.description = ""
            nonstocklist.uom = ""
            nonstocklist.quantity = "0"
            nonStockList.add(nonstocklist)
            i++
        }
        // Rows saved by an earlier press of next replace the two blank rows, so coming back to
        // this screen restores the previous entries.
        val sharedPreferences = getSharedPreferences("NonStockListItems", MODE_PRIVATE)
        val non_stockListItems = sharedPreferences.getString("selectednonstockList", "")
        val listType2 = object : TypeToken<java.util.ArrayList<Nonstocklist>>() {

        }.type
        if (non_stockListItems.isNullOrEmpty()==false) {
            nonStockList = Gson().fromJson(non_stockListItems, listType2)
        }

        // The cast holds because mListener was set to this activity above.
        researchadapter =
            StockItemAdapter(this, R.layout.fragment_stockitem_list_dialog_item, nonStockList, mListener as NonStockItemActivity, nonStockNameList)
        val researchlist = findViewById<RecyclerView>(R.id.list)
        researchlist.adapter = researchadapter
        val fabadd = findViewById<FloatingActionButton>(R.id.add)

        // Appends a blank row, then attaches a fresh adapter over the same list, which rebinds
        // every row.
        fabadd.setOnClickListener {
            val nonstocklist = Nonstocklist()
            nonstocklist.code = ""
            nonstocklist.description = ""
            nonstocklist.uom = ""
            nonstocklist.quantity = "0"
            nonStockList.add(nonstocklist)
            researchadapter =
                StockItemAdapter(this, R.layout.fragment_stockitem_list_dialog_item, nonStockList, mListener as NonStockItemActivity, nonStockNameList)
            val researchlist = findViewById<RecyclerView>(R.id.list)
            researchlist.adapter = researchadapter
        }


        val fabnext = findViewById<TextView>(R.id.fabNonStock)
        fabnext.setOnClickListener {
            // Rows with no description are dropped first, so untouched blank rows never reach the
            // quantity check or the output.
            val iterator = nonStockList.iterator()

            while (iterator.hasNext()) {
                val no = iterator.next()
                if ((no.description == "")) {
                    iterator.remove()
                    researchadapter.notifyDataSetChanged()
                }
            }
            isEmpty = false
            // Only the exact strings "" and "0" count as missing; with rows of quantity "5" and
            // "0", the loop stops at the second and isEmpty is true.
            for (i in 0 until nonStockList.size) {

                if (nonStockList.get(i).quantity.equals("") || nonStockList.get(i).quantity.equals("0")) {
                    isEmpty = true
                    break
                } else {
                    isEmpty = false
                }
            }
            // With no non-stock rows left but stock items present, the loop above never runs,
            // isEmpty stays false and the empty list is saved and sent.
            if(nonStockList.isEmpty() && stockList.isEmpty())
            {
                Toast.makeText(this, "Please enter atleast one Stock/ Non Stock Items", Toast.LENGTH_SHORT).show()
            }
            else if (isEmpty) {

                Toast.makeText(this, "Please enter all the fields", Toast.LENGTH_SHORT).show()

            } else {
                // Saved before navigating so this screen can restore the rows later; apply writes
                // in the background.
                val editor = getSharedPreferences("NonStockListItems", MODE_PRIVATE).edit()
                editor.putString("selectednonstockList", """${Gson().toJson(nonStockList)}""")
                editor.apply()
                // Each value goes out as the same string it arrived as; the rows go as JSON
                // identical to what was just saved.
                val homeIntent = Intent(this, HomeFinalActivity::class.java)
                homeIntent.putExtra("selectedFromLocation", """$selectedFromLocation""")
                homeIntent.putExtra("selectedFromLocationId", """$selectedFromLocationId""")
                homeIntent.putExtra("selectedToLocation", """$selectedToLocation""")
                homeIntent.putExtra("selectedToLocationId", """$selectedToLocationId""")
                homeIntent.putExtra("selectedToNotify", """$selectedToNotify""")
                homeIntent.putExtra("selectedToNotifyName", """$selectedToNotifyName""")
                homeIntent.putExtra("selectedVehicleNo", """$selectedVehicleNo""")
                homeIntent.putExtra("selectedstockList", """$selectedStockList""")
                homeIntent.putExtra("selectednonstockList", """${Gson().toJson(nonStockList)}""")
                startActivity(homeIntent)
            }

        }


    }

    /**
     * Back closes this screen; the toolbar up arrow reaches here through onOptionsItemSelected.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called from a row's remove icon; removal is by object, so the position argument plays no
     * part in it.
     */
    override fun onStockItemDEleteClicked(position: Int, obj: Nonstocklist) {
        // A blank row is removed without asking
        if ((obj.description == "" && (obj.quantity == "" || obj.quantity == "0"))) {
            nonStockList.remove(obj)
            researchadapter.notifyDataSetChanged()
        } else {
            // A row with any content asks for confirmation first; only YES removes it and
            // refreshes the list.
            val build = AlertDialog.Builder(this)
            build.setMessage("Are you sure you want to Delete?").setCancelable(true)
            build.setPositiveButton("YES",
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                    nonStockList.remove(obj)
                    researchadapter.notifyDataSetChanged()
                })
            build.setNegativeButton("NO",
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                })
            val dialog = build.create()
            dialog.setTitle("Confirmation")

            dialog.show()
        }
    }

    /**
     * Holds one row's views; bean is the row object currently bound, and the text watchers write
     * into it.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_stockitem_list_dialog_item, parent, false)) {
        internal val text: AutoCompleteTextView = itemView.findViewById<AutoCompleteTextView>(R.id.description)
        internal val uomText: TextView = itemView.findViewById<TextView>(R.id.uomText)
        internal val quantity: EditText = itemView.findViewById<EditText>(R.id.quantity)
        internal val remove: ImageView = itemView.findViewById<ImageView>(R.id.remove)
        var bean: Nonstocklist = Nonstocklist()

    }

    /**
     * Inside this adapter, stockList is the non-stock row list passed in, not the activity's
     * Stocklist list, and selectedNonStockName is the catalog.
     */
    inner class StockItemAdapter(
        private val mItemCount: NonStockItemActivity,
        itemLayout: Int,
        var stockList: java.util.ArrayList<Nonstocklist>,
        var mListener: DeleteNonStockListener,
        var selectedNonStockName: java.util.ArrayList<Nonstocklist>
    ) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun getItemCount(): Int {
            return stockList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The bean is assigned before setText because setText fires the watchers added on
            // earlier binds, and they write into whatever bean the holder holds at that moment.
            holder.bean = stockList.get(position)
            holder.text.setText(holder.bean.description)
            holder.uomText.setText(holder.bean.uom)
            holder.quantity.setText(holder.bean.quantity)


            // Both the tag and the row object passed on click are fixed at bind time.
            holder.remove.tag = position
            holder.remove.setOnClickListener { v -> mListener.onStockItemDEleteClicked(v.getTag() as Int, stockList.get(position)) }
            // A new suggestion adapter over an array copy of the catalog is built on every bind.
            val adapter =  NonStockItemSearchAdapter(this@NonStockItemActivity, R.layout.row, selectedNonStockName.toTypedArray())
            holder.text.setAdapter<NonStockItemSearchAdapter>(adapter)
            // Suggestions appear after one typed character.
            holder.text.setThreshold(1)
            // The catalog index is read from the tag on the clicked suggestion's lbl_name view,
            // not from the click position, so the search adapter has to tag each suggestion with
            // its index into the catalog.
            holder.text.onItemClickListener = AdapterView.OnItemClickListener { parent, arg1, position, id ->
                holder.text.setText(selectedNonStockName[arg1.findViewById<TextView>(R.id.lbl_name).tag as Int].description)
                holder.uomText.setText(selectedNonStockName[arg1.findViewById<TextView>(R.id.lbl_name).tag as Int].uom)
                holder.quantity.setText(selectedNonStockName[arg1.findViewById<TextView>(R.id.lbl_name).tag as Int].quantity)
                // Code and purchase price have no view, so they go to the bean directly; the three
                // setText calls above reach the bean through the watchers.
                holder.bean.code = selectedNonStockName[arg1.findViewById<TextView>(R.id.lbl_name).tag as Int].code
                holder.bean.purchaseprice =
                    selectedNonStockName[arg1.findViewById<TextView>(R.id.lbl_name).tag as Int].purchaseprice

            }

            // These watchers keep the bean in step with every keystroke, so the list is current
            // when next is pressed.
            setDescriptionChangeListener(holder)
            setUomChangeListener(holder)
            setOtyChangeListener(holder)
        }
    }

/**
 * Copies the description text into the bound row on every change; an empty field stores "", which
 * makes the row drop out when next is pressed.
 */
private fun setDescriptionChangeListener(holder: ViewHolder) {
    holder.text.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().length > 0)
                holder.bean?.description = s.toString()
            else {
                holder.bean?.description = ""
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    })
}

/**
 * Mirrors the unit text into the bound row; the unit view is only filled from a chosen suggestion
 * or from an existing bean.
 */
private fun setUomChangeListener(holder: ViewHolder) {
    holder.uomText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().length > 0)
                holder.bean?.uom = s.toString()
            else {
                holder.bean?.uom = ""
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    })
}

/**
 * Stores the quantity as typed text, not a number; clearing the field stores "", which the next
 * button reports as a missing field.
 */
private fun setOtyChangeListener(holder: ViewHolder) {
    holder.quantity.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            if (s.toString().length > 0)
                holder.bean?.quantity = s.toString()
            else {
                holder.bean?.quantity = ""
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    })
}


}
