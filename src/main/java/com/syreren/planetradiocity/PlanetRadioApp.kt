/*
 * Builds a PrefrenceHelper when the process starts and, if a cached home feed string is stored
 * under DataConstant.KEY_HOMEFEED, parses it with Gson into DataConstant.home. This makes the last
 * saved feed available before any screen loads it. It then starts the Mobile Ads SDK.
 */
package com.syreren.planetradiocity

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.gson.Gson
import com.syreren.planetradiocity.data.model.HomeFeed
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper

class PlanetRadioApp : Application() {


    companion object {
         var instance: Companion = this
    }

    var prefrenceHelper :PrefrenceHelper? = null
    override fun onCreate() {
        super.onCreate()
        instance = Companion
        this.prefrenceHelper = PrefrenceHelper(this)
        if (prefrenceHelper!= null) {
            // Restore the cached home feed, if any
            if (!this.prefrenceHelper!!.getPreferencesString(DataConstant.KEY_HOMEFEED).isNullOrEmpty()) {
                // The stored JSON is read a second time here and mapped onto HomeFeed; an empty or
                // missing value skips this, so DataConstant.home keeps its prior value.
                DataConstant.home = Gson().fromJson(this.prefrenceHelper!!.getPreferencesString(
                    DataConstant.KEY_HOMEFEED
                ), HomeFeed::class.java)
            }
        }
        // The completion listener is empty, so nothing waits on or reacts to the end of ad SDK
        // setup.
        MobileAds.initialize(this, OnInitializationCompleteListener { })
    }
}
