/*
 * Wraps UI helpers around one activity: a blocking progress dialog built once at construction, a
 * request that adds an item to favourites, and a login prompt. showProgress and hideProgress act
 * only on the dialog stored in init, so one CommonUtils gives one reusable spinner. The favourites
 * request runs on an IO thread and reports success back on the main thread with a toast.
 */
package com.syreren.planetradiocity.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.FavSuccessResponse
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.login.ActivityLogin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CommonUtils(activity:Activity) {
    private val LOG_TAG = CommonUtils::class.java.simpleName
    /**
     * Used both to build the progress dialog and to show the favourites success toast.
     */
    private var context: Activity? = activity
    private var dialog: AlertDialog? = null

    /**
     * Runs after context and dialog are initialised because they are declared above it; if dialog
     * were declared below this block, it would be reset to null.
     */
    init {
        dialog = progressDialog
    }

    /**
     * Has no backing field, so every read builds a new dialog and stores it in dialog, replacing
     * the one that showProgress and hideProgress control.
     */
    private val progressDialog: AlertDialog
        get() {

            dialog = AlertDialog.Builder(context!!, R.style.appdialog).create()
            // Back presses and outside touches cannot cancel it, so it stays up until hideProgress
            // runs.
            dialog!!.setCancelable(false)
            dialog!!.setTitle("")
            dialog!!.setCanceledOnTouchOutside(false)
            val inflater = context!!.layoutInflater
            val dialogLayout = inflater.inflate(R.layout.progress_layout, null)
            val imgProgress =
                dialogLayout.findViewById<View>(R.id.progressHome) as ProgressBar
            imgProgress.visibility = View.VISIBLE
            dialog!!.setView(dialogLayout)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.attributes.gravity = Gravity.CENTER
            return dialog!!
        }

    fun showProgress() {
        // Exceptions from show or dismiss are swallowed, so a call on a finishing activity does
        // nothing.
        try {
            if (dialog != null)
                dialog!!.show()
        } catch (exp: Exception) {
        }
    }

    fun hideProgress() {
        try {
            if (dialog != null)
                dialog!!.dismiss()
        } catch (exp: Exception) {
        }
    }

    fun addItemtofavourites(activity:Activity,request: FavouriteRequest) {
        // With no connection a toast is shown and no request is sent.
        if (!Utils.isInternetAvailable(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()

            return
        }
            val mNetworkService = RestHttpApiClient.getClient(DataConstant.home.base_url).create(
                NetworkService::class.java
            )
            // If two home items share a label, the last one wins; a missing Add_fav label makes
            // the !! below throw.
            val feedsUrlMap = DataConstant.home.home_item.map {
                it.label to it.media_url
            }.toMap()
            mNetworkService.addItemtofavourites(feedsUrlMap["Add_fav"]!!, request.userid, request.iid, request.type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { s ->

                         }
                .doOnComplete {

                 }
                .doOnError { e->
                    Log.i("Error:::::",e.message)

                }
                .subscribe(Consumer { response: FavSuccessResponse? ->
                    if (response != null && response.status) {
                        // Uses the constructor's activity, not the activity argument; nothing is
                        // shown when the response is null or its status is false.
                        Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
                    }
                },ProviderUtitlity.onErrorPrintStackTrace())
    }

    fun showLoginAlert(message:String,context:Context){
        var builder =     AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Go to Login"
            ) { dialog, id ->
                context.startActivity(Intent(context,ActivityLogin::class.java))
                dialog.dismiss()
            }
            .setNegativeButton("Cancel"
            ) { dialog, id -> dialog.dismiss() }

        try {
            // Failures while showing are printed and not rethrown.
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
