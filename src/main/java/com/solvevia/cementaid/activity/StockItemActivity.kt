/*
 * Lets the user build a list of stock rows (description, unit, quantity) for a move between two
 * locations, then passes that list on to NonStockItemActivity. onCreate reads the route details
 * from the launching intent, restores any rows saved earlier in the StockListItems preferences,
 * and calls getStockListName. The server reply to that call supplies the catalogue used for
 * autocomplete and the non-stock list that is forwarded later. The activity's stockList is the
 * same ArrayList the StockItemAdapter displays, so every add, remove or edit works on that one
 * list and is followed by a notify or a new adapter. Edits in a row flow back into its Stocklist
 * object through TextWatchers attached to each bound ViewHolder.
 */
package com.solvevia.cementaid.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.DeleteStockListener
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.adapter.StockItemSearchAdapter
import com.solvevia.cementaid.model.Nonstocklist
import com.solvevia.cementaid.model.Stocklist
import com.vcs.iocl.BaseActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_stockitem_list_dialog.*

class StockItemActivity : BaseActivity(), DeleteStockListener {
    // Called from a row's remove icon through the adapter. A row counts as blank when its
    // description is "" and its quantity is "" or "0", and such a row is dropped at once. Any
    // other row is removed only after the user confirms. For example, a row with description ""
    // and quantity "3" still asks first.
    override fun onStockItemDEleteClicked(position: Int, obj: Stocklist) {
        if(obj.description=="" && (obj.quantity=="" || obj.quantity=="0"))
        {
            // remove(obj) drops the first element equal to obj from the list the adapter also
            // holds, so notifyDataSetChanged is enough to redraw.
            stockList.remove(obj)
            researchadapter!!.notifyDataSetChanged()
        }
        else
        {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure you want to Delete?").setCancelable(true)

            // Removal happens only in this handler; NO, back or an outside tap leave the list
            // unchanged.
            builder.setPositiveButton("YES", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                    stockList.remove(obj)
                    researchadapter!!.notifyDataSetChanged()
                }
            })
            builder.setNegativeButton("NO", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })
            val alertDialogBuilder = builder.create()
            alertDialogBuilder.setTitle("Confirmation")
            alertDialogBuilder.show()

        }

    }
    // Set to this activity in onCreate and handed to every StockItemAdapter, which calls back into
    // onStockItemDEleteClicked through it.
    private var mListener: DeleteStockListener? = null

    // Rows being edited on screen. The adapter shares this list by reference, and it is written as
    // JSON both to preferences and to the next activity.
    internal var stockList: ArrayList<Stocklist> = ArrayList()

    internal var originalList: ArrayList<Stocklist> = ArrayList()
    internal var progressdialog: ProgressDialog? = null
    // Catalogue returned by searchstockitems. It feeds each row's autocomplete and supplies code
    // and purchaseprice when an entry is picked.
    internal var stockNameList: ArrayList<Stocklist> = ArrayList()
    // Filled from the same reply and only passed on, as JSON, to NonStockItemActivity.
    internal var nonstockNameList: ArrayList<Nonstocklist> = ArrayList()
    // Assigned when the server reply arrives and again on each add tap, each time as a new adapter
    // over stockList.
    internal lateinit var researchadapter: StockItemAdapter

    // Route details read from the launching intent, sent in the search request and forwarded
    // unchanged to NonStockItemActivity.
    var selectedFromLocation: String = ""
    var selectedFromLocationId: String = ""
    var selectedToLocation: String = ""
    var selectedToLocationId: String = ""
    var selectedToNotify: String = ""
    var selectedToNotifyName: String = ""
    var selectedVehicleNo: String = ""
    // Result of the non-stock button's check: true when some remaining row has quantity "" or "0".
    var isEmpty: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_stockitem_list_dialog)
        mListener = this
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Stock Items")

        // Every route extra is asserted non-null, so a launching intent missing any of these keys
        // throws here before the list is loaded.
        selectedFromLocation = intent.getStringExtra("selectedFromLocation")!!
        selectedFromLocationId = intent.getStringExtra("selectedFromLocationId")!!
        selectedToLocation = intent.getStringExtra("selectedToLocation")!!
        selectedToLocationId = intent.getStringExtra("selectedToLocationId")!!
        selectedToNotify = intent.getStringExtra("selectedToNotify")!!
        selectedToNotifyName = intent.getStringExtra("selectedToNotifyName")!!
        selectedVehicleNo = intent.getStringExtra("selectedVehicleNo")!!

        // Rows saved by the non-stock button on an earlier visit are restored, so returning to
        // this screen keeps them. An empty or absent value leaves stockList empty.
        val settings: SharedPreferences = getSharedPreferences("StockListItems", Context.MODE_PRIVATE)
        val oldListString: String? = settings?.getString("selectedstockList", "")
        val listType = object : TypeToken<ArrayList<Stocklist>>() {}.type
        if (oldListString != null && oldListString != "") {
            stockList = Gson().fromJson<ArrayList<Stocklist>>(oldListString, listType)
        }


        // The adapter is created only when this request succeeds or add is tapped, so restored
        // rows are not shown before then.
        getStockListName()


        // Each tap appends a blank row with quantity "0" and builds a fresh adapter over the same
        // list, which redraws every row.
        add.setOnClickListener { view ->
            val stocklist = Stocklist()
            stocklist.code = ""
            stocklist.description = ""
            stocklist.uom = ""
            stocklist.quantity = "0"
            stockList.add(stocklist)

            researchadapter = StockItemAdapter(this@StockItemActivity, R.layout.fragment_stockitem_list_dialog_item, stockList, mListener as StockItemActivity, stockNameList)
            list.adapter = researchadapter

        }

        // Drops rows with no description, then requires a quantity on every row left before saving
        // and moving on. Example: rows ("Cement","5"), ("","0"), ("Sand","0") become two rows; the
        // Sand row fails the check and a toast is shown.
        fabNonStock.setOnClickListener { view ->

            val iter = stockList.iterator()
            while (iter.hasNext())
            {
                val str = iter.next()
                if (str.description == "") {
                    iter.remove()
                    researchadapter.notifyDataSetChanged()
                }
            }

            // The first row whose quantity is "" or "0" stops the loop with isEmpty true. It is
            // reset first, so with no rows left it is false.
            isEmpty=false
            for(i in 0 until stockList.size) {

                if(stockList[i].quantity==""||stockList[i].quantity=="0")
                {
                    isEmpty=true
                    break
                }
                else
                    isEmpty=false
            }

            if(isEmpty)
            {
                Toast.makeText(this@StockItemActivity, "Please enter all the fields", Toast.LENGTH_SHORT).show()
            }
            else {
                println("---" + stockList.size)
                // The same JSON is stored under selectedstockList so that onCreate can restore
                // these rows later, and it is also sent as an extra.
                val settings: SharedPreferences = getSharedPreferences("StockListItems", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = settings.edit()
                editor.putString("selectedstockList", "" + Gson().toJson(stockList))
                editor.apply()
                // "" + value turns each field into a String extra, and the two lists travel as
                // Gson JSON strings.
                val i = Intent(this@StockItemActivity, NonStockItemActivity::class.java)
                i.putExtra("selectedFromLocation", "" + selectedFromLocation)
                i.putExtra("selectedFromLocationId", "" + selectedFromLocationId)
                i.putExtra("selectedToLocation", "" + selectedToLocation)
                i.putExtra("selectedToLocationId", "" + selectedToLocationId)
                i.putExtra("selectedToNotify", "" + selectedToNotify)
                i.putExtra("selectedToNotifyName", "" + selectedToNotifyName)
                i.putExtra("selectedVehicleNo", "" + selectedVehicleNo)
                i.putExtra("selectedstockList", "" + Gson().toJson(stockList))
                i.putExtra("selectednonstockNameList", "" + Gson().toJson(nonstockNameList))
                startActivity(i)
            }
        }

    }

    // Also reached from the toolbar up arrow through onOptionsItemSelected.
    override fun onBackPressed() {

        finish()
        super.onBackPressed()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // The up arrow behaves exactly like back; every other item goes to the superclass.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }


        return super.onOptionsItemSelected(item)
    }
    // Posts the route and session fields to searchstockitems with an empty searchitem, behind a
    // spinner the user cannot dismiss. The reply is handled on the main thread, and the spinner
    // closes in onComplete, in the isSaved "false" branch, or in onError.
    fun getStockListName() {

        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.setIndeterminate(true)
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "searchstockitems")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("fromlocation", selectedFromLocation)
                .addBodyParameter("fromlocationcode", selectedFromLocationId)
                .addBodyParameter("tolocation", selectedToLocation)
                .addBodyParameter("tolocationcode", selectedToLocationId)
                .addBodyParameter("tonotify", selectedToNotify)
                .addBodyParameter("vehicleno", selectedVehicleNo)
                .addBodyParameter("searchitem", "")
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)

                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<JsonObject> {
                    override fun onComplete() {
                        progressdialog!!.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is added to the compositeDisposable inherited from
                        // BaseActivity.
                        compositeDisposable.add(d)
                    }

                    // isSaved is compared as a string: only "false" counts as a failure, and any
                    // other value takes the success branch.
                    override fun onNext(userobject: JsonObject) {
                        val isSaved = userobject.get("isSaved").asString
                        val message = userobject.get("message").asString

                        if (isSaved == "false")
                        {
                            progressdialog!!.dismiss()

                            // On this exact message, OK clears the stored "id" preference,
                            // refreshes the singleton values and reopens the login screen.
                            if (message == "authentication failed") {
                                val builder1 = AlertDialog.Builder(this@StockItemActivity)
                                builder1.setCancelable(false)
                                        .setTitle("Alert")
                                        .setMessage("" + message)
                                        .setPositiveButton("Ok") { di, _ ->
                                            di.dismiss()
                                            DataUtils.setPref(this@StockItemActivity, "id", "")
                                            ApplicationSingleton.RefreshValues(this@StockItemActivity)
                                            val n = Intent(this@StockItemActivity, LoginActivity::class.java)
                                            // CLEAR_TASK together with NEW_TASK empties the
                                            // current task, so LoginActivity becomes its only
                                            // activity.
                                            n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(n)
                                            // finishAffinity is available from Jelly Bean (API
                                            // 16); older devices finish only this activity.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                finishAffinity()
                                            } else {
                                                finish()
                                            }


                                        }
                                val alert11 = builder1.create()
                                alert11.show()
                            } else {

                                // Any other failure message is shown as it is, in a cancelable
                                // dialog whose OK only closes it.
                                val dialogBuilder = AlertDialog.Builder(this@StockItemActivity)
                                dialogBuilder.setMessage(message)
                                        .setCancelable(true)

                                //creating dialog box
                                val alert = dialogBuilder.create()
                                alert.setButton(
                                        DialogInterface.BUTTON_POSITIVE,
                                        "OK",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, id: Int) {

                                            }
                                        })

                                alert.setTitle("Failure")
                                alert.show()
                            }


                        } else {


                            // Both arrays are parsed with Gson TypeTokens and replace the previous
                            // catalogue lists.
                            val stockNameListSting: JsonArray = userobject.getAsJsonArray("stocklist")
                            val listType = object : TypeToken<ArrayList<Stocklist>>() {}.type
                            stockNameList = Gson().fromJson<ArrayList<Stocklist>>(stockNameListSting, listType)


                            val nonstockNameListSting: JsonArray = userobject.getAsJsonArray("nonstocklist")
                            val listType2 = object : TypeToken<ArrayList<Nonstocklist>>() {}.type
                            nonstockNameList = Gson().fromJson<ArrayList<Nonstocklist>>(nonstockNameListSting, listType2)

                            // The range 0..1 appends two blank rows after any restored rows, so
                            // three restored rows become five.
                            for(i in 0..1) {

                                val stocklist = Stocklist()
                                stocklist.code = ""
                                stocklist.description = ""
                                stocklist.uom = ""
                                stocklist.quantity = "0"
                                stockList.add(stocklist)
                            }
                            // The adapter gets stockList by reference, which lets later removals
                            // in the activity show after a notify.
                            researchadapter = StockItemAdapter(this@StockItemActivity, R.layout.fragment_stockitem_list_dialog_item, stockList, mListener as StockItemActivity, stockNameList)
                            list.adapter = researchadapter

                        }
                    }

                    // An errorDetail of "connectionError" gives the network toast; any other error
                    // shows "Server Error".
                    override fun onError(e: Throwable) {
                        progressdialog!!.dismiss()
                        if ((e as ANError).errorDetail == "connectionError") {
                            Toast.makeText(this@StockItemActivity, "Network Connection Error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@StockItemActivity, "Server Error", Toast.LENGTH_SHORT).show()
                        }
                    }

                })

    }
    // Binds the rows of stockList, the activity's own list passed by reference. Each bound row
    // gets its own autocomplete over stockNameList and its own TextWatchers, and remove clicks go
    // to mListener.
    inner class StockItemAdapter constructor (
            private val mItemCount : StockItemActivity , layoutRes :Int ,
            var stockList : ArrayList<Stocklist>,
            var mListener: DeleteStockListener, var stockNameList: ArrayList<Stocklist>)
        : RecyclerView.Adapter<StockItemActivity.ViewHolder>()
    {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Every row uses the same layout, so viewType is not consulted.
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // holder.bean must be set before the setText calls. A recycled holder still carries
            // watchers from earlier binds that write into holder.bean, so with this order they
            // store the row's own values back into it.
            val bean = stockList[position]
            holder.bean=bean
            holder.text.setText(holder.bean.description)
            holder.uomText.setText(holder.bean.uom)
            holder.quantity.setText(holder.bean.quantity)
            // The position is kept as a tag and read back at click time to pick the bean and
            // report the position.
            holder.remove.setTag(position)

            //set a click listeners

            holder.remove.setOnClickListener({
                val position = it.getTag() as Int
                val bean = stockList[position]
                mListener.onStockItemDEleteClicked(position, bean!!)

            })
            // A new search adapter is built on each bind over an array copy of stockNameList. A
            // threshold of 1 shows suggestions after one typed character.
            val adapter = StockItemSearchAdapter(this@StockItemActivity, R.layout.row, stockNameList.toTypedArray())


            holder.text.setAdapter(adapter)
            holder.text.setThreshold(1)


            // The catalogue entry is found by the Int tag on the picked row's lbl_name view, used
            // as an index into stockNameList rather than the click position.
            holder.text.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    val lblName = view.findViewById<TextView>(R.id.lbl_name)
                    // These setText calls fire the watchers, which copy description, uom and
                    // quantity into the bean. code and purchaseprice have no view, so they are set
                    // on the bean directly.
                    holder.text.setText(stockNameList.get(lblName.getTag() as Int)!!.description)
                    holder.uomText.setText(stockNameList.get(lblName.getTag() as Int)!!.uom)
                    holder.quantity.setText(stockNameList.get(lblName.getTag() as Int)!!.quantity)
                    holder.bean!!.code = stockNameList.get(lblName.getTag() as Int)!!.code
                    holder.bean!!.purchaseprice = stockNameList.get(lblName.getTag() as Int)!!.purchaseprice
                 }
            }
            )

            // Watchers are added on every bind and read holder.bean only when the text changes.
            setDescriptionChangeListener(holder)
            setUomChangeListener(holder)
            setOtyChangeListener(holder)
        }

        /**
         * Grows and shrinks with the shared stockList, so it reflects adds and removals once the
         * adapter is notified.
         */
        override fun getItemCount(): Int = stockList.size
    }



    // Holds the views of one row and bean, the Stocklist that row currently edits. bean starts as
    // an empty Stocklist and is replaced on every bind.
    inner class ViewHolder constructor(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_stockitem_list_dialog_item, parent, false)) {
        internal val text: AutoCompleteTextView = itemView.findViewById<AutoCompleteTextView>(R.id.description)
        internal val uomText: TextView = itemView.findViewById<TextView>(R.id.uomText)
        internal val quantity: EditText = itemView.findViewById<EditText>(R.id.quantity)
        internal val remove: ImageView = itemView.findViewById<ImageView>(R.id.remove)
        var bean = Stocklist()
       }
    // Keeps the bean's description in step with the field; both branches store the current text,
    // so an empty field gives "".
    private fun setDescriptionChangeListener(holder: ViewHolder) {
        holder.text?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    holder.bean.description = s.toString()

                } else {
                    holder.bean.description = ""

                }
            }
        })
    }
    // uomText is a plain TextView, so its text changes only through the setText calls made when
    // binding or picking a catalogue entry.
    private fun setUomChangeListener(holder: ViewHolder) {
        holder.uomText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    holder.bean.uom = s.toString()

                } else {
                    holder.bean.uom = ""

                }
            }
        })
    }
    // Quantity stays a raw string. "" and "0" are what the delete and non-stock checks treat as
    // unset, while a value such as "00" passes them.
    private fun setOtyChangeListener(holder: ViewHolder) {
        holder.quantity?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    holder.bean.quantity = s.toString()

                } else {
                    holder.bean.quantity = ""

                }
            }
        })
    }

}
