/*
 * Shared helper object used across the app's screens. It formats dates and playback times and
 * checks connectivity. It keeps one progress dialog, switches toolbar views between the home and
 * inner layouts, and subscribes to or unsubscribes from a messaging topic, storing the result in
 * preferences. It also loads AdMob interstitial and banner ads and sends Firebase Analytics events
 * built from string Bundles. The dialog state is shared, so showProgress and closeProgress must be
 * called as a pair, while getProgressPercentage and progressToTimer convert between milliseconds
 * and a 0–100 progress value in opposite directions.
 */
package com.syreren.planetradiocity.utilities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.syreren.planetradiocity.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Declared as a Kotlin object, so it has a single instance and its fields live for the whole
 * process, shared by every caller.
 */
object Utils {

    /**
     * Created with the Activity first passed to showProgress and reused until closeProgress sets
     * it back to null, so the dialog stays bound to that first Activity's window in the meantime.
     */
    private var mProgress: ProgressDialog? = null
    var className = ""
    var activityName: String? = null
    var isRestrat = false

    fun getCurrentDate(): String {
        // A new formatter is built on each call rather than kept in a field, because
        // SimpleDateFormat instances are not safe to share between threads; the pattern gives a
        // zero-padded year-month-day string in the default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val c = Calendar.getInstance().timeInMillis
        return sdf.format(Date(c))
    }

