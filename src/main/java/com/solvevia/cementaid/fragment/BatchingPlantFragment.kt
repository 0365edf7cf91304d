/*
 * Loads a list of batching plants from the server, shows it in a searchable RecyclerView, and
 * opens an edit screen when a row is tapped. onViewCreated first clears several preference files,
 * then wires the search box, reads back the last selection and calls getLocationName.
 * getLocationName shows a blocking spinner, posts the request, and on success builds the adapter
 * with the plant list and the extra project, plant-item and day-count data. The search box can
 * filter only after that adapter exists. A tap stores the chosen plant and the extra data in the
 * "BatchPlant" preferences before starting BatchingPlantEdit. The host activity must implement
 * BatchingListener, or onAttach throws.
 */
package com.solvevia.cementaid.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.activity.BatchingPlantEdit
import com.solvevia.cementaid.model.Batchplantlist
import com.solvevia.cementaid.model.Plantitem
import com.solvevia.cementaid.model.Projectlist

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

class BatchingPlantFragment : Fragment() {
    /**
     * Holds the spinner from the latest getLocationName call, so the response callbacks and
     * onDestroyView can dismiss it.
     */
    internal var progressdialog: ProgressDialog? = null
    private var param1: String? = null
    private var param2: String? = null
    private var listener: BatchingListener? = null
    lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter
    /**
     * Collects the request's subscription so that clear() in onDestroyView can cancel it.
     */
    internal var compositeDisposable = CompositeDisposable()
    var batchPlantList = ArrayList<Batchplantlist>()
    var plantitemList = ArrayList<Plantitem>()
    var ProjectList = ArrayList<Projectlist>()
    var batchingplantitem = ""
    /**
     * Defaults to "0" until onViewCreated reads a saved id, and stays "0" when no plant has been
     * saved yet.
     */
    var batchingplantid = "0"

    /**
     * Holds the server's "previousday" value as text and stays "0" until a successful response
     * arrives.
     */
    var daycount="0"
    var batchplantlist = JsonArray()
    var projectlist = JsonArray()
    var plantitem =JsonArray()

