/*
 * Edits the batching plant mix entry. It fills a form from two preference stores: "BatchPlant"
 * holds the plant, the JSON project and plant-item lists and the day limit, and "BatchPlantEdit"
 * holds the values last saved from this form. The user picks a project, a plant item and a date,
 * and enters a quantity. The next button then checks the form, writes it back to "BatchPlantEdit"
 * and opens BatchPlantEditItemActivity with the same values as extras. The two dropdown listeners
 * and the date callback write the selected* fields, and the next button reads them, so a pick only
 * counts once its listener has run.
 */
package com.solvevia.cementaid.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.R
import com.solvevia.cementaid.adapter.PlantItemSearchAdapter
import com.solvevia.cementaid.adapter.ProjNameSearchAdapter
import com.solvevia.cementaid.model.Plantitem
import com.solvevia.cementaid.model.Projectlist
import com.vcs.iocl.BaseActivity
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class BatchingPlantEdit: BaseActivity() {


    var batchingplantitem: String = ""
    var batchingplantid: String = ""
    var projectlist: String = ""
    var plantitem: String = ""
    var uomValue: String = ""
    var qntyValue: String = ""
    var selectedProjectName: String = ""
    var selectedProjectID: String = ""
    /**
     * Holds the dropdown position as text. That position is in the adapter's shown rows, which can
     * differ from the index into projectList.
     */
    var selectedProjectpos: String = ""
    var selectedplantItemName: String = ""
    var selectedplantItemID: String = ""
    var selectedplantpos: String = ""
    var selecteddateValue: String = ""
    /**
     * Same date as selecteddateValue, but in dd/MM/yyyy form; it is saved and passed on alongside
     * the display form.
     */
    var selecteddateDBValue: String = ""
    var dateValue: String = ""
    /**
     * Number of days before today that the date picker still allows, kept as text and parsed on
     * each date click; "0" allows today onward only.
     */
    var daycount: String = "0"
    var plantitemList: ArrayList<Plantitem> = ArrayList<Plantitem>()
    var projectList: ArrayList<Projectlist> = ArrayList<Projectlist>()
    /**
     * Earliest selectable date, rebuilt on every click of the date field.
     */
    var c1: Calendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.batching_plant_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setTitle("Batching Plant Mix")
        }
        var dataplant: SharedPreferences = getSharedPreferences("BatchPlant", Context.MODE_PRIVATE)
        // With a null default, a missing key gives the text "null" here, because toString on a
        // null String? returns "null".
        batchingplantitem = dataplant.getString("batchingplantitem", null).toString()
        batchingplantid = dataplant.getString("batchingplantid", null).toString()
        projectlist = dataplant.getString("projectlist", null).toString()
        plantitem = dataplant.getString("plantitem", null).toString()
        daycount = dataplant.getString("daycount", "0").toString()
        var blantName: TextView = findViewById<TextView>(R.id.blantName)
        blantName.setText(batchingplantitem)
        var dataEdit: SharedPreferences = getSharedPreferences("BatchPlantEdit", Context.MODE_PRIVATE)
        selectedProjectName= dataEdit.getString("projectItem", "").toString()
        // An ID of "0" means nothing is selected, and the next button rejects it; this is the same
        // ID given to the placeholder row added below.
        selectedProjectID= dataEdit.getString("projectId", "0").toString()
        selectedplantItemName= dataEdit.getString("plantItem", "").toString()
        selectedplantItemID= dataEdit.getString("plantId", "0").toString()
        selectedProjectpos= dataEdit.getString("projpos", "0").toString()
        selectedplantpos= dataEdit.getString("plantpos", "0").toString()
        uomValue= dataEdit.getString("uomValue", "").toString()
        qntyValue= dataEdit.getString("qntyValue", "").toString()
        selecteddateValue= dataEdit.getString("selecteddateValue", "").toString()
        selecteddateDBValue= dataEdit.getString("selecteddateDBValue", "").toString()
        var plantdateuom: TextView = findViewById<TextView>(R.id.uom)
        plantdateuom.setText(uomValue)
        var plantQntTxt: TextInputEditText = findViewById<TextInputEditText>(R.id.quantity)
        plantQntTxt.setText(qntyValue)
        var plantdate: EditText = findViewById<EditText>(R.id.date1)
        plantdate.setText(selecteddateValue)

        var gson: Gson = Gson()
        var typePlant: Type = object : TypeToken<ArrayList<Plantitem>>() {

        }.getType()
        // The stored plantitem text must be a JSON array of Plantitem for this typed parse to fill
        // the list.
        plantitemList = gson.fromJson(plantitem, typePlant)

        var gsonproject: Gson = Gson()
        var typeproject: Type = object : TypeToken<ArrayList<Projectlist>>() {

        }.getType()
        projectList = gsonproject.fromJson(projectlist, typeproject)
        // Placeholder rows go in at index 0 after parsing, so every real item moves up one place.
        // The click listeners index the same lists, so they stay in line with the adapters built
        // from them.
        var defaultvalueproject: Projectlist = Projectlist("0", "Select Project")
        projectList.add(0, defaultvalueproject)
        var defaultvalue: Plantitem = Plantitem("0", "Select Plant Item", "")
        plantitemList.add(0, defaultvalue)
        var arrayItemProject: Array<Projectlist>? = projectList.toTypedArray()
        var adapterProj: ProjNameSearchAdapter = ProjNameSearchAdapter(this, R.layout.row, arrayItemProject!!)
        (findViewById<AutoCompleteTextView>(R.id.projectName)).setAdapter(adapterProj)
        findViewById<AutoCompleteTextView>(R.id.projectName).setThreshold(1)
        (findViewById<AutoCompleteTextView>(R.id.projectName)).setOnItemClickListener(object : AdapterView.OnItemClickListener {

            override fun onItemClick(av: AdapterView<*>?, arg1: View, pos: Int, id: Long) {
                // Uses the Int tag on the row's lbl_name view as the index into projectList, not
                // pos, and reads the name and ID from that entry.
                findViewById<AutoCompleteTextView>(R.id.projectName).setText(projectList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].projectname)
                selectedProjectName =projectList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].projectname
                selectedProjectID =projectList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].projectid
                selectedProjectpos =pos.toString()
            }

        })
        // Shows the restored name without a click. The restored ID already counts as a selection,
        // so the next button passes as long as the text stays non-empty.
        if(!selectedProjectName.equals("")){
            (findViewById<AutoCompleteTextView>(R.id.projectName)).setText(selectedProjectName)
        }
        var arrayItem: Array<Plantitem>? = plantitemList.toTypedArray()

        var adapter: PlantItemSearchAdapter = PlantItemSearchAdapter(this, R.layout.row, arrayItem!!)
        (findViewById<AutoCompleteTextView>(R.id.plantItem)).setAdapter(adapter)
        findViewById<AutoCompleteTextView>(R.id.plantItem).setThreshold(1)
        (findViewById<AutoCompleteTextView>(R.id.plantItem)).setOnItemClickListener(object : AdapterView.OnItemClickListener {

            override fun onItemClick(av: AdapterView<*>?, arg1: View, pos: Int, id: Long) {
                findViewById<AutoCompleteTextView>(R.id.plantItem).setText(plantitemList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].plantitem)
                selectedplantItemName =plantitemList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].plantitem
                selectedplantItemID =plantitemList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].plantid
                // Fills the unit from the chosen item; the next button requires this text to be
                // non-empty.
                findViewById<TextView>(R.id.uom).setText( plantitemList[arg1.findViewById<TextView>(R.id.lbl_name).getTag() as Int].uom)
                selectedplantpos =pos.toString()
            }

        })
        if(!selectedplantItemName.equals("")){
            (findViewById<AutoCompleteTextView>(R.id.plantItem)).setText(selectedplantItemName)
        }

        var nextButton: TextView = findViewById<TextView>(R.id.next)
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                // Checks run in order and only the first failure shows a toast. A project needs
                // both a non-"0" ID and non-blank text, because typing without picking leaves the
                // earlier ID in place.
                if(selectedProjectID.equals("0")){
                    Toast.makeText(getApplicationContext(), "Please select the Project...", Toast.LENGTH_SHORT).show();
                }
                else if((findViewById<AutoCompleteTextView>(R.id.projectName)).getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "Please select the Project...", Toast.LENGTH_SHORT).show();
                }else if(selectedplantItemID.equals("0")){
                    Toast.makeText(getApplicationContext(), "Please select the Plant Items...", Toast.LENGTH_SHORT).show();
                }else if((findViewById<AutoCompleteTextView>(R.id.plantItem)).getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "Please select the Plant Items...", Toast.LENGTH_SHORT).show();
                }else if((findViewById<EditText>(R.id.date1)).getText().toString().trim().equals("") || (findViewById<EditText>(R.id.date1)).getText().toString().trim().equals(" ")){
                    Toast.makeText(getApplicationContext(), "Please select the date...", Toast.LENGTH_SHORT).show();
                }else if((findViewById<TextView>(R.id.uom)).getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "Please select the UOM...", Toast.LENGTH_SHORT).show();
                }else if((findViewById<TextInputEditText>(R.id.quantity)).getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "Please enter the quantity...", Toast.LENGTH_SHORT).show();
                }else{
                    // Writes to the same store onCreate reads, so coming back to this screen
                    // restores the form. The positions are saved here but are not read back into
                    // any dropdown.
                    var dataBatch: SharedPreferences = getSharedPreferences("BatchPlantEdit", Context.MODE_PRIVATE)
                    var editPA: SharedPreferences.Editor = dataBatch.edit()
                    editPA.putString("projectItem", "" + selectedProjectName)
                    editPA.putString("projectId", "" + selectedProjectID)
                    editPA.putString("plantItem", "" + selectedplantItemName)
                    editPA.putString("plantId", "" + selectedplantItemID)
                    editPA.putString("projpos", "" + selectedProjectpos)
                    editPA.putString("plantpos", "" + selectedplantpos)
                    editPA.putString("uomValue", "" + (findViewById<TextView>(R.id.uom)).getText().toString())
                    // Appending the Editable to "" stores its current text.
                    editPA.putString("qntyValue", "" + (findViewById<TextInputEditText>(R.id.quantity)).getText())
                    editPA.putString("selecteddateValue", "" + selecteddateValue )
                    editPA.putString("selecteddateDBValue", "" + selecteddateDBValue )
                    editPA.apply()
                    // Carries the plant name and ID from "BatchPlant" plus the form values. The
                    // date goes in both display and dd/MM/yyyy forms.
                    val intent = Intent(this@BatchingPlantEdit, BatchPlantEditItemActivity::class.java)
                    intent.putExtra("batchingplantitem", ""+batchingplantitem)
                    intent.putExtra("batchingplantid", ""+batchingplantid)
                    intent.putExtra("projectItem", "" + selectedProjectName)
                    intent.putExtra("projectId", "" + selectedProjectID)
                    intent.putExtra("plantItem", "" + selectedplantItemName)
                    intent.putExtra("plantId", "" + selectedplantItemID)
                    intent.putExtra("uomValue", "" + (findViewById<TextView>(R.id.uom)).getText().toString())
                    intent.putExtra("qntyValue", "" + (findViewById<TextInputEditText>(R.id.quantity)).getText())
                    intent.putExtra("selecteddateValue", "" + selecteddateValue )
                    intent.putExtra("selecteddateDBValue", "" + selecteddateDBValue )
                    startActivity(intent)
                }
            }
        })
        (findViewById<EditText>(R.id.date1)).setOnClickListener{

            // Minimum date is today minus daycount days; for example, daycount "3" allows the
            // three previous days and later. Integer.parseInt throws NumberFormatException if the
            // stored text is not a number.
            c1 = Calendar.getInstance()
            c1.add(Calendar.DATE, -Integer.parseInt(daycount))
            // The dialog opens on today's date, whatever date was picked before.
            val c = Calendar.getInstance() // current date
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(this@BatchingPlantEdit,DatePickerDialog.OnDateSetListener {

                    view, year, monthOfYear, dayOfMonth ->
                if (dayOfMonth <= 9 && (monthOfYear + 1) <= 9) {
                    dateValue = year.toString() + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth
                } else if (dayOfMonth <= 9 && (monthOfYear + 1) > 9) {
                    dateValue = year.toString() + "-" + (monthOfYear + 1) + "-0" + dayOfMonth
                } else if (dayOfMonth > 9 && (monthOfYear + 1) > 9) {
                    dateValue = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                } else if (dayOfMonth > 9 && (monthOfYear + 1) <= 9) {
                    dateValue = year.toString() + "-0" + (monthOfYear + 1) + "-" + dayOfMonth
                }
                // Parses the padded text back into a Date so it can be formatted twice. If parsing
                // fails, only the stack trace is printed and date stays null.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var date: Date? = null
                try {
                    date = sdf.parse(dateValue)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // Display form, such as "05-Mar-" followed by the year; month names follow the
                // device's default locale.
                val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy")
                selecteddateValue = simpleDateFormat.format(date)
                // Day/month/year form with slashes, kept separately for the next screen.
                val simpleDateFormatFirebase = SimpleDateFormat("dd/MM/yyyy")
                selecteddateDBValue = simpleDateFormatFirebase.format(date)
                findViewById<EditText>(R.id.date1).setText(selecteddateValue)
            }
                , year, month, day)
            // Only a lower bound is set, so dates after today can still be picked.
            datePickerDialog.datePicker.minDate = c1.timeInMillis
            datePickerDialog.show()
        }
    }
    override fun onBackPressed() {
        // Closes this screen before the default back handling runs.
        finish()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow goes through the same back handling.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

}
