/*
 * Shows a searchable list of notifications loaded from the server and opens a detail screen for
 * the row the user taps. When the view is created, the fragment sets up the search box and posts
 * the session fields held in ApplicationSingleton to the notificationlist endpoint. A blocking
 * progress dialog stays up until a response, an error or view teardown. A successful response is
 * parsed with Gson into notifyList and handed to the inner adapter, which keeps a full list and a
 * shown list and filters rows by description as the user types. Tapping a row stores its id, type
 * and status in the NotificationDetails preferences before starting the matching activity.
 */
package com.solvevia.cementaid.fragment

import android.app.Activity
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

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.ApplicationSingleton
import com.solvevia.cementaid.LoginActivity
import com.solvevia.cementaid.R
import com.solvevia.cementaid.Utils.DataUtils
import com.solvevia.cementaid.activity.NotificationViewEdit
import com.solvevia.cementaid.activity.QuatationApprovalActivity
import com.solvevia.cementaid.model.Notificationlist

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The hosting activity must implement OnFragmentNotificationListener, or attaching the fragment
 * fails in onAttach.
 */
class NotificationFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * A new dialog is created on each call to getNotificationName. The field stays null until the
     * first call, which is why onDestroyView uses a null-safe dismiss.
     */
    internal var progressdialog: ProgressDialog? = null
    /**
     * Until the first successful response, reading this property throws, so every caller must
     * check isInitialized first.
     */
    lateinit var superwellPrimerItemAdapter: SuperwellPrimerItemAdapter
    private var listener: OnFragmentNotificationListener? = null
    /**
     * Holds the request subscription added in onSubscribe. onDestroyView calls clear rather than
     * dispose, so the same container can take new subscriptions if the view is created again.
     */
    internal var compositeDisposable = CompositeDisposable()
    /**
     * Replaced wholesale by each parsed response. The same instance becomes both lists of the
     * adapter.
     */
    var notifyList = ArrayList<Notificationlist>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycle: RecyclerView = requireView().findViewById(R.id.list)

        recycle.layoutManager = LinearLayoutManager(context)
        val searchView: SearchView = requireView().findViewById(R.id.search)
        // Expands the search field at once, so it shows as an open text box instead of a collapsed
        // icon.
        searchView.onActionViewExpanded()
        val searchView1: SearchView = requireView().findViewById(R.id.search)
        searchView1.queryHint = "Notifications"
        val searchView2: SearchView = requireView().findViewById(R.id.search)
        searchView2.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // superwellPrimerItemAdapter is assigned only in onNext after a successful
                // response, so nothing is filtered until the list has loaded.
                if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.getFilter().filter(query)
                // Returning false lets SearchView carry out its default submit action after the
                // filter has started.
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                if (::superwellPrimerItemAdapter.isInitialized) superwellPrimerItemAdapter.getFilter().filter(newText)
                // Returning true marks each keystroke as handled, so the list narrows while the
                // user types.
                return true
            }
        })

        // Called on every view creation, so coming back from the back stack loads the list again.
        getNotificationName()
        hideKeyboard(activity)
    }

    override fun onDestroyView() {
        // Clearing the subscription first stops a late response from reaching onNext, which calls
        // requireView on a view that no longer exists.
        compositeDisposable.clear()
        progressdialog?.dismiss()
        super.onDestroyView()
    }
    /**
     * Shows the blocking dialog, then sends the request. The response handling below decides
     * between showing an alert and filling the list.
     */
    fun getNotificationName() {
        progressdialog = ProgressDialog(context)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        // The dialog cannot be dismissed by the user. It closes only in the failure branch, in
        // onError, in onComplete or in onDestroyView.
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()
        // The body carries the token, user id and inventory names of the current session as form
        // fields.
        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "notificationlist")
            .addBodyParameter("token",ApplicationSingleton.token)
            .addBodyParameter("userid", ApplicationSingleton.userid)
            .addBodyParameter("inventoryname", ApplicationSingleton.inventoryname)
            .addBodyParameter("inventorydetailsname", ApplicationSingleton.inventorydetailsname)
            .build()
            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(user: JsonObject) {
                    val isSaved = user.get("isSaved").asString
                    val message = user.get("message").asString
                    // Only the exact string "false" counts as a failure. Any other value, such as
                    // "true", takes the success branch and parses the list.
                    if (isSaved == "false") {
                        progressdialog!!.dismiss()
                        if(message == "authentication failed"){
                            // Session is no longer valid: clear the stored id and return to login
                            val builder = android.app.AlertDialog.Builder(context)
                            builder.setCancelable(false)
                                .setTitle("Alert")
                                .setMessage("" + message)
                                .setPositiveButton("Ok") { di, i ->
                                    di.dismiss()
                                    // Clearing the stored "id" and refreshing the singleton ends
                                    // the session before the login screen opens.
                                    DataUtils.setPref(context, "id", "")
                                    ApplicationSingleton.RefreshValues(context)
                                    val intent = Intent(context, LoginActivity::class.java)
                                    // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                    // pressing back from login cannot return to this screen.
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                }
                            val alertDialog = builder.create()
                            alertDialog.show()
                        }
                        else {
                            // Any other failure message appears in a dialog the user can cancel.
                            // Its OK button only closes the dialog.
                            val builder1 = android.app.AlertDialog.Builder(context)
                            builder1.setMessage("" + message).setCancelable(true)
                            val alert11 = builder1.create()
                            alert11.setButton(
                                android.app.AlertDialog.BUTTON_POSITIVE,
                                "OK"
                            ) { di, i -> }
                            alert11.setTitle("Failure")
                            alert11.show()
                        }
                    } else {

                        // The success branch expects the rows as an array under the
                        // "notificationlist" key.
                        val jArray = user.getAsJsonArray("notificationlist")

                        // An anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds Notificationlist objects rather than plain maps.
                        val listType = object : TypeToken<ArrayList<Notificationlist>>() {

                        }.type
                        notifyList = Gson().fromJson(jArray, listType)
                        // Filtering never changes originalList, so passing one list as both
                        // arguments keeps the full set available. Each load creates a new adapter
                        // showing every row, even if search text is already typed.
                        superwellPrimerItemAdapter =SuperwellPrimerItemAdapter(notifyList,notifyList)
                        val recycle: RecyclerView = requireView().findViewById(R.id.list)
                        recycle.adapter = superwellPrimerItemAdapter
                    }
                }



                override fun onError(e: Throwable) {
                    if ((e as ANError).errorDetail.equals("connectionError")) {
                        progressdialog!!.dismiss()
                        Toast.makeText(context, "Network Connection Error", Toast.LENGTH_SHORT).show()
                    } else {
                        progressdialog!!.dismiss()
                        Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onComplete() {
                    // The success branch never closes the dialog, so it is closed here once the
                    // single response has been delivered.
                    progressdialog!!.dismiss()

                }
            })

    }
    /**
     * tempList is what the RecyclerView shows. originalList is the unfiltered set that every
     * search starts from.
     */
    inner class SuperwellPrimerItemAdapter(var tempList: ArrayList<Notificationlist>, var originalList: ArrayList<Notificationlist>) : RecyclerView.Adapter<ViewHolder>(), Filterable {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Each row shows date, type and status with fixed label prefixes. The description is
            // shown without a label.
            holder.date.text = "Date : "+tempList[position].date
            holder.stackTransfer.text = "Type : "+tempList[position].transfertype
            holder.detaild.text = ""+tempList[position].description
            holder.status.text = "Status : "+tempList[position].subtype
            holder.viewLayout.tag = position

            holder.viewLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read at click time from adapterPosition, so it matches the
                    // current tempList after any filtering. Only an exact match on "Quotation
                    // Approval" opens the approval screen. Every other type opens
                    // NotificationViewEdit.
                    if (tempList[holder.adapterPosition].transfertype == "Quotation Approval") {
                        // Both branches write the same three keys. apply updates the in-memory
                        // preferences at once, so the activity started next reads the new values.
                        val details =context!!.getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE)
                        val editor = details.edit()
                        editor.putString("refno", "" + tempList[holder.adapterPosition].id)
                        editor.putString("transfertype", "" + tempList[holder.adapterPosition].transfertype)
                        editor.putString("status", "" + tempList[holder.adapterPosition].subtype)
                        editor.apply()
                        val intent = Intent(context, QuatationApprovalActivity::class.java)
                        startActivity(intent)

                    } else {
                        val details = context!!.getSharedPreferences("NotificationDetails", Context.MODE_PRIVATE)
                        val editor = details.edit()
                        editor.putString("refno", "" + tempList[holder.adapterPosition].id)
                        editor.putString("transfertype", "" + tempList[holder.adapterPosition].transfertype)
                        editor.putString("status", "" + tempList[holder.adapterPosition].subtype)
                        editor.apply()
                        val intent = Intent(context, NotificationViewEdit::class.java)
                        startActivity(intent)
                    }
                }
            })


        }

        override fun getItemCount(): Int {
            // Counts the filtered list, so the row count drops as the search narrows.
            return tempList.size
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                    // Runs on the filter's worker thread, so it builds a list of its own and
                    // leaves tempList to publishResults. An empty query restores the full list.
                    val resultList: ArrayList<Notificationlist>
                    // An empty query returns originalList itself rather than a copy.
                    if (constraint.toString().length == 0) {
                        resultList = originalList
                    } else {
                        val filteredList = ArrayList<Notificationlist>()
                        for (Row in originalList) {
                            // The match is a case-insensitive substring test on description. For
                            // example, the query "APPROV" keeps a row whose description contains
                            // "approval".
                            if (Row.description.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredList.add(Row)
                            }
                        }

                        resultList = filteredList
                    }
                    val filterResults = FilterResults()
                    filterResults.values = resultList
                    return filterResults
                }

                override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                    // Runs on the main thread after filtering. It swaps in the result and redraws
                    // every row, because individual changes are not computed.
                    tempList = results.values as java.util.ArrayList<Notificationlist>
                    notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Looks up each child view once per inflated row, so binding only sets text and the click
     * listener.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.notification_list_items, parent, false)){
        internal val date: TextView = itemView.findViewById(R.id.date)
        internal val stackTransfer: TextView = itemView.findViewById(R.id.stackTransfer)
        internal val detaild: TextView = itemView.findViewById(R.id.detaild)
        internal val status: TextView = itemView.findViewById(R.id.status)
        internal val viewBtn: AppCompatButton = itemView.findViewById(R.id.viewBtn)
        internal val viewLayout: ConstraintLayout = itemView.findViewById(R.id.viewLayout)

    }
    /**
     * Does nothing when there is no activity or no focused view, because both are needed to get
     * the window token.
     */
    private fun hideKeyboard(activity: Activity?) {
        if (activity != null && activity.currentFocus != null) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                activity!!.currentFocus!!.windowToken,
                0
            )
        }
    }
    /**
     * Passes the uri to the host activity, but only while the fragment is attached.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentNotification(uri)
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any context that does not implement the interface makes onAttach throw a
        // RuntimeException, so the fragment cannot run without a listener.
        if (context is OnFragmentNotificationListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ProjectWorkListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the fragment from holding on to an activity it has left.
        listener = null
    }
    interface OnFragmentNotificationListener {
        fun onFragmentNotification(uri: Uri)
    }
    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * Storing the values in the arguments bundle lets them survive fragment recreation.
         * onCreate reads them back.
         */
        @JvmStatic
                fun newInstance(param1: String, param2: String) =
            NotificationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }


}