    /*-----Checking device is connected with internet or not------*/
    fun isInternetAvailable(context: Context): Boolean {
        // The cast is nullable, so a missing service leaves cm null and both branches below then
        // return false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the check uses capabilities of the active network; only cellular, Wi-Fi
            // and Ethernet transports count, and having a transport does not prove the internet is
            // reachable, because no validated-capability check is made.
            val capabilities = cm?.getNetworkCapabilities(
                cm.activeNetwork
            )
            capabilities != null && (capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            ) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET
            ))
        } else {
            // Before API 23 the deprecated NetworkInfo path is used, and it accepts only the WIFI
            // and MOBILE types, so an Ethernet-only device reports false here but true on the
            // newer branch.
            val activeNetworkInfo = cm?.activeNetworkInfo
            activeNetworkInfo != null && (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }

    /*-------convert DP value into pixel----------*/
    fun convertDpToPixel(dp: Int): Int {
        // Uses the system display metrics instead of an Activity's, and the float result is
        // truncated: 10 dp at density 2.625 gives 26.25, which returns 26.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            Resources.getSystem().displayMetrics).toInt()
    }

    /*-----Get Screen Width--------*/
    fun getScreenWidth(mContext: Activity): Int {
        // Reads the display metrics fresh on each call, so the width follows the current
        // orientation.
        val displayMetrics = DisplayMetrics()
        mContext.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }


    /*-------Show Progress Dialog==========*/
    @Throws(WindowManager.BadTokenException::class)
    fun showProgress(activity: Activity) {
        // Exceptions are caught and printed here, so callers never see a BadTokenException, for
        // example when the Activity window is already gone, even though the method declares it.
        try {
            if (mProgress == null) {
                mProgress = ProgressDialog(activity)
            }
            // The message and outside-touch setting are reapplied on every call, including when an
            // existing dialog is reused.
            mProgress?.setMessage("Please wait...")
            mProgress?.setCanceledOnTouchOutside(false)
            // Skipping show() while the dialog is visible makes repeated calls harmless instead of
            // stacking dialogs.
            if (mProgress != null && !mProgress!!.isShowing) {
                mProgress?.show()
            }
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /*---------Dismiss Progress Dialog------*/
    @Throws(WindowManager.BadTokenException::class)
    fun closeProgress() {
        try {
            // The reference is cleared only when the dialog was showing; a dialog that exists but
            // is hidden keeps its reference and its original Activity.
            if (mProgress != null && mProgress!!.isShowing) {
                mProgress?.dismiss()
                // Clearing the field lets the next showProgress build a dialog for the Activity it
                // is given.
                mProgress = null
            }
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun changeToOtherToolbar(activity: FragmentActivity, strTitle : String){

        // Compares the title with the jokestudio_title string to decide whether the back and app
        // icons appear; that screen also gets a left content inset of 0 instead of 10.
        if(strTitle == activity.resources.getString(R.string.jokestudio_title)){
            // These lookups are dereferenced without a null check, so the Activity layout must
            // contain every id used; only the toolbar lookup uses ?. and tolerates a missing view.
            activity.findViewById<ImageView>(R.id.ivBackHome).visibility = View.VISIBLE
            activity.findViewById<AppCompatImageView>(R.id.ivAppIcon).visibility = View.VISIBLE
            activity.findViewById<Toolbar>(R.id.toolbar_top)?.setContentInsetsAbsolute(0, 10)
        }else{
            activity.findViewById<ImageView>(R.id.ivBackHome).visibility = View.GONE
            activity.findViewById<AppCompatImageView>(R.id.ivAppIcon).visibility = View.GONE
            activity.findViewById<Toolbar>(R.id.toolbar_top)?.setContentInsetsAbsolute(10, 10)
        }
        // The steps below run for every inner screen: they show the filter icon and the title text
        // and hide the notification and menu icons.
        activity.findViewById<AppCompatImageView>(R.id.ivFilterIcon).visibility = View.VISIBLE
        activity.findViewById<AppCompatImageView>(R.id.ivNotifyIcon).visibility = View.GONE
        activity.findViewById<AppCompatImageView>(R.id.imgMenuToggle).visibility = View.GONE
        activity.findViewById<AppCompatTextView>(R.id.tvAppTitle).visibility = View.VISIBLE
        activity.findViewById<AppCompatTextView>(R.id.tvAppTitle).text = strTitle
    }

    fun changeToHomeToolbar(activity: FragmentActivity, strTitle : String){
        // Reverses changeToOtherToolbar: it shows the notification, menu and app icons and hides
        // the filter icon and the title.
        activity.findViewById<AppCompatImageView>(R.id.ivFilterIcon).visibility = View.GONE
        activity.findViewById<AppCompatImageView>(R.id.ivNotifyIcon).visibility = View.VISIBLE
        activity.findViewById<AppCompatImageView>(R.id.imgMenuToggle).visibility = View.VISIBLE
        activity.findViewById<AppCompatImageView>(R.id.ivAppIcon).visibility = View.VISIBLE
        activity.findViewById<AppCompatTextView>(R.id.tvAppTitle).visibility = View.GONE
        // The text is still set while the title view is hidden, so a later switch to the other
        // toolbar shows the correct title.
        activity.findViewById<AppCompatTextView>(R.id.tvAppTitle).text = strTitle
        activity.findViewById<Toolbar>(R.id.toolbar_top)?.setContentInsetsAbsolute(10, 10)
    }

    fun subscribeforNotification(context: Context) {
        var msg = ""
        // Subscription runs asynchronously; the preference and the toast are updated only when the
        // completion listener fires, using the captured context.
        FirebaseMessaging.getInstance().subscribeToTopic(context.resources.getString(R.string.app_notiification_topic))
            .addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    var helper: PrefrenceHelper
                    helper = PrefrenceHelper(context)
                    msg = context.resources.getString(R.string.msg_subscribed)
                    if (!task.isSuccessful) {
                        msg = context.resources.getString(R.string.msg_subscribe_failed)
                        // The isSubscribed preference is "1" after a successful subscription and
                        // an empty string after a failure.
                        helper.savePreferencesString(DataConstant.isSubscribed, "")
                    } else {
                        helper.savePreferencesString(DataConstant.isSubscribed, "1")
                    }
                    // The toast appears only when the KEY_GDPR preference holds "1"; the
                    // preference is written either way.
                    if (helper.getPreferencesString(DataConstant.KEY_GDPR).equals("1")) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    fun unSubscribeforNotification(context: Context) {
        var msg = ""
        // Mirrors subscribeforNotification: a failed unsubscribe keeps isSubscribed at "1" and a
        // successful one clears it to "", and the toast here is shown without any GDPR check.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(context.resources.getString(R.string.app_notiification_topic))
            .addOnCompleteListener(object : OnCompleteListener<Void?> {
                override fun onComplete(task: Task<Void?>) {
                    var helper: PrefrenceHelper
                    helper = PrefrenceHelper(context)
                    msg = context.resources.getString(R.string.msg_un_subscribed)
                    if (!task.isSuccessful) {
                        helper.savePreferencesString(DataConstant.isSubscribed, "1")
                        msg = context.resources.getString(R.string.msg_un_subscribe_failed)
                    } else {
                        helper.savePreferencesString(DataConstant.isSubscribed, "")
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Although the return type allows null, the method always returns a string. Example: 3,725,000
     * ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds 5, so the result is "1:2:05",
     * while 65,000 ms gives "1:05".
     */
    fun milliSecondsToTimer(milliSeconds: Long): String? {
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours = (milliSeconds / (1000 * 60 * 60)).toInt()
        // Minutes are never zero-padded; only seconds are.
        val minutes = milliSeconds % (1000 * 60 * 60) / (1000 * 60)
        val seconds = (milliSeconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     */
    fun getProgressPercentage(currentDuration: Long, totalDuration: Long): Int {
        var percentage: Double
        // Both values are truncated to whole seconds before dividing. Example: 45,900 of 180,000
        // ms gives 45 / 180 × 100 = 25.
        val currentSeconds = (currentDuration / 1000).toInt()
        // A total under 1000 ms gives 0 seconds, and the division then yields Infinity or NaN,
        // which toInt turns into Int.MAX_VALUE or 0.
        val totalSeconds = (totalDuration / 1000).toInt()
        // calculating percentage
        percentage = currentSeconds.toDouble() / totalSeconds * 100
        // return percentage
        return percentage.toInt()
    }

    /**
     * Function to change progress to timer
     * @param progress      -
     * @param totalDuration returns current duration in milliseconds
     */
    fun progressToTimer(progress: Int, totalDuration: Long): Long {
        var currentDuration: Long
        // Inverse of getProgressPercentage, with no clamping of progress. Example: 25 with a total
        // of 180,000 ms gives 0.25 × 180,000 = 45,000 ms.
        currentDuration = (progress.toDouble() / 100 * totalDuration).toLong()

        // return current duration in milliseconds
        return currentDuration
    }

    fun initializeInterstitialAd(adUnitId : String, context : Context){
        // A new ad object is created on each call, so displayInterstitial always finds it idle and
        // always issues a request.
        val mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = adUnitId
        Utils.displayInterstitial(mInterstitialAd)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The ad is shown as soon as it finishes loading, so calling this method puts a
                // full-screen ad up without further steps.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // A failure is only logged, and no retry is made.
                Log.d("Interstitial Ad :::", "onAdFailedToLoad() with error code: $errorCode")
            }

            override fun onAdClosed() {

            }
        }
    }

    fun initializeBannerAd(adMobView : RelativeLayout, context : Context){
        // Each call adds another AdView to the container, so calling it twice on the same layout
        // stacks two banners.
        val adView = AdView(context)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = DataConstant.home.Add320x50_Android
        adMobView.addView(adView)
        val adRequest =
            AdRequest.Builder().build()
        // The request is issued before the listener is attached; the listener only logs failures.
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("Banner Ad :::", "onAdFailedToLoad() with error code: $errorCode")
            }

            override fun onAdLoaded() {

            }

            override fun onAdClosed() {

            }
        }
    }

    fun initializeBannerAd320x250(adMobView : RelativeLayout, context : Context){
        // Same flow as initializeBannerAd, but with the MEDIUM_RECTANGLE size and the
        // Add320x100_Android unit id.
        val adView = AdView(context)
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = DataConstant.home.Add320x100_Android
        adMobView.addView(adView)
        val adRequest =
            AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("Banner Ad :::", "onAdFailedToLoad() with error code: $errorCode")
            }

            override fun onAdLoaded() {

            }

            override fun onAdClosed() {

            }
        }
    }

    /**
     * The guard prevents a duplicate request when the same ad object is already loading or loaded.
     */
    fun displayInterstitial(mInterstitialAd: InterstitialAd) {
        // Request an ad only if none is already loading or loaded
        if (!mInterstitialAd.isLoading && !mInterstitialAd.isLoaded){
            val adRequest: AdRequest =
                AdRequest.Builder().build()
            mInterstitialAd.loadAd(adRequest)
        }
    }
    /*----Firebase Analytics -----*/

    fun firebaselogLoginEvent(
        activity: Activity,
        strEventCategory: String,
        strScreenName: String,
        strUserId: String,
        strEventName: String){
        // Each analytics method below follows the same pattern: it gets the Analytics instance,
        // fills a Bundle with string values under DataConstant keys, logs the event under the name
        // the caller gives, and most then write a debug line.
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        // Only this method puts the user id into the event parameters.
        params.putString(DataConstant.GA_KEY_USER_ID,strUserId)
        mFirebaseAnalytics.logEvent(strEventName, params)
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName)
    }

    fun firebaselogMenuEvent(
        activity: Activity,
        strEventCategory: String,
        strScreenName: String,
        strEventAction: String,
        strEventName: String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        params.putString(DataConstant.GA_KEY_EVENT_ACTION, strEventAction)
        mFirebaseAnalytics.logEvent(strEventName, params)
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName + "::::" + strEventAction)
    }

    /**
     * Adds the label and filter name to the category, screen and action parameters.
     */
    fun firebaselogFlilterEvent(activity: Activity, strEventCategory: String, strScreenName: String, strEventAction: String, strEventName: String, strEventLabel: String, strEventFilterName : String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_EVENTLABEL, strEventLabel)
        params.putString(DataConstant.GA_KEY_EVENTNAME_FILTER_NAME, strEventFilterName)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        params.putString(DataConstant.GA_KEY_EVENT_ACTION, strEventAction)
        mFirebaseAnalytics.logEvent(strEventName, params)
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName + "::::" + strEventAction + "::::" + strEventLabel + "::::" + strEventFilterName)
    }

    fun firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(activity: Activity, strEventCategory: String, strScreenName: String, strEventAction: String, strEventName: String, strEventLabel: String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_EVENTLABEL, strEventLabel)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        params.putString(DataConstant.GA_KEY_EVENT_ACTION, strEventAction)
        mFirebaseAnalytics.logEvent(strEventName, params)
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName + "::::" + strEventAction + "::::" + strEventLabel)
    }

    /**
     * Adds title, author and publication date to the label set; the debug line prints the label
     * twice and in a different order from the Bundle.
     */
    fun firebaselogEntertainment_or_Video_or_NotificationClick_Event(activity: Activity, strEventCategory: String, strScreenName: String, strEventAction: String, strEventName: String, strEventLabel: String, strEventTitle : String, strAuthorName : String, strDopublicaion :String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_EVENTLABEL, strEventLabel)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        params.putString(DataConstant.GA_KEY_EVENT_ACTION, strEventAction)
        params.putString(DataConstant.GA_KEY_EVENT_ENTERTAIN_TITLE, strEventTitle)
        params.putString(DataConstant.GA_KEY_EVENT_ENTERTAIN_AUTHOR, strAuthorName)
        params.putString(DataConstant.GA_KEY_EVENTNAME_DATE_OF_PUBLICATION, strDopublicaion)
        mFirebaseAnalytics.logEvent(strEventName, params)
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName + "::::" + strEventAction + "::::" + strEventLabel + "::::" + strAuthorName + "::::" + strEventLabel + "::::" + strDopublicaion + "::::" + strEventTitle)
    }

    /**
     * This is the only event method here that writes no debug log line.
     */
    fun firebaselogNotificationCentre(activity: Activity, strEventCategory: String, strScreenName: String, strEventName: String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        mFirebaseAnalytics.logEvent(strEventName, params)
    }

    /**
     * Uses the same keys as firebaselogMenuEvent, but takes the event name before the action, so
     * callers must pass the arguments in that order.
     */
    fun firebaselogSettingClick(activity: Activity, strEventCategory: String, strScreenName: String, strEventName: String, strEventAction: String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        params.putString(DataConstant.GA_KEY_EVENT_ACTION, strEventAction)
        mFirebaseAnalytics.logEvent(strEventName, params)
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName + "::::" + strEventAction)
    }

    fun firebaselogBoleToClick(activity: Activity, strEventCategory: String, strScreenName: String, strEventName: String, strEventLabel: String){
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val params = Bundle()
        params.putString(DataConstant.GA_KEY_EVENTCATEGORY, strEventCategory)
        params.putString(DataConstant.GA_KEY_SCREEN_TYPE,strScreenName)
        params.putString(DataConstant.GA_KEY_EVENTLABEL, strEventLabel)
        mFirebaseAnalytics.logEvent(strEventName, params)
        // The label is sent in the Bundle but is left out of the debug line.
        Log.d("LogEvent", strEventCategory +" ::::" + strScreenName +" ::::" + strEventName + "::::")
    }

    fun firebaselogScreenView(activity: Activity, strScreenName: String){
        val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        // Passing null keeps the screen attributed to the Activity's own class while using the
        // given name.
        firebaseAnalytics.setCurrentScreen(activity, strScreenName, null)
        Log.d("LogEvent", strScreenName +" ::::")
    }

    fun getFeedbackDetails(): String {
        val manufacturer = Build.MANUFACTURER
        val model: String = Build.MODEL
        val getOSVersionDetails = "OS Version : " + Build.VERSION.RELEASE + " SDK Version : " + Build.VERSION.SDK_INT
        val strModel = capitalize(model)
        val strManu = capitalize(manufacturer)
        // The manufacturer is left out when the model already begins with it, ignoring case.
        // Example: manufacturer "acme" with model "acme x1" gives "Device name = Acme x1".
        return if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            "Brand = " + Build.BRAND + " " + "Device name = " + "" + strModel + " " + getOSVersionDetails
        } else {
            "Brand = " + Build.BRAND + " " + strManu + " " + "Device name =" + model + " " + getOSVersionDetails
        }
    }

    /**
     * Null or empty input returns ""; otherwise only the first character is uppercased, so "model
     * x" becomes "Model x".
     */
    fun capitalize(s: String?): String {
        var s: String? = s
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        // If the first character is already uppercase, the same string is returned unchanged.
        if (Character.isUpperCase(first)) {
            return s
        } else {
            s = Character.toUpperCase(first).toString() + s.substring(1)
        }
        return s
    }

}
