/*
 * Shows a login form only when no user id is stored; otherwise it refreshes ApplicationSingleton
 * and goes straight to HomeActivity. The form checks three fields and passes them to sentToServer,
 * which posts them to the login endpoint. The request runs on an IO thread, and its result is
 * handled on the main thread. On success, the response values are written to preferences, the
 * singleton is refreshed from them, and HomeActivity is opened. The shared progressdialog field is
 * shown by sentToServer and dismissed by its observer callbacks.
 */
package com.solvevia.cementaid

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.androidnetworking.error.ANError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.solvevia.cementaid.Utils.DataUtils
import com.vcs.iocl.BaseActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginActivity : BaseActivity() {

    /**
     * Stays null until sentToServer first runs, so the observer callbacks that dereference it with
     * !! depend on sentToServer having created it.
     */
    internal var progressdialog: ProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A stored id that is empty or a single space means logged out and shows the form; any
        // other value, such as "42", skips the form.
        if (DataUtils.getPref(this, "id") == "" || DataUtils.getPref(this, "id") == " ") {

            setContentView(R.layout.login)
            var versionName: String
            var packageInfo: PackageInfo
            // If the package lookup fails, versionName becomes empty and the label reads "V - ".
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0)
                versionName = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                versionName = ""
            }


            val versionText = findViewById<TextView>(R.id.versionText)
            versionText.text = "V - $versionName"

            val loginBtn = findViewById<FloatingActionButton>(R.id.login)
            // Each tap checks userId, then password, then companyId, and stops at the first one
            // that is blank after trimming (for example "   "), showing a toast for that field
            // only.
            loginBtn.setOnClickListener {


                var userId = ""
                var password = ""
                var compId = ""
                userId = findViewById<TextInputEditText>(R.id.userId).text.toString()
                if (userId.trim() == "") {
                    Toast.makeText(applicationContext, "Please Enter the User ID", Toast.LENGTH_SHORT).show()
                } else {
                    password = findViewById<TextInputEditText>(R.id.password).text.toString()
                    if (password.trim() == "") {
                        Toast.makeText(applicationContext, "Please Enter the Password", Toast.LENGTH_SHORT).show()
                    } else {
                        compId = findViewById<TextInputEditText>(R.id.companyId).text.toString()
                        if (compId.trim() == "") {
                            Toast.makeText(applicationContext, "Please Enter the Company ID", Toast.LENGTH_SHORT).show()
                        } else {

                            // The fields are read again and trimmed before sending, so " abc " is
                            // sent as "abc", even though the local variables checked above keep
                            // the spaces.
                            sentToServer(
                                findViewById<TextInputEditText>(R.id.userId).text.toString().trim(),
                                findViewById<TextInputEditText>(R.id.password).text.toString().trim(),
                                findViewById<TextInputEditText>(R.id.companyId).text.toString().trim()

                            )
                        }

                    }


                }

            }
        } else {

            // Loads the singleton from the stored preferences, just as a fresh login does before
            // opening HomeActivity.
            ApplicationSingleton.RefreshValues(this)

            val homeIntent = Intent(this, HomeActivity::class.java)
            homeIntent.putExtra("isFrom", "Login")
            startActivity(homeIntent)
            // finish() ends this activity, so pressing back from HomeActivity does not return to
            // the login screen.
            finish()
        }

    }


    /**
     * Shows a spinner that cannot be cancelled, then posts the three values as form body
     * parameters to API_URL_NEW + "login" and parses the reply as a JsonObject. The spinner is
     * dismissed in onNext, onError and onComplete.
     */
    fun sentToServer(userNameValue: String, passwordValue: String, compIdValue: String) {

        progressdialog = ProgressDialog(this)
        progressdialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog!!.setMessage("Logging now. Please wait..")
        progressdialog!!.isIndeterminate = true
        progressdialog!!.setCanceledOnTouchOutside(false)
        progressdialog!!.setCancelable(false)
        progressdialog!!.show()


        Rx2AndroidNetworking.post(ApplicationSingleton.API_URL_NEW + "login")


            .addBodyParameter("username", userNameValue)
            .addBodyParameter("password", passwordValue)
            .addBodyParameter("companyid", compIdValue)

            .build()


            .getObjectObservable(JsonObject::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JsonObject> {
                override fun onSubscribe(d: Disposable) {
                    // Adds the subscription to compositeDisposable, which comes from BaseActivity.
                    compositeDisposable.add(d)
                }

                override fun onNext(user: JsonObject) {
                    progressdialog!!.dismiss()

                    // Only an "isSaved" value equal to "true" in any letter case, such as "TRUE",
                    // counts as success; any other string shows the Login Failed dialog.
                    val isSaved = user.get("isSaved").asString
                    if (isSaved != null && isSaved.equals("true", ignoreCase = true)) {

                        val loginArray = user.getAsJsonArray("loginmenu")
                        DataUtils.setBPref(this@LoginActivity, "isLoginOk", true)
                        // Storing "id" here is what makes onCreate skip the form on the next
                        // launch. The menu array is stored as its JSON text, and FCMToken and
                        // notiCount are reset to "" and "0".
                        DataUtils.setPref(this@LoginActivity, "id", user.get("userid").asString)
                        DataUtils.setPref(this@LoginActivity, "inventoryname", user.get("inventoryname").asString)
                        DataUtils.setPref(this@LoginActivity, "inventorydetailsname", user.get("inventorydetailsname").asString)
                        DataUtils.setPref(this@LoginActivity, "loginmenu", loginArray.toString())
                        DataUtils.setPref(this@LoginActivity, "token",  user.get("token").asString)
                        DataUtils.setPref(this@LoginActivity, "FCMToken", "")
                        DataUtils.setPref(this@LoginActivity, "notiCount", "0")



                        // Runs after every preference has been written, so the singleton picks up
                        // the values just saved.
                        ApplicationSingleton.RefreshValues(this@LoginActivity)



                        ApplicationSingleton.isLoginOk = true
                        Toast.makeText(applicationContext, "login Successfully", Toast.LENGTH_SHORT).show()

                        val homeIntent = Intent(this@LoginActivity, HomeActivity::class.java)

                        homeIntent.putExtra("isFrom", "Login")
                        startActivity(homeIntent)
                        finish()

                    } else {

                        ApplicationSingleton.isLoginOk = false

                        val builder = AlertDialog.Builder(this@LoginActivity)
                        builder.setMessage("Login Failed")
                            .setCancelable(true)
                        val alert = builder.create()

                        // The OK button has an empty handler, so pressing it only closes the
                        // dialog.
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, whichButton -> }


                        alert.setTitle("Login")
                        alert.show()
                    }
                }

                override fun onError(e: Throwable) {
                    // Connection errors and other errors both dismiss the spinner. Only the
                    // server-error branch also sets isLoginOk to false; a connection error leaves
                    // it as it was.
                    if ((e as ANError).errorDetail.equals("connectionError")) {
                        progressdialog!!.dismiss()
                        Toast.makeText(applicationContext, "Network Connection Error", Toast.LENGTH_SHORT).show()
                    } else {
                        progressdialog!!.dismiss()
                        ApplicationSingleton.isLoginOk = false
                        Toast.makeText(applicationContext, "Server Error!", Toast.LENGTH_SHORT).show()
                    }

                }

                override fun onComplete() {
                    // Also dismisses the spinner when the stream finishes.
                    progressdialog!!.dismiss()
                }
            })


    }

}
