/*
 * Stateless helpers that return an activity's default display width in pixels and an RxJava error
 * handler that prints the stack trace.
 */
package com.syreren.planetradiocity.utilities

import android.app.Activity
import android.util.DisplayMetrics
import io.reactivex.functions.Consumer

object ProviderUtitlity {


    fun getScreenWidth(mContext: Activity): Int {
        val displaymetrics = DisplayMetrics()
        val windowManager = mContext.windowManager
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        return displaymetrics.widthPixels
    }

    fun onErrorPrintStackTrace(): Consumer<Throwable> {
        return Consumer { throwable -> throwable.printStackTrace() }
    }
}
