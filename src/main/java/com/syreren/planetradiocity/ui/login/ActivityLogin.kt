/*
 * Runs a short login flow. onCreate wires the two buttons, and login checks the form and the
 * network before sending anything. The request goes out on an IO thread and returns on the main
 * thread, where handleResponse stores the user and logs the event before openDashboard. Every
 * failure leaves the user on this screen with a toast.
 */
package com.syreren.planetradiocity.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Registers the user with the backend's "login" entry and stores the LoginResponse JSON under
 * KEY_USER, which the favourites and settings screens read. Skip goes on without a user.
 */
class ActivityLogin : AppCompatActivity() {

    /**
     * Set in onCreate; the safe call in handleResponse skips the save while this is null.
     */
    private var prefrenceHelper: PrefrenceHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prefrenceHelper = PrefrenceHelper(this)

        findViewById<Button>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<Button>(R.id.btnSkip).setOnClickListener { openDashboard() }
    }

    private fun login() {
        // Trimmed first, so a field holding only spaces counts as empty.
        val name = findViewById<EditText>(R.id.etName).text.toString().trim()
        val email = findViewById<EditText>(R.id.etEmail).text.toString().trim()
        // Name and e-mail are required; nothing is sent without them.
        if (name.isEmpty() || email.isEmpty()) {
            Toast.makeText(this, R.string.login_required, Toast.LENGTH_SHORT).show()
            return
        }
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        // With neither button checked, the gender is sent as an empty string.
        val gender = when (findViewById<RadioGroup>(R.id.rgGender).checkedRadioButtonId) {
            R.id.rbMale -> "male"
            R.id.rbFemale -> "female"
            else -> ""
        }
        val progress = findViewById<ProgressBar>(R.id.progressLogin)
        // Maps each home-feed item label to its media_url, and a later duplicate label replaces an
        // earlier one. The !! below throws if no item is labelled "login", and DataConstant.home
        // must already be set.
        val homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
        RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
            .loginAPI(
                homeResp["login"]!!,
                FirebaseAuth.getInstance().currentUser.uid,
                name,
                email,
                findViewById<EditText>(R.id.etPhone).text.toString().trim(),
                findViewById<EditText>(R.id.etDob).text.toString().trim(),
                gender,
                ""
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { progress.visibility = View.VISIBLE }
            .subscribe({ response ->
                progress.visibility = View.GONE
                // Called on the main thread, after the progress bar is hidden.
                handleResponse(response)
            }, {
                // A network or parsing error ends here and shows the same toast as a response with
                // status false.
                progress.visibility = View.GONE
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
            })
    }

    private fun handleResponse(response: LoginResponse) {
        if (!response.status) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // The whole response is stored as Gson JSON.
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_USER, Gson().toJson(response))
        Utils.firebaselogLoginEvent(
            this,
            DataConstant.GA_VALUE_EVENTCATEGORY_LOGIN,
            DataConstant.GA_SCREEN_NAME_LOGIN,
            response.userID.toString(),
            DataConstant.GA_KEY_EVENTNAME_LOGIN
        )
        // Only a status-true response reaches the dashboard from this path.
        openDashboard()
    }

    private fun openDashboard() {
        startActivity(Intent(this, ActivityDashboard::class.java))
        // finish drops the login screen from the back stack, so Back from the dashboard does not
        // return here.
        finish()
    }
}
