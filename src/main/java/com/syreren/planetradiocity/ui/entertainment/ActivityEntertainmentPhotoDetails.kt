/*
 * Shows one photo gallery as swipeable pages. It reads the gallery id, language, origin, list
 * position and a JSON list of galleries from the intent, then fetches the gallery detail in the
 * background. It fills a horizontal, page-snapping list with ad pages mixed in, and logs swipes.
 * Once the last page is shown, a button restarts this screen for the next photo gallery in the
 * decoded list. The item position, the decoded list and its raw JSON are passed on to each new
 * instance, and `initView` must run before sharing has a URL to send.
 */
package com.syreren.planetradiocity.ui.entertainment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.EntertainmentPhotoDetailsAdapter
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.EntertainmentDetails
import com.syreren.planetradiocity.data.model.EntertainmentPhotoDetails
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.entertainment_photo_layout.*

class ActivityEntertainmentPhotoDetails : BaseActivity() {
    // Built in `initData` only after the network check passes, so it is still unset when there is
    // no connection.
    private lateinit var homeResp: Map<String, String>
    var itemId: Int?=0
    var language:String?=""
    var strcomingFrom: String?=""
    // Becomes true once the last page has settled; after that, swipes are no longer logged.
    var isFinished: Boolean = false
    // Stays empty until `initView` runs, and the share button does nothing while it is empty.
    var shareMediaUrl: String = ""
    // Decoded from the "entertainment_photos" extra; `startNextGallery` reads the entries after
    // `itemPosition` from it.
    var arrEPhotos:ArrayList<Entertainment>?=null
    var photoTitle: String = ""
    // Kept as the raw JSON so it can be handed unchanged to the next instance.
    var strHomeEntertainment: String?=""
    // Index of this gallery inside `arrEPhotos`.
    var itemPosition:Int?=0
    // Holds the detail request so `onDestroy` can drop it before it calls back into views that are
    // gone.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.entertainment_photo_layout)
        initPlayer()
        if (intent?.extras != null) {
            // Extras are read only when a bundle exists; otherwise the defaults of 0 and ""
            // remain.
            itemId = intent?.getIntExtra("entertainment_photo_itemId", 0)
            language = intent?.getStringExtra("entertainment_photo_language")
            strcomingFrom = intent?.extras?.getString("comingFrom")
            itemPosition = intent?.extras?.getInt("entertainment_photo_position", 0)
            strHomeEntertainment=intent?.extras?.getString("entertainment_photos")
            val gsonEntertainment = Gson()
            // The TypeToken keeps the generic list type for Gson. A missing JSON extra gives null,
            // which `startNextGallery` treats as having no next gallery.
            arrEPhotos = gsonEntertainment.fromJson(strHomeEntertainment, object : TypeToken<ArrayList<Entertainment?>?>() {}.type)
        }
        // The request runs asynchronously, so the listeners below are set before any result
        // arrives.
        initData()

        imgBack.setOnClickListener { onBackPressed() }
        changeToolbarForDetails()


        imgShare.setOnClickListener {
            // `shareMediaUrl` is filled only by a successful load.
            if (!TextUtils.isEmpty(shareMediaUrl)) {
                try {
                    ShareCompat.IntentBuilder.from(this)
                            .setType("text/plain")
                            .setChooserTitle("Share$photoTitle")
                            .setText(shareMediaUrl)
                            .startChooser()
                } catch (e:Exception){}

            }
        }
        playerView.setOnClickListener {
            startActivity(Intent(this, ActivityPlayerQueue::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation)
        }
        btnNextGallery.setOnClickListener { startNextGallery() }
    }

