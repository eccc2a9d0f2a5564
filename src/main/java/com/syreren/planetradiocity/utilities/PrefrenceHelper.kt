/*
 * Reads, writes and clears string values in the one private preferences file named by
 * DataConstant.KEY_APPFREFRENCE.
 */
package com.syreren.planetradiocity.utilities

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog

class PrefrenceHelper(activity:Context) {

    private val LOG_TAG = CommonUtils::class.java.simpleName

    private var context: Context? = activity

    private var dialog: AlertDialog? = null

    fun savePreferencesString(key: String, value: String) {

        var sharedPreferences : SharedPreferences? = context?.getSharedPreferences(DataConstant.KEY_APPFREFRENCE, Context.MODE_PRIVATE)
        var editor = sharedPreferences?.edit()
        editor?.putString(key, value)
        // apply writes to disk in the background, so later reads see the value at once even before
        // it is saved.
        editor?.apply()
    }

    fun getPreferencesString(key: String): String? {

        var sharedPreferences : SharedPreferences? = context?.getSharedPreferences(DataConstant.KEY_APPFREFRENCE, Context.MODE_PRIVATE)

        // A key that was never saved yields an empty string.
        return sharedPreferences?.getString(key, "")
    }

    fun deletePreferencesString() {
        var sharedPreferences : SharedPreferences? = context?.getSharedPreferences(DataConstant.KEY_APPFREFRENCE, Context.MODE_PRIVATE)
        var editor = sharedPreferences?.edit()
        // Removes every key in the file, not only strings, and commit writes synchronously.
        editor?.clear()
        editor?.commit()
    }

}
