/*
 * Shows a searchable list of project works loaded from the server and opens an editor for the row
 * the user taps. When the view is created, it blanks keys in three preference stores, sets up the
 * search box and posts one request. A successful reply is parsed into AllProjectlist objects and
 * handed to the adapter. A failed reply shows an alert or a toast, and "authentication failed"
 * sends the user back to login. Search text filters the adapter by project name, and a tap writes
 * the chosen project to the "projectWork" preferences before starting ProjectWorkEdit. The host
 * must implement ProjectWorkListener, or onAttach throws.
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
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.activity.ProjectWorkEdit
import com.solvevia.cementaid.model.AllProjectlist

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProjectWorkFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach and cleared in onDetach; while it is null, onButtonPressed does nothing.
     */
    private var listener: ProjectWorkListener? = null

    internal var progressdialog: ProgressDialog? = null
    lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter
    /**
     * Holds the subscription of each request so onDestroyView can drop it. clear() leaves the
     * container usable for requests made after the view is recreated.
     */
    internal var compositeDisposable = CompositeDisposable()

    /**
     * These fields hold their empty defaults until a successful reply replaces them.
     */
    var Structurelist = JsonArray()
    var Inventorylist = JsonArray()
    var Projectlist = JsonArray()
    /**
     * Kept as a string, "0" until the reply's "previousday" value arrives, and passed unchanged to
     * the adapter.
     */
    var daycount = "0"
    var projectList = ArrayList<AllProjectlist>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.projectwork, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = requireView().findViewById<RecyclerView>(R.id.list)
        recycler.layoutManager = LinearLayoutManager(context)



        // Overwrites these keys with empty strings each time the view is created, so values left
        // by an earlier visit are replaced. apply() writes asynchronously.
        context!!.getSharedPreferences("ProjectWorkEdit", Context.MODE_PRIVATE).edit().apply {

            this.putString("inventorylist", "")
            this.putString("selecteddateValue", "")
            this.apply()
        }

        context!!.getSharedPreferences("ProjectEmployee", Context.MODE_PRIVATE).edit().apply {


            this.putString("employeeListItem", "")
            this.apply()
        }


        context!!.getSharedPreferences("ProjectTimesheet", Context.MODE_PRIVATE).edit().apply {

            this.putString("date", "")
            this.putString("startTime", "")
            this.putString("endTime", "")
            this.putString("rstMind", "")
            this.putString("remarkd", "")
            this.apply()
        }


        // Expands the search field at once instead of showing it as an icon.
        requireView().findViewById<SearchView>(R.id.search).onActionViewExpanded()
        requireView().findViewById<SearchView>(R.id.search).queryHint = "Search Project Work"
        // Both callbacks filter on the current text. Submit returns false, which leaves the
        // SearchView's default submit handling in place.
        requireView().findViewById<SearchView>(R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The adapter is assigned only after a successful response, and the lateinit
                // property throws if it is read before then, so it is checked first.
                if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.filter.filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.filter.filter(newText)
                return true
            }
        })


        // The request runs again on every view creation, so returning to this screen reloads the
        // list.
        hideKeyboard(activity)
        getLocationName()
    }

    /**
     * Clearing the subscriptions before the view goes stops onNext from calling requireView on a
     * destroyed view, which would throw.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        progressdialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * Posts the user id, token and two inventory names to the projectworkitem endpoint and builds
     * the list from the reply. Each call creates and shows a new progress dialog.
     */
    fun getLocationName() {

        // The dialog cannot be cancelled, which blocks input until the request ends. It is
        // dismissed on failure, on error, on completion and when the view is destroyed.
        progressdialog = ProgressDialog(context)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        // subscribeOn moves the network call to the io scheduler, and observeOn delivers the
        // callbacks on the main thread, where the dialogs and views are touched.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "projectworkitem")
                .addBodyParameter("userid", ApplicationSingleton.userid)
                .addBodyParameter("token", ApplicationSingleton.token)
                .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
                .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
                .build()
                .getObjectObservable(JsonObject::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable!!.add(d)
                    }

                    override fun onNext(user: JsonObject) {
                        println("----$user")

                        // Both keys must be present. isSaved is compared as a string, so only
                        // "false" counts as failure: "true", or any other value, takes the success
                        // branch.
                        val isSaved = user.get("isSaved")!!.asString
                        val message = user.get("message")!!.asString
                        if (isSaved == "false") {

                            progressdialog!!.dismiss()

                            // Only this exact message logs the user out. Any other message appears
                            // in a "Failure" dialog whose OK button just closes it.
                            if (message.equals("authentication failed")) {
                                val builder = AlertDialog.Builder(context)
                                builder.setCancelable(false)
                                        .setTitle("Alert")
                                        .setMessage("" + message)
                                        .setPositiveButton("Ok") { di, i ->
                                            di.dismiss()
                                            // Stores an empty string under "id" and refreshes the
                                            // shared values before login opens.
                                            DataUtils.setPref(context, "id", "")
                                            ApplicationSingleton.RefreshValues(context)
                                            val intent = Intent(context, LoginActivity::class.java)
                                            // CLEAR_TASK together with NEW_TASK empties the
                                            // current task, so Back from login cannot return here.
                                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(intent)
                                        }
                                builder.create().show()

                            } else {
                                val builder = AlertDialog.Builder(context)
                                builder.setMessage("" + message).setCancelable(true)
                                val alert = builder.create()
                                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, which ->

                                }
                                alert.setTitle("Failure")
                                alert.show()


                            }

                        } else {

                            // Success path; the dialog stays open until onComplete.
                            Structurelist = user.getAsJsonArray("structurelist")
                            Projectlist = user.getAsJsonArray("projectlist")
                            daycount = user.get("previousday")!!.asString
                            // The TypeToken keeps the generic element type, so Gson builds
                            // AllProjectlist objects rather than untyped maps.
                            val listType = object : TypeToken<ArrayList<AllProjectlist>>() {}.type
                            projectList = Gson().fromJson(Projectlist, listType)


                            // The same list goes in twice: originalList stays the source for
                            // filtering, while tempList is replaced by filter results. The
                            // structure list travels as a JSON string, and the inventory list as
                            // an empty string.
                            superwellPrimerItemAdapter = SuperwellPrimerItemAdapter(projectList, projectList, Structurelist.toString(), "", daycount)
                            val recycler = requireView().findViewById<RecyclerView>(R.id.list)
                            recycler.adapter = superwellPrimerItemAdapter
                        }
                    }

                    override fun onError(e: Throwable) {
                        // An errorDetail of "connectionError" gives the network message; every
                        // other error gives "Server Error".
                        if ((e as ANError).errorDetail.equals("connectionError")) {
                            progressdialog!!.dismiss()
                            Toast.makeText(context, "Network Connection Error", Toast.LENGTH_SHORT).show()
                        } else {
                            progressdialog!!.dismiss()
                            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Closes the dialog left open by the success branch of onNext.
                    override fun onComplete() {
                        progressdialog!!.dismiss()
                    }
                })


    }


    /**
     * Hides the soft keyboard only when the activity has a focused view, using that view's window
     * token.
     */
    private fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.currentFocus != null) {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.projWorkInteraction(uri)
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement the callback
     * interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ProjectWorkListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ProjectWorkListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface ProjectWorkListener {
        fun projWorkInteraction(uri: Uri)
    }


    /**
     * tempList holds the rows on screen, and originalList holds the full reply that every filter
     * pass searches. structList, inventoryList and daycount are copied to preferences on each tap.
     */
    inner class SuperwellPrimerItemAdapter(var tempList: ArrayList<AllProjectlist>, var originalList: ArrayList<AllProjectlist>, var structList: String, var inventoryList: String, var daycount: String) : RecyclerView.Adapter<ViewHolder>(), Filterable {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.plantname.setText(tempList.get(position).projectnames)
            holder.plantname.setTag(position)

            holder.plantname.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    context!!.getSharedPreferences("projectWork", Context.MODE_PRIVATE).edit().apply {

                        // adapterPosition is read when the click happens, so the row saved matches
                        // the row shown even after filtering rebinds items. Prefixing "" turns a
                        // null field into the text "null".
                        this.putString("projectnames", "" + tempList.get(holder.adapterPosition).projectnames)
                        this.putString("projectid", "" + tempList.get(holder.adapterPosition).projectid)
                        this.putString("structList", "" + structList)
                        this.putString("inventoryList", "" + inventoryList)
                        this.putString("daycount", "" + daycount)
                        this.apply()
                    }


                    // The intent carries no extras; the selection reaches the next screen only
                    // through the preferences written above.
                    val intent = Intent(context, ProjectWorkEdit::class.java)
                    startActivity(intent)

                }
            })
        }

        override fun getItemCount(): Int {
            return tempList.size
        }

        override fun getFilter(): android.widget.Filter {
            return object : android.widget.Filter() {
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    // Runs on the filter's worker thread, so it builds a list of its own and
                    // leaves tempList to publishResults. An empty query restores the full
                    // original list.
                    val resultList: ArrayList<AllProjectlist>
                    // With an empty query, resultList is the originalList object itself, not a
                    // copy, so tempList then refers to that same list.
                    if (charSequence.length == 0) {
                        resultList = originalList
                    } else {
                        val filteredList: ArrayList<AllProjectlist> = ArrayList()
                        // For example, the query "dam" keeps a row named "Old Dam Road" and drops
                        // "Bridge 4".
                        for (row in originalList) {
                            // case-insensitive match on the project name
                            if (row.projectnames!!.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredList.add(row)
                            }
                        }
                        resultList = filteredList

                    }
                    val filterResults = FilterResults()
                    filterResults.values = resultList
                    return filterResults
                }

                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    // Runs on the main thread. It swaps in the filtered list and redraws every
                    // row, since no per-item change is reported.
                    tempList = filterResults.values as ArrayList<AllProjectlist>
                    notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Inflates one batchng_plant_item row and caches its name TextView so binding avoids repeated
     * lookups.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.batchng_plant_item, parent, false)) {
        internal val plantname: TextView

        init {
            plantname = itemView.findViewById<TextView>(R.id.plantname)
        }
    }


    /**
     * newInstance stores the two values in the arguments bundle, which onCreate reads back. The
     * arguments survive when the fragment is recreated.
     */
    companion object {


        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProjectWorkFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