    fun trackScreen(entertainment: EntertainmentDetails?) {
        if (strcomingFrom != null && strcomingFrom == "Notifications") {

            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                    DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN, DataConstant.GA_VALUE_EVENT_ACTION_PHOTO,
                    DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                    entertainment?.title!!, entertainment?.title!!, "", "")

            Utils.firebaselogScreenView(this, DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK+":"+DataConstant.GA_SCREEN_NAME_PHOTODETAIL)
        } else {
            Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_PHOTODETAIL)
        }
    }

    // Clearing disposes the pending detail request, so no result arrives after destruction.
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    // For a notification origin, the dashboard is opened after the default back handling finishes
    // this screen.
    override fun onBackPressed() {
        super.onBackPressed()
        if (strcomingFrom != null && strcomingFrom == "Notifications") {
            startActivity(Intent(this@ActivityEntertainmentPhotoDetails, ActivityDashboard::class.java))
        }
    }

    fun changeToolbarForDetails() {
        imgBack!!.visibility = View.VISIBLE
        imgLike!!.visibility = View.GONE
        imgShare!!.visibility = View.VISIBLE

        tvScreenTitle!!.visibility = View.VISIBLE
        tvScreenTitle!!.text = resources.getString(R.string.entertainmnet_title)
    }

    private fun initData() {
        // Without a connection, nothing loads and the progress view is never shown.
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this@ActivityEntertainmentPhotoDetails, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        val service = RestHttpApiClient.getClient(DataConstant.home.base_url)
                .create(NetworkService::class.java)

        // Maps each home item's label to its media_url; with duplicate labels, `toMap` keeps the
        // last one.
        homeResp= DataConstant.home.home_item.map { it.label to it.media_url}.toMap()
        // Builds the path as base/itemId/0/language. For example, a base "p", id 42 and language
        // "en" give "p/42/0/en".
        disposables.add(service.getEntertainmentPhotoDetail("" + homeResp?.get("photo_detail") + "/" + itemId + "/0/" + language)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progressHome!!.visibility = View.VISIBLE }
                .doOnTerminate { progressHome!!.visibility = View.GONE }
                .subscribe({ ePhoto ->
                    if (ePhoto != null && !ePhoto.entertainment_photo.isNullOrEmpty()) {
                        // An empty photo list leaves the screen without pages and without a
                        // screen-view log.
                        initView(ePhoto)
                        trackScreen(ePhoto)
                    }
                }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    fun initView(entertainmentDetails: EntertainmentDetails) {
        Utils.initializeBannerAd(adMobView, this)
         shareMediaUrl = entertainmentDetails.media_url
         photoTitle = HtmlCompat.fromHtml(entertainmentDetails.title, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
     // A horizontal layout combined with the PagerSnapHelper below makes each swipe move by
     // exactly one page.
     rvEntertainment_photo.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        rvEntertainment_photo.setHasFixedSize(false)
        rvEntertainment_photo.setItemAnimator(DefaultItemAnimator())
        val linkSnapHelper = PagerSnapHelper()

        if (!entertainmentDetails.entertainment_photo.isNullOrEmpty()) {
            // Insert a banner ad item at every fifth position
            for (i in 1 until entertainmentDetails.entertainment_photo!!.size) {
                if (i % 5 == 0) {
                    entertainmentDetails.entertainment_photo?.add(i, EntertainmentPhotoDetails(0, "", "", "", "", "banner_add", DataConstant.KEY_ADS))
                }
            }
            // The count includes the ad pages, so indicator positions match adapter positions.
            pageIndicator_Ephoto.setItemCount(entertainmentDetails.entertainment_photo!!.size)
            pageIndicator_Ephoto.setCurrentPosition(0)
            rvEntertainment_photo.setNestedScrollingEnabled(false)
            linkSnapHelper.attachToRecyclerView(rvEntertainment_photo)
            // The adapter gets the same list the scroll listener indexes, so both agree on
            // positions.
            rvEntertainment_photo.setAdapter(EntertainmentPhotoDetailsAdapter(this, entertainmentDetails.entertainment_photo!!))
        }
        rvEntertainment_photo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // During a swipe, no item may be fully visible, and the position is then -1; the
                // check below keeps that value out of the list lookups.
                pageIndicator_Ephoto.setCurrentPosition((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
                val index = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (index >= 0) {
                    // Logging happens only when scrolling has stopped and the index lies inside
                    // the list.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && entertainmentDetails.entertainment_photo!!.size - 1 >= index) {
                        if (!isFinished) {

                            // Logs the page index as text together with the item's title, using ""
                            // when the title is null.
                            entertainmentDetails.entertainment_photo?.get(index)
                                    ?.let { Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this@ActivityEntertainmentPhotoDetails, DataConstant.GA_VALUE_EVENTCATEGORY_PHOTOSWIPE,
                                    DataConstant.GA_SCREEN_NAME_ENTERTAINMENTSCREEN, "" + index,
                                    DataConstant.GA_KEY_EVENTNAME_PHOTO_SWIPE, it.title ?: "") }
                            // Reaching the last page once sets `isFinished`, so later settles only
                            // toggle the button.
                            if (index == entertainmentDetails.entertainment_photo?.size!! - 1) {
                                isFinished = true
                                btnNextGallery!!.visibility = View.VISIBLE
                            } else btnNextGallery!!.visibility = View.INVISIBLE


                        } else {
                            if (index == entertainmentDetails.entertainment_photo?.size!! - 1)
                                btnNextGallery!!.visibility = View.VISIBLE
                            else btnNextGallery!!.visibility = View.INVISIBLE

                        }
                    } else {
                        // While dragging or settling, the button still follows whether the last
                        // page is fully visible.
                        if (index == entertainmentDetails.entertainment_photo?.size!! - 1)
                            btnNextGallery!!.visibility = View.VISIBLE
                        else btnNextGallery!!.visibility = View.INVISIBLE

                    }

                }
            }
        })
    }

    // Replaces this screen's intent with a new one aimed at this class, fills in the next
    // gallery's extras, then starts it and finishes this one.
    fun startNextGallery() {
        // Requires at least one entry after `itemPosition`. For example, position 3 in a list of 4
        // falls through to the last-item toast.
        if (arrEPhotos != null && arrEPhotos!!.isNotEmpty() && itemPosition!!<arrEPhotos!!.size-1) {
            setIntent(Intent(this@ActivityEntertainmentPhotoDetails, ActivityEntertainmentPhotoDetails::class.java))
            // An empty `banner_ad_Id` marks a content entry; a content entry that is not a photo
            // gallery ends the chain.
            if(arrEPhotos!![itemPosition!!+1].banner_ad_Id.isNullOrEmpty()){
                if(arrEPhotos!![itemPosition!!+1].entertainType== DataConstant.KEY_ENTERTAINMENTPHOTO){
                    getIntent().putExtra("entertainment_photo_position", itemPosition!!+1)
                    getIntent().putExtra("entertainment_photo_language", arrEPhotos!![itemPosition!!+1].lang)
                    getIntent().putExtra("entertainment_photos", strHomeEntertainment)
                    getIntent().putExtra("entertainment_photo_itemId", arrEPhotos!![itemPosition!!+1].item_id!!)
                }else{
                    Toast.makeText(this@ActivityEntertainmentPhotoDetails, R.string.last_item, Toast.LENGTH_SHORT).show()
                    return
                }
            }else{
                // The next entry is a banner ad, so skip to the one after it, if there is one
                if(itemPosition!!+2 < arrEPhotos!!.size && arrEPhotos!![itemPosition!!+2].entertainType== DataConstant.KEY_ENTERTAINMENTPHOTO){
                    getIntent().putExtra("entertainment_photo_position", itemPosition!!+2)
                    getIntent().putExtra("entertainment_photo_language", arrEPhotos!![itemPosition!!+2].lang)
                    getIntent().putExtra("entertainment_photos", strHomeEntertainment)
                    getIntent().putExtra("entertainment_photo_itemId", arrEPhotos!![itemPosition!!+2].item_id!!)
                }else{
                    Toast.makeText(this@ActivityEntertainmentPhotoDetails, R.string.last_item, Toast.LENGTH_SHORT).show()
                    return
                }

            }
            // `intent` is the one set at the start of this branch, now carrying the next gallery's
            // extras.
            startActivity(intent)
            // Finishing keeps only one gallery screen on the back stack as the user moves forward.
            finish()
        }else{
            // Reached when the list is null or empty, or when this gallery is its last entry.
            Toast.makeText(this@ActivityEntertainmentPhotoDetails, R.string.last_item, Toast.LENGTH_SHORT).show()
        }

    }
}
