/*
 * Shows a list of notifications fetched from a remote feed. onCreate sets up the back button and
 * the title, then configures the RecyclerView before initData runs, so any adapter set later lands
 * on a list that already has its layout manager and spacing. initData builds a network service
 * from the notification base URL in DataConstant.home. It takes the feed path from the home item
 * labelled "NotificationFeed" and runs the request through RxJava: the request runs on an io
 * thread, the result arrives on the main thread, and the progress bar is shown on subscribe and
 * hidden on termination.
 */
package com.syreren.planetradiocity.ui.notiifcation.listing

import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.NotificationListingAdapter
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.SpacesItemDecoration
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivityNotificationFeed : BaseActivity() {

    /**
     * Filled in initData; because it is lateinit, reading it before initData runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var homeResp: Map<String, String>
    var commonutils: CommonUtils? = null
    var mLayoutMan: LinearLayoutManager? = null
    var prefrenceHelper: PrefrenceHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_feed)

        // Every SDK above FROYO takes this branch, and permitAll lifts StrictMode's checks for the
        // main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        prefrenceHelper = PrefrenceHelper(this)


        changeToolbarForDetails()
        findViewById<TextView>(R.id.tvNotifyTitle).text = "Notifications"
        findViewById<ImageView>(R.id.ivBackNotify).setOnClickListener { onBackPressed() }

        // initRecyclerview must run first, since initData's callback only sets an adapter and
        // relies on the layout manager already being in place.
        initRecyclerview()
        initData()
        Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN)

    }

    fun changeToolbarForDetails() {
        findViewById<ImageView>(R.id.ivBackNotify).visibility = View.VISIBLE
    }

    private fun initData() {
        // With no connection, no request is made, the progress bar is never shown and the list
        // stays empty.
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        val notification_base_url = DataConstant.home.notification_base_url
        val networkService = RestHttpApiClient.getClient(notification_base_url).create(NetworkService::class.java)

        // Maps each home item's label to its media URL; if two items share a label, toMap keeps
        // the later one.
        homeResp = DataConstant.home.home_item.map {
            it.label to it.media_url
        }.toMap()
        // A missing or empty "NotificationFeed" entry yields an empty path, which is still passed
        // to the request.
        val notificationFeedUrl =
            if (!TextUtils.isEmpty(homeResp["NotificationFeed"])) homeResp["NotificationFeed"] ?: error("")
            else ""

        networkService.getNotificationFeed(
            notificationFeedUrl
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { findViewById<ProgressBar>(R.id.progressHome).visibility = View.VISIBLE }
                .doOnTerminate { findViewById<ProgressBar>(R.id.progressHome).visibility = View.GONE }
                .subscribe({ notifications ->
                    if (notifications != null && notifications.size > 0) {
                        // The adapter is set only for a non-empty result, so an empty feed leaves
                        // the list blank; errors go to the shared ProviderUtitlity handler instead
                        // of the UI.
                        findViewById<RecyclerView>(R.id.rvNotificationFeeds)?.apply {
                            this.adapter = NotificationListingAdapter(
                                    this@ActivityNotificationFeed,
                                    notifications
                            )
                        }
                    }
                }, ProviderUtitlity.onErrorPrintStackTrace())
    }

    private fun initRecyclerview() {
        // Each call adds another decoration, so this must run only once per view; onCreate calls
        // it once.
        findViewById<RecyclerView>(R.id.rvNotificationFeeds).addItemDecoration(SpacesItemDecoration(10))
        mLayoutMan = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvNotificationFeeds).layoutManager = mLayoutMan
        // With nested scrolling off, the list does not send nested scroll events to a scrolling
        // parent.
        findViewById<RecyclerView>(R.id.rvNotificationFeeds).isNestedScrollingEnabled = false
    }


}