    /**
     * Reads back the two strings that newInstance placed in the arguments bundle. The bundle is
     * absent when the fragment was created without newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = arguments!!.getString("param1")
            param2 = arguments!!.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.batching_plant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each time the view is created, every listed key in these four preference files is
        // overwritten with an empty string. apply() changes the in-memory values at once and
        // writes to disk later in the background.
        val editor = context!!.getSharedPreferences("BatchPlantEdit", Context.MODE_PRIVATE).edit()
        editor.putString("projectItem", "")
        editor.putString("projectId", "")
        editor.putString("plantItem", "")
        editor.putString("plantId", "")
        editor.putString("projpos", "")
        editor.putString("plantpos", "")
        editor.putString("uomValue", "")
        editor.putString("qntyValue", "")
        editor.putString("selecteddateValue", "")
        editor.putString("selecteddateDBValue", "")
        editor.apply()

        val editor1 = context!!.getSharedPreferences("BatchPlantEditItem", Context.MODE_PRIVATE).edit()
        editor1.putString("blantListItem", "")
        editor1.apply()

        val editor11 = context!!.getSharedPreferences("BatchPlantEmployee", Context.MODE_PRIVATE).edit()
        editor11.putString("employeeListItem", "")
        editor11.apply()

        val editor12 = context!!.getSharedPreferences("BatchPlantTimesheet", Context.MODE_PRIVATE).edit()
        editor12.putString("date", "")
        editor12.putString("startTime", "")
        editor12.putString("endTime", "")
        editor12.putString("rstMind", "")
        editor12.putString("remarkd","")
        editor12.apply()

        requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<SearchView>(R.id.search).onActionViewExpanded()
        requireView().findViewById<SearchView>(R.id.search).setQueryHint("Search Batching Plant")
        // Both callbacks filter only once the adapter exists, so typing before the first
        // successful response does nothing. Returning false on submit lets SearchView also perform
        // its default submit action.
        requireView().findViewById<SearchView>(R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.getFilter().filter(s)
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.getFilter().filter(s)
                return true
            }
        })

        // Reads the selection that the row click handler writes to the same file. The defaults are
        // "" for the name and "0" for the id when nothing has been stored yet.
        val sharedPreferences = context!!.getSharedPreferences("BatchPlant", Context.MODE_PRIVATE)
        batchingplantitem = sharedPreferences.getString("batchingplantitem", "").toString()
        batchingplantid = sharedPreferences.getString("batchingplantid", "0").toString()

        getLocationName()
        hideKeyboard(activity)
    }

    /**
     * Clearing the disposables before the view goes stops the response callbacks from touching a
     * view or dialog that no longer exists.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        progressdialog?.dismiss()
        super.onDestroyView()
    }

    fun getLocationName() {
        // The spinner cannot be cancelled by the user, so it stays up until onNext, onError,
        // onComplete or onDestroyView dismisses it.
        progressdialog = ProgressDialog(context)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        OkHttpClient.Builder().addInterceptor { chain ->
            val finalToken = ApplicationSingleton.token
            if (chain.request().header("No-Authentication") == null) {
                val original = chain.request()
                val requestBuilder = original.newBuilder()
                        .header("authorization", "Bearer $finalToken")

                val request = requestBuilder.build()
                chain.proceed(request)
            } else {
                chain.proceed(chain.request())
            }
        }
        // Sends a form-encoded POST whose body carries the user and inventory fields and the
        // token. The request runs on the io scheduler and delivers its results on the main thread,
        // so the callbacks can update views.
        Rx2AndroidNetworking.post("${ApplicationSingleton.API_URL_NEW}Batchingplantitem")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .addBodyParameter("token", ApplicationSingleton.token)
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(user: JsonObject) {
                        // isSaved is compared as text. Only the exact string "false" takes the
                        // failure path, so a value such as "true" is treated as success.
                        val sucess = user["isSaved"].asString
                        if (sucess == "false") {
                            progressdialog!!.dismiss()
                            val txtMsg = user["message"].asString
                            // Only this exact message forces a logout. The dialog cannot be
                            // cancelled. Its OK button clears the "id" preference, refreshes the
                            // singleton values and starts LoginActivity with CLEAR_TASK and
                            // NEW_TASK, which clears the current task so Back does not return
                            // here.
                            if (txtMsg == "authentication failed") {
                                val alertName = "Alert"
                                val alertDialog = AlertDialog.Builder(context)
                                alertDialog.setCancelable(false)
                                alertDialog.setTitle(alertName)
                                        .setMessage("$txtMsg")
                                        .setPositiveButton("Ok") { dialog, id ->
                                            dialog.dismiss()
                                            DataUtils.setPref(context, "id", "")
                                            ApplicationSingleton.RefreshValues(context)
                                            val intent = Intent(context, LoginActivity::class.java)
                                            intent.flags =
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(intent)
                                        }
                                alertDialog.create().show()
                            } else {
                                // Any other failure message appears in a dialog that can be
                                // cancelled, and its OK button only closes it.
                                val alertName = "Failure"
                                val builder = AlertDialog.Builder(context)
                                builder.setMessage("$txtMsg").setCancelable(true)
                                val alert = builder.create()
                                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, which -> }
                                alert.setTitle(alertName)
                                alert.show()
                            }
                        } else {
                            // This value travels unchanged into the adapter and then into the
                            // "BatchPlant" preferences when a row is tapped.
                            daycount = user["previousday"].asString

                            // The project and plant-item arrays stay as raw JSON. They reach the
                            // adapter as text through toString(), so they can be stored in
                            // preferences without being parsed here.
                            batchplantlist = user.getAsJsonArray("batchplantlist")
                            projectlist = user.getAsJsonArray("projectlist")
                            plantitem = user.getAsJsonArray("plantitem")

                            // The TypeToken keeps the generic element type, so Gson can build the
                            // ArrayList of Batchplantlist from the JSON array.
                            batchPlantList = Gson().fromJson(batchplantlist, object : TypeToken<ArrayList<Batchplantlist?>?>() {}.type)
                            // The adapter is assigned only here, on a successful response. The
                            // search listener checks that the lateinit superwellPrimerItemAdapter is
                            // set, so it filters only once this has run. The same list is passed as both
                            // tempList and originalList, and filtering always starts again from
                            // originalList.
                            superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(batchPlantList, batchPlantList,projectlist.toString(),plantitem.toString(),daycount)
                            requireView().findViewById<RecyclerView>(R.id.list)!!.adapter = superwellPrimerItemAdapter
                        }
                    }

                    // Each branch dismisses the spinner and shows a toast. The branch is chosen by
                    // the library's errorDetail text, and any detail other than the two named ones
                    // is reported as a server error.
                    override fun onError(e: Throwable) {
                        val anError = e as ANError
                        if (anError.errorDetail == "connectionError") {
                            progressdialog!!.dismiss()
                            Toast.makeText(context, "Network Connection Error", Toast.LENGTH_SHORT).show()
                        } else if (anError.errorDetail == "requestCancelledError") {
                            progressdialog!!.dismiss()
                            Toast.makeText(context, "REQUEST_CANCELLED_ERROR", Toast.LENGTH_SHORT).show()
                        } else {
                            progressdialog!!.dismiss()
                            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // For this single-response request, onNext runs before onComplete, so the
                    // spinner may already be closed here. Dismissing a dialog that is not showing
                    // has no effect.
                    override fun onComplete() {
                        progressdialog!!.dismiss()
                    }
                })
    }

    /**
     * Nothing happens unless the activity is present and has a focused view, because the window
     * token comes from that view.
     */
    private fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.currentFocus != null) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Forwards the uri to the host only while it is attached. listener is null after onDetach.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.BatchInteraction(uri)
        }
    }

    /**
     * A host that does not implement BatchingListener causes a RuntimeException here, so the
     * fragment can never be attached without a listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BatchingListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ProjectWorkListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface BatchingListener {
        fun BatchInteraction(uri: Uri)
    }

    /**
     * tempList is the list that is displayed and changes with each filter. originalList is the
     * fixed source that every filter runs against. The three strings are copied into preferences
     * on every row tap.
     */
    inner class SuperwellPrimerItemAdapter(var tempList: ArrayList<Batchplantlist>, var originalList: ArrayList<Batchplantlist>, var projectlist: String,
                                           var plantitem: String, var daycount: String) : RecyclerView.Adapter<ViewHolder>(), Filterable {

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Runs on the main thread. It replaces only the tempList reference and leaves
                 * originalList intact, then redraws every row because the list may have changed
                 * size.
                 */
                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    tempList = filterResults.values as ArrayList<Batchplantlist>
                    notifyDataSetChanged()
                }
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    // Runs on the filter's worker thread, so it builds a list of its own and
                    // leaves tempList to publishResults. An empty query restores the full
                    // original list.
                    val resultList: ArrayList<Batchplantlist>
                    if (charSequence.isEmpty()) {
                        resultList = originalList
                    } else {
                        val filteredList = ArrayList<Batchplantlist?>()
                        var filterPattern = charSequence
                        for (player in originalList) {
                            // The match is a case-insensitive substring test on the plant name.
                            // For example, the query "Pl" becomes "pl" and matches "Main Plant",
                            // because "main plant" contains "pl".
                            val filterPatternLower = filterPattern.toString().toLowerCase()
                            if (player.batchingplantitem.toLowerCase().contains(filterPatternLower)) {
                                filteredList.add(player)
                            }
                        }
                        // Generic types are erased at runtime, so this cast performs no element
                        // check. It only changes the declared type of the list.
                        resultList = filteredList as ArrayList<Batchplantlist>
                    }
                    val filterResults = FilterResults()
                    filterResults.values = resultList
                    return filterResults
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(viewGroup.context), viewGroup)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            // The row shows the plant name at position i of the current, possibly filtered,
            // tempList.
            viewHolder.plantname.setText(tempList[i].batchingplantitem)
            viewHolder.plantname.setTag(i)

            // The handler reads adapterPosition at click time instead of the bound i, so it
            // indexes the entry the row shows now. For example, after a filter leaves two plants,
            // tapping the second row reads tempList[1].
            viewHolder.plantname.setOnClickListener {
                // Writes the chosen plant and the shared extra data to the file that onViewCreated
                // reads back. The "" + prefix turns each value into text before it is stored.
                val editor = context!!.getSharedPreferences("BatchPlant", Context.MODE_PRIVATE).edit()
                editor.putString("batchingplantitem", "" + tempList[viewHolder.adapterPosition].batchingplantitem)
                editor.putString("batchingplantid", "" + tempList[viewHolder.adapterPosition].batchingplantid)
                editor.putString("projectlist", "" + projectlist)
                editor.putString("plantitem", "" + plantitem)
                editor.putString("daycount", "" + daycount)
                editor.apply()

                val intent = Intent(context, BatchingPlantEdit::class.java)
                startActivity(intent)
            }
        }

        /**
         * The count follows tempList, so it shrinks when a filter is applied and returns to the
         * full size when the query is empty.
         */
        override fun getItemCount(): Int {
            return tempList.size
        }

    }

    /**
     * The row layout is inflated against the parent so it gets the right layout parameters, but it
     * is not attached, because RecyclerView attaches rows itself.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.batchng_plant_item, parent, false)) {
        internal val plantname: TextView = itemView.findViewById(R.id.plantname)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): BatchingPlantFragment {
            val fragment = BatchingPlantFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.setArguments(args)
            return fragment
        }
    }
}
