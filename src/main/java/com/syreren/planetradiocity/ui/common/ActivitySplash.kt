/*
 * Shows the splash layout, puts a home feed into DataConstant.home and then opens the next screen.
 * onCreate creates the PrefrenceHelper before it calls callHomeFeed. callHomeFeed either reads the
 * feed cached under KEY_HOMEFEED or fetches it through Retrofit and RxJava. handleResponse keeps a
 * fetched feed in memory and in preferences, so a later offline start can reuse it.
 * callNextActivity reads stored preferences to choose between login, GDPR and dashboard.
 */
package com.syreren.planetradiocity.ui.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.HomeFeed
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivitySplash : AppCompatActivity() {


    var prefrenceHelper: PrefrenceHelper? = null
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 3000 //3 seconds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // This must be set before callHomeFeed, because the offline branch and callNextActivity
        // read preferences through it. If it were null, callNextActivity would find no user and no
        // GDPR value and would open ActivityGDPR.
        prefrenceHelper = PrefrenceHelper(this)

        callHomeFeed()
    }

    /**
     * Both branches end in callNextActivity: offline it runs at once, online through
     * handleResponse after a successful feed response, or after a failed one with the cached feed.
     */
    fun callHomeFeed() {

        if (!Utils.isInternetAvailable(this)) {
            // Offline: fall back to the cached home feed, if any
            if (prefrenceHelper != null &&
                !prefrenceHelper!!.getPreferencesString(DataConstant.KEY_HOMEFEED)
                    .isNullOrEmpty()
            ) {
                val gson = Gson()
                val homefeed = gson.fromJson(
                    prefrenceHelper?.getPreferencesString(DataConstant.KEY_HOMEFEED),
                    HomeFeed::class.java
                )
                // With no cached feed, DataConstant.home keeps whatever value it already had.
                DataConstant.home = homefeed
            }
            callNextActivity()
        } else {
            val apiService =
                RestHttpApiClient.getClient(DataConstant.baseUrl).create(NetworkService::class.java)

            // subscribeOn runs the request on an IO thread, and observeOn delivers doOnError and
            // the callbacks on the main thread, where navigation happens.
            apiService.getHomeFeed(DataConstant.homeFeedString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .doOnError {
                    // A failed request goes on as an offline start does, with the cached feed if any.
                    DataConstant.home = prefrenceHelper?.getPreferencesString(DataConstant.KEY_HOMEFEED)
                        ?.let { Gson().fromJson(it, HomeFeed::class.java) } ?: DataConstant.home
                    callNextActivity()
                }
                .subscribe({
                    handleResponse(it!!)
                }, ProviderUtitlity.onErrorPrintStackTrace())

        }
    }

    private fun handleResponse(homefeed: HomeFeed) {
        DataConstant.home = homefeed

        if (prefrenceHelper != null) {
            // The feed is saved as trimmed JSON. Both the offline branch and the error handler in
            // callHomeFeed read it back with Gson.
            prefrenceHelper!!.savePreferencesString(
                DataConstant.KEY_HOMEFEED,
                Gson().toJson(homefeed).toString().trim()
            );

        }
        callNextActivity()
    }

    fun callNextActivity() {


        // A stored value under KEY_USER leads straight to the dashboard. With no user, a GDPR
        // value of "1" opens login, and any other value, including none, opens ActivityGDPR. Each
        // branch calls finish, so Back does not return to the splash.
        if (prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER).isNullOrEmpty()) {
            if (prefrenceHelper?.getPreferencesString(DataConstant.KEY_GDPR) == "1") {
                startActivity(Intent(this, ActivityLogin::class.java))
                finish()
            } else {
                startActivity(Intent(this, ActivityGDPR::class.java))
                finish()
            }


        } else {
            startActivity(Intent(this, ActivityDashboard::class.java))
            finish()
        }
    }


}
