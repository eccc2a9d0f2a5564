/*
 * Runs the app's main screen: it fetches a home feed descriptor, then uses that feed's per-label
 * media URLs to fetch seven content lists in parallel and merges them into one HomeData. From that
 * result it builds the home section list, which is shared with HomeFragment and
 * DataConstant.homeData, and the side drawer items. handleResponse stores the feed in
 * DataConstant.home before it calls initHome, because initHome reads its base_url and home_item.
 * Bottom navigation swaps the fragment in R.id.container. Drawer clicks and notification extras
 * pick a tab by setting selectedItemId, which routes back through onNavigationItemSelected. The
 * fields strcomingFrom, listingType and isFromNavigationMenu carry state between these paths and
 * decide which Utils logging call each tab selection makes.
 */
package com.syreren.planetradiocity.ui.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.DrawerListAdapter
import com.syreren.planetradiocity.data.model.Drawerdata
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.data.model.EntertainmentList
import com.syreren.planetradiocity.data.model.HomeData
import com.syreren.planetradiocity.data.model.HomeFeed
import com.syreren.planetradiocity.data.model.Microactivities
import com.syreren.planetradiocity.data.model.MicroactivitiesList
import com.syreren.planetradiocity.data.model.Podcast
import com.syreren.planetradiocity.data.model.PodcastList
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.data.model.RadioList
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.common.ActivitySetting
import com.syreren.planetradiocity.ui.favourites.ActivityFavourites
import com.syreren.planetradiocity.ui.fragment.EntertainmentFragment
import com.syreren.planetradiocity.ui.fragment.HomeFragment
import com.syreren.planetradiocity.ui.fragment.MyDialogFragment
import com.syreren.planetradiocity.ui.fragment.PodcastFragment
import com.syreren.planetradiocity.ui.fragment.RadioFragment
import com.syreren.planetradiocity.ui.fragment.VideoFragment
import com.syreren.planetradiocity.ui.jokestudio.ActivityJokeStudio
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function7
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_dashboard.*

import java.lang.reflect.Type

/**
 * Acts as the listener for bottom navigation, drawer list clicks, view clicks, drawer open/close
 * and the filter dialog's result, so all of these callbacks arrive in this one object.
 */
class ActivityDashboard : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, DrawerListAdapter.OnItemClickListener, View.OnClickListener, DrawerLayout.DrawerListener, MyDialogFragment.DialogListener {

    /**
     * Filled only by addDrawerItems during homeData and handed to DrawerListAdapter. onItemClicked
     * matches clicks by comparing each item's name string, so names here must equal the literals
     * tested there.
     */
    var arrDrawerItems: ArrayList<Drawerdata> = ArrayList()
    var prefrenceHelper: PrefrenceHelper? = null
    /**
     * Filled in homeData with every microactivity from the response. onItemClicked uses only its
     * first entry, reading the title as a drawer name to match and the media_url as the page to
     * open.
     */
    private var microactivity: ArrayList<Microactivities> = arrayListOf()
    private var homePhotosList: ArrayList<Entertainment> = arrayListOf()
    private var homeArticleList: ArrayList<Entertainment> = arrayListOf()
    /**
     * True while the drawer is open; onDrawerOpened and onDrawerClosed keep it current. The menu
     * toggle button reads it to decide whether to open or close.
     */
    var mSlideState: Boolean = false
    /**
     * Set from the "comingFrom" intent extra. When it equals "Notifications", homeData picks a tab
     * from listingType and the tab handlers make the notification-click logging calls. It is reset
     * to "" after the first tab selection, on back press, in onStop and in onDestroy, so that
     * routing runs at most once.
     */
    var strcomingFrom: String? = ""
    /**
     * Stays null when the intent has no extras; it is reset to "" later. The entertainment and
     * podcast handlers treat null and "" alike and pass an empty string to the fragment in both
     * cases.
     */
    var listingType: String? = null
    /**
     * Passed with !! to the notification logging calls, so it must be present whenever
     * strcomingFrom is "Notifications" and a tab is selected.
     */
    var strNotificationTitle: String? = ""
    /**
     * Mixed-type list in display order: VideoList, RadioList, MicroactivitiesList, PodcastList and
     * EntertainmentList objects, plus the plain strings "Ads" and "js". HomeFragment.newInstance
     * receives this same list, and DataConstant.homeData points to it as well.
     */
    var homeSections: ArrayList<Any> = arrayListOf()
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Starts true. A drawer click sets it false just before selecting a tab, so the tab handler
     * skips the navigation-menu logging call for that one selection and sets it back to true. For
     * example, tapping drawer "Radio" sets false, the radio handler takes the else branch, logs
     * nothing and restores true.
     */
    var isFromNavigationMenu: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Its fragments take constructor arguments, so none is restored from saved state; they
        // are built anew below.
        super.onCreate(null)
        setContentView(R.layout.activity_dashboard)
        // Must run before any radio tab selection, because the radio branch of
        // onNavigationItemSelected builds RadioFragment with player!!.
        initPlayer()
        // The extras are read only here, once per creation. Without extras, strcomingFrom stays ""
        // and listingType stays null, so homeData loads the home fragment.
        if (intent?.extras != null) {
            strcomingFrom = intent?.extras?.getString("comingFrom")
            strNotificationTitle = intent?.extras?.getString(DataConstant.TITLE_KEY)
            listingType = intent?.extras?.getString(DataConstant.listing_KEY)
        }
        prefrenceHelper = PrefrenceHelper(this@ActivityDashboard)
        // Starts an asynchronous chain whose result is delivered on the main thread. The listeners
        // below are therefore attached before any response is handled, and homeData runs only
        // after onCreate has returned.
        callHomeFeed()

        findViewById<BottomNavigationView>(R.id.bottom_navigation_).setOnNavigationItemSelectedListener(this)
        imgMenuToggle.setOnClickListener(this)
        drawer_layout.addDrawerListener(this@ActivityDashboard)
        ivFilterIcon.setOnClickListener(this)
        ivNotifyIcon.setOnClickListener(this)
        playerView.setOnClickListener(this)
        // Reads DataConstant.home at this moment. The feed requested by callHomeFeed cannot have
        // been stored yet, since its result is posted to the main thread after onCreate finishes,
        // so this sees whatever value DataConstant.home already held.
        Utils.initializeInterstitialAd(DataConstant.home.Interstitial_Android, this@ActivityDashboard)
    }

    /**
     * Entry point of the load chain: feed request, then handleResponse, then initHome, then the
     * seven-list zip, then homeData. Without connectivity it shows a toast and stops, leaving the
     * screen empty with no retry in this class.
     */
    fun callHomeFeed() {
        if (!Utils.isInternetAvailable(this@ActivityDashboard)) {
            Toast.makeText(this@ActivityDashboard, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        // Built from the fixed DataConstant.baseUrl, unlike initHome, which uses the base_url that
        // the feed itself supplies. The request runs on the io scheduler and its result is
        // delivered on the main thread.
        RestHttpApiClient.getClient(DataConstant.baseUrl).create(NetworkService::class.java)
            .getHomeFeed(DataConstant.homeFeedString).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The spinner is hidden here only on error. On success it stays visible, and
                // initHome's chain hides it when the zip completes or fails.
                progressHome.visibility = View.VISIBLE
            }.doOnError {
                progressHome.visibility = View.GONE
            }.subscribe({
                // A null item would throw here, and the error consumer passed alongside would not
                // catch that.
                handleResponse(it!!)
            }, ProviderUtitlity.onErrorPrintStackTrace())
    }

    /**
     * The store into DataConstant.home must happen before initHome, because initHome reads the
     * base URL and item labels from it.
     */
    private fun handleResponse(homeFeed: HomeFeed) {
        DataConstant.home = homeFeed
        // Persists the whole feed as JSON under KEY_HOMEFEED, so other code can restore it from
        // preferences.
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_HOMEFEED, Gson().toJson(homeFeed).toString().trim())
        initHome()
    }

    fun initHome() {
        // Checks connectivity a second time, because this method can also be called on its own. On
        // failure it returns before any request is made.
        if (!Utils.isInternetAvailable(this@ActivityDashboard)) {
            Toast.makeText(this@ActivityDashboard, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        val networkService = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
        val home_item = DataConstant.home.home_item
        // Maps each home_item label to its media_url. With duplicate labels toMap keeps the last
        // one. Every lookup below uses !!, so the feed must contain all seven labels; if one is
        // missing, a NullPointerException is thrown on the main thread before any request starts.
        val mediaUrls = home_item.map { it.label to it.media_url }.toMap()

        // doOnError passes the failure to the stack-trace printer, and onErrorReturn then replaces
        // it with an empty list flagged false. A single failed request therefore yields an empty
        // section instead of failing the whole zip; the six calls below follow the same pattern.
        val call_entertainment = networkService.getEntertainment(mediaUrls["entertainment"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { EntertainmentList(false, ArrayList()) }

        val call_entertainment_photo = networkService.getPhotoList(mediaUrls["entertainment_photos"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { EntertainmentList(false, ArrayList()) }

        val call_video = networkService.getVideoList(mediaUrls["videos"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { VideoList(false, ArrayList()) }

        val call_microaactivity = networkService.getMicroactivitiesList(mediaUrls["micro_activity"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { MicroactivitiesList(false, ArrayList()) }

        val call_radio = networkService.getRadioList(mediaUrls["radio_station"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { RadioList(false, ArrayList()) }

        val call_podcast = networkService.getPodcastList(mediaUrls["podcast"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { PodcastList(false, ArrayList()) }

        val call_podcast_fka = networkService.getPodcastFKA(mediaUrls["podcast_fka"]!!).doOnError(ProviderUtitlity.onErrorPrintStackTrace())
            .onErrorReturn { PodcastList(false, ArrayList()) }

        // zip waits for one item from each of the seven sources and combines them in argument
        // order. Each source subscribes on its own new thread, so the requests run concurrently.
        // The argument order must match the type order in convert: photos, entertainment, video,
        // microactivities, radio, podcast, then podcast_fka.
        Observable.zip(
            call_entertainment_photo.subscribeOn(Schedulers.newThread()),
            call_entertainment.subscribeOn(Schedulers.newThread()),
            call_video.subscribeOn(Schedulers.newThread()),
            call_microaactivity.subscribeOn(Schedulers.newThread()),
            call_radio.subscribeOn(Schedulers.newThread()),
            call_podcast.subscribeOn(Schedulers.newThread()),
            call_podcast_fka.subscribeOn(Schedulers.newThread()), convert()
        ).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            progressHome.visibility = View.VISIBLE
        }.doOnComplete {
            // Reached after the single zipped item has been delivered, so the spinner disappears
            // once homeData has run.
            progressHome.visibility = View.GONE
        }.doOnError {
            progressHome.visibility = View.GONE
        }.subscribe({
            // Runs on the main thread because of observeOn above, which homeData needs since it
            // touches views and fragments.
            homeData(it!!)
        }, ProviderUtitlity.onErrorPrintStackTrace())
    }

    /**
     * The seven parameters arrive in zip argument order and are passed to HomeData in that same
     * order; reordering either side without the other would hand lists to the wrong HomeData
     * parameters.
     */
    private fun convert(): Function7<EntertainmentList, EntertainmentList, VideoList, MicroactivitiesList, RadioList, PodcastList, PodcastList, HomeData> {
        return Function7 { t1, t2, t3, t4, t5, t6, t7 -> HomeData(t1, t2, t3, t4, t5, t6, t7) }
    }

    /**
     * Builds the home section list (homeSections) and the drawer items in display order. Both are fields
     * that are only appended to here, so each run of homeData adds another full set.
     */
    private fun homeData(homeData: HomeData) {
        // "Home" is always the first drawer item, whatever the response contains.
        addDrawerItems("Home", R.mipmap.home_icon)
        var videoList = ArrayList<Video>()

        // Copies at most six videos: limit 5 covers indices 0 to 5 inclusive. With 4 videos, limit
        // becomes 3, so indices 0 to 3 copy all four; with 10 videos, six are copied. The section
        // and its drawer item are added only when the list is non-empty.
        if (homeData.videoList.videos != null && homeData.videoList.videos.isNotEmpty()) {
            var limit = 5
            if (homeData.videoList.videos.size < 6) {
                limit = homeData.videoList!!.videos.size-1
            }
            for (i in 0..limit) {
                videoList.add(homeData.videoList!!.videos.get(i))
            }
            homeSections.add(VideoList(false, videoList))
            addDrawerItems("VideoCity", R.mipmap.video_icon)
        }

        val radioList = ArrayList<Radio>()
        // Copies at most eight stations through indices 0 to 7. With 3 stations, limit becomes 2
        // and all three are copied.
        if (homeData.radioList.radio != null && homeData.radioList.radio.isNotEmpty()) {
            var limit = 7
            if (homeData.radioList.radio.size < 8)
                limit = homeData.radioList.radio.size -1
            for (i in 0..limit) {
                radioList.add(homeData.radioList.radio.get(i))
            }
            homeSections.add(RadioList(false, radioList))
            addDrawerItems("Radio", R.mipmap.radio_icon)
        }

        // Keeps every microactivity with no cap and adds no drawer item. The list is also stored
        // in the microactivity field for onItemClicked.
        if (homeData.microactivitiesList.microactivities != null && homeData.microactivitiesList.microactivities.isNotEmpty()) {
            microactivity.addAll(homeData.microactivitiesList.microactivities)
            homeSections.add(homeData.microactivitiesList);
        }
        // One combined list: up to two items from podcastFKAList first, then up to six from
        // podcastList. For example, 1 FKA item and 9 others give 1 + 6 = 7 entries.
        val podcastList = ArrayList<Podcast>()
        if (homeData.podcastFKAList.podcast != null && homeData.podcastFKAList.podcast.isNotEmpty()) {
            var limit = 1
            if (homeData.podcastFKAList.podcast.size < 2)
                limit = homeData.podcastFKAList.podcast.size -1
            for (i in 0..limit) {
                // Sets podcastType on the response object itself, so the tag stays on that shared
                // instance.
                homeData.podcastFKAList.podcast.get(i).podcastType = DataConstant.funPodcast_KEY
                podcastList.add(homeData.podcastFKAList.podcast.get(i))
            }
        }
        if (homeData.podcastList.podcast != null && homeData.podcastList.podcast.isNotEmpty()) {
            var limit = 5
            if (homeData.podcastList.podcast.size < 6)
                limit = homeData.podcastList.podcast.size -1
            for (i in 0..limit) {
                homeData.podcastList.podcast.get(i).podcastType = DataConstant.otherPodcast_KEY
                podcastList.add(homeData.podcastList.podcast.get(i))
            }
        }
        // Added even when both source lists are empty, so the Podcasts section and drawer item are
        // always present.
        homeSections.add(PodcastList(false, podcastList))
        addDrawerItems("Podcasts", R.mipmap.podcast_icon)

        val entertainlist = ArrayList<Entertainment>()
        // Keeps the full photo list in DataConstant.homePhotoList. It then copies at most two
        // items, indices 0 to 1, each tagged DataConstant.KEY_ENTERTAINMENTARTICLE.
        if (homeData.photoList.entertainment != null && homeData.photoList.entertainment.isNotEmpty()) {
            DataConstant.homePhotoList = homeData.photoList.entertainment
            var limit = 1
            if (homeData.photoList.entertainment.size < 2)
                limit = homeData.photoList.entertainment.size -1
            for (i in 0..limit) {
                homeData.photoList.entertainment.get(i).entertainType = DataConstant.KEY_ENTERTAINMENTARTICLE
                entertainlist.add(homeData.photoList.entertainment.get(i))
            }
        }
        // Keeps the full list in DataConstant.homeArticleList. It then appends at most three
        // items, indices 0 to 2, each tagged DataConstant.KEY_ENTERTAINMENTPHOTO, after the photo
        // items.
        if (homeData.entertainmentList.entertainment != null && homeData.entertainmentList.entertainment.isNotEmpty()) {
            DataConstant.homeArticleList = homeData.entertainmentList.entertainment
            var limit = 2
            if (homeData.entertainmentList.entertainment.size < 3)
                limit = homeData.entertainmentList.entertainment.size -1
            for (i in 0..limit) {
                homeData.entertainmentList.entertainment.get(i).entertainType = DataConstant.KEY_ENTERTAINMENTPHOTO
                entertainlist.add(homeData.entertainmentList.entertainment.get(i))
            }
        }
        // The entertainment section is always added, even if empty. This guarantees homeSections has at
        // least two entries before the ad is inserted at index 1.
        homeSections.add(EntertainmentList(true, entertainlist))
        addDrawerItems("Entertainment", R.mipmap.entertainment_icon)
        // After the "Ads" insert just below, a response that has videos and radio yields this
        // order: VideoList, "Ads", RadioList, MicroactivitiesList, PodcastList, EntertainmentList,
        // "js". With no videos, "Ads" follows RadioList instead.
        homeSections.add("js")
        // ad slot right after the first home section
        homeSections.add(1, "Ads")

        // These three are always the last drawer items. A full drawer reads Home, VideoCity,
        // Radio, Podcasts, Entertainment, Joke Studio, Favourites, Settings.
        addDrawerItems("Joke Studio", R.mipmap.jokestudio_icon)
        addDrawerItems("Favourites", R.mipmap.favorite_blue_icon)
        addDrawerItems("Settings", R.mipmap.settings_icon)

        // DataConstant.homeData refers to the same list instance as homeSections, so later changes to homeSections
        // are visible there too.
        DataConstant.homeData = homeSections
        // DrawerListAdapter gets this activity as its click listener, so taps come back to
        // onItemClicked. View.findViewById returns the view itself when the ids match, so the run
        // block configures rvDrawerlist directly.
        val adapterSideMenu = DrawerListAdapter(this, arrDrawerItems, this)
        rvDrawerlist.findViewById<RecyclerView>(R.id.rvDrawerlist)?.run {
            layoutManager = LinearLayoutManager(this@ActivityDashboard, RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = false
            adapter = adapterSideMenu
        }

        // When opened from a notification with a listing type, the home fragment is not loaded
        // here. Selecting a tab below fires onNavigationItemSelected, which loads the matching
        // fragment instead.
        if(strcomingFrom != "Notifications" || listingType.isNullOrBlank()){
            // Loads home unless a notification supplied a non-blank listing type.
            // isFromNavigationMenu is still true on a first load, so the navigation-menu logging
            // call is made here.
            loadFragment(HomeFragment.newInstance(homeSections), "Home")
            if (isFromNavigationMenu)
            {
                Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Home,DataConstant.GA_KEY_EVENTNAME_MENU_NAVIGATION)
            }
        }

        // The bottom bar appears only once the sections and drawer are built.
        llBottom.visibility = View.VISIBLE
        // Maps the notification listing type to its tab. Article and photo types both open
        // entertainment, and both podcast types open podcasts; any other type opens home.
        if (strcomingFrom == "Notifications" && (listingType.isNullOrBlank()).not()) {
            // Each assignment below fires onNavigationItemSelected synchronously. That handler
            // reads listingType while it is still set, then clears strcomingFrom and listingType
            // afterwards.
            if (listingType == DataConstant.KEY_ENTERTAINMENTARTICLE)
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_entertaonment
            }
            else if(listingType == DataConstant.KEY_ENTERTAINMENTPHOTO)
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_entertaonment
            }
            else if(listingType == DataConstant.KEY_FUNPODCAST)
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_podcast
            }
            else if(listingType == DataConstant.KEY_OTHERPODCAST)
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_podcast
            }
            else if(listingType == DataConstant.KEY_RADIO)
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_radio
            }
            else if(listingType == DataConstant.KEY_VIDEO)
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_video
            }
            else // DataConstant.LAUNCH_KEY, or a type no tab matches
            {
                findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_home
            }
        }
    }

    /**
     * Clearing here means a later return to this screen will not redo notification routing or
     * logging. listingType becomes "", which the tab handlers treat the same as null.
     */
    override fun onStop() {
        super.onStop()
        strcomingFrom = ""
        listingType = ""
    }

    override fun onDestroy() {
        super.onDestroy()
        strcomingFrom = ""
        listingType = ""
    }

    /**
     * Appends with no duplicate check, so every homeData run adds another entry for each title.
     */
    fun addDrawerItems(strTitle: String, itemIcon: Int) {
        val drawerData = Drawerdata(strTitle, itemIcon)
        arrDrawerItems.add(drawerData)
    }

    /**
     * Returns the result of loadFragment. An unmatched item id leaves fragment null, which returns
     * false. Note that analytics and toolbar changes happen before the fragment is replaced.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var fragment: Fragment? = null
        var strTitle = ""

        when (item.itemId) {
            R.id.menu_home -> {
                Utils.changeToHomeToolbar(this@ActivityDashboard, resources.getString(R.string.home_title))
                fragment = HomeFragment.newInstance(homeSections)
                strTitle = resources.getString(R.string.home_title)
                if (isFromNavigationMenu)
                {
                    Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Home,DataConstant.GA_KEY_EVENTNAME_MENU_NAVIGATION)
                }
                else
                {
                    isFromNavigationMenu=true
                }
            }
            R.id.menu_entertaonment -> {
                Utils.changeToOtherToolbar(this@ActivityDashboard, resources.getString(R.string.entertainmnet_title))
                // Passes a non-empty listingType to the fragment. Null and "" both become "", as
                // happens after any notification state has been cleared.
                fragment = if (listingType != null) {
                    if (listingType?.isNotEmpty()!!) EntertainmentFragment.newInstance(listingType!!)
                    else EntertainmentFragment.newInstance("")
                } else EntertainmentFragment.newInstance("")
                strTitle = resources.getString(R.string.entertainmnet_title)

                // For a notification, the photo type logs the photo action and any other type,
                // including the article type, logs the article action. Otherwise the
                // navigation-menu rule of isFromNavigationMenu applies.
                if(strcomingFrom != null && strcomingFrom == "Notifications")
                {
                    if(listingType.isNullOrBlank().not() && listingType == DataConstant.KEY_ENTERTAINMENTPHOTO)
                    {
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityDashboard,
                            DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PHOTO,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            strNotificationTitle!!,
                            strNotificationTitle!!,"","")

                        // The screen name is the event name and the list screen name joined by
                        // ":".
                        Utils.firebaselogScreenView(this@ActivityDashboard,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":"+ DataConstant.GA_SCREEN_NAME_PHOTOLIST)
                    }
                    else
                    {
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityDashboard,
                            DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_ARTICLE,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            strNotificationTitle!!,
                            strNotificationTitle!!,"","")
                        Utils.firebaselogScreenView(this@ActivityDashboard,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK  + ":"+ DataConstant.GA_SCREEN_NAME_ARTICLELIST)
                    }
                }
                else
                {
                    if (isFromNavigationMenu)
                    {
                        Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VALUE_EVENTCATEGORY_ENTERTAINMENT,DataConstant.GA_KEY_EVENTNAME_MENU_NAVIGATION)
                    }
                    else
                    {
                        isFromNavigationMenu=true
                    }
                }
            }
            R.id.menu_video -> {
                Utils.changeToOtherToolbar(this@ActivityDashboard, resources.getString(R.string.video_title))
                // A fresh VideoFragment is built on every selection. Filters applied earlier
                // through onFinishEditDialog are therefore not carried over.
                fragment = VideoFragment()
                strTitle = resources.getString(R.string.video_title)
                if(strcomingFrom != null && strcomingFrom == "Notifications"){
                    Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityDashboard,
                        DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                        DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                        DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                        DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                        strNotificationTitle!!,
                        strNotificationTitle!!,"","")

                    Utils.firebaselogScreenView(this@ActivityDashboard,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":"+ DataConstant.GA_SCREEN_NAME_VIDEOSCREEN)
                }
                else
                {
                    if (isFromNavigationMenu)
                    {
                        Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Videos,DataConstant.GA_KEY_EVENTNAME_MENU_NAVIGATION)
                    }
                    else
                    {
                        isFromNavigationMenu=true
                    }
                }
            }
            R.id.menu_radio -> {
                Utils.changeToOtherToolbar(this@ActivityDashboard, resources.getString(R.string.radio_title))
                // Requires the player created by initPlayer(). A null strcomingFrom is passed as "".
                fragment = RadioFragment(this@ActivityDashboard, player!!, strcomingFrom ?: "")
                // The radio branch logs the same way as video: a notification-click event when
                // arriving from a notification, otherwise a menu event unless a drawer click
                // cleared isFromNavigationMenu.
                strTitle = resources.getString(R.string.radio_title)
                if(strcomingFrom != null && strcomingFrom == "Notifications"){
                    Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityDashboard,
                        DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                        DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                        DataConstant.GA_VAlUE_EVENT_ACTION_RADIO,
                        DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                        strNotificationTitle!!,
                        strNotificationTitle!!,"","")

                    Utils.firebaselogScreenView(this@ActivityDashboard,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":"+ DataConstant.GA_SCREEN_NAME_RADIO_LISTING)
                }
                else
                {
                    if (isFromNavigationMenu)
                    {
                        Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Radio,DataConstant.GA_KEY_EVENTNAME_MENU_NAVIGATION)
                    }
                    else
                    {
                        isFromNavigationMenu=true
                    }
                }
            }
            R.id.menu_podcast -> {
                Utils.changeToOtherToolbar(this@ActivityDashboard, resources.getString(R.string.podcast_title))
                // Follows the same rule as entertainment: listingType is forwarded only when it is
                // non-null and non-empty.
                fragment = if (listingType != null) {
                    if (listingType?.isNotEmpty()!!) PodcastFragment.newInstance(listingType!!)
                    else PodcastFragment.newInstance("")
                } else PodcastFragment.newInstance("")
                strTitle = resources.getString(R.string.podcast_title)
                if(strcomingFrom != null && strcomingFrom == "Notifications")
                {
                    // Only KEY_OTHERPODCAST logs the "others" podcast action. Every other type,
                    // including KEY_FUNPODCAST, logs the fun podcast action.
                    if(listingType.isNullOrBlank().not() && listingType == DataConstant.KEY_OTHERPODCAST)
                    {
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityDashboard,
                            DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_OTHERS,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            strNotificationTitle!!,
                            strNotificationTitle!!,"","")

                        Utils.firebaselogScreenView(this@ActivityDashboard,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":"+ DataConstant.GA_SCREEN_NAME_OTHPODCASTSCREEN)
                    }
                    else
                    {
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityDashboard,
                            DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_FUNKAANTENA,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            strNotificationTitle!!,
                            strNotificationTitle!!,"","")

                        Utils.firebaselogScreenView(this@ActivityDashboard,DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":"+ DataConstant.GA_SCREEN_NAME_FUNPODCASTSCREEN)
                    }

                }
                else
                {
                    if (isFromNavigationMenu)
                    {
                        Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_NAVIGATION_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Podcasts,DataConstant.GA_KEY_EVENTNAME_MENU_NAVIGATION)
                    }
                    else
                    {
                        isFromNavigationMenu=true
                    }
                }
            }
        }
        // Clears the notification state after a single use. Any later tab tap then takes the
        // navigation-menu branches and opens entertainment or podcast with an empty listing type.
        if (strcomingFrom == "Notifications")
        {
            strcomingFrom = ""
            listingType =  ""
        }

        return loadFragment(fragment, strTitle)
    }

    /**
     * Replaces the container's fragment with the given one. It returns false only when fragment is
     * null or is the very instance already shown, which never happens with the freshly built
     * fragments used here.
     */
    private fun loadFragment(fragment: Fragment?, strtag: String): Boolean {
        // Clears the stored language and category ids on every call, even when the fragment does
        // not change.
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID, "")
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_CATEGORYID, "")
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment != null && currentFragment !== fragment) {
            // commit is asynchronous, so findFragmentById may still return the old fragment until
            // the transaction runs.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment, strtag).commit()
            return true
        }
        return false
    }

    /**
     * Matches the clicked item by name in a fixed order. Because "Home", "VideoCity" and "Radio"
     * are checked first, a microactivity whose title equals one of them would never reach the web
     * view branch. strjokes is "" when there are no microactivities.
     */
    override fun onItemClicked(drawerdata: Drawerdata, pos: Int, tvDrawer: TextView, ivDrwer: ImageView) {
        val strjokes = if (microactivity?.size!! > 0) microactivity?.get(0)?.title else ""
        if (drawerdata.itemName == "Home") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Home,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            isFromNavigationMenu=false
            // Setting selectedItemId routes through onNavigationItemSelected with
            // isFromNavigationMenu false, so the hamburger event logged above is the only log for
            // this click.
            findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_home
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == "VideoCity") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Videos,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            isFromNavigationMenu=false
            findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_video
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == "Radio") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Radio,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            isFromNavigationMenu=false
            findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_radio
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == strjokes) {
            // The microactivity branch opens the first microactivity in ActivityWebView. A
            // NullPointerException from a missing title or media_url is caught and printed, and
            // the drawer is still closed.
            try {
                if(microactivity != null && microactivity.isNotEmpty())
                {
                    Utils.firebaselogBoleToClick(this@ActivityDashboard,
                        DataConstant.GA_VALUE_EVENTCATEGORY_BOLETOHCLICK,
                        DataConstant.GA_SCREEN_NAME_BOLETOSCREEN,
                        DataConstant.GA_VALUE_EVENTCATEGORY_BOLETOHCLICK,
                        strjokes!!)

                    val intent = Intent(this@ActivityDashboard, ActivityWebView::class.java)
                    // ActivityWebView receives the URL and title under the keys "webpage_url" and
                    // "webpage_title".
                    intent.putExtra("webpage_url", microactivity?.get(0)?.media_url!!)
                    intent.putExtra("webpage_title", microactivity?.get(0)?.title!!)
                    startActivity(intent)
                }
            } catch (exp: NullPointerException) {
                exp.printStackTrace()
            }
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == "Podcasts") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_Podcasts,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            isFromNavigationMenu=false
            findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_podcast
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == "Entertainment") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VALUE_EVENTCATEGORY_ENTERTAINMENT,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            // This branch closes the drawer before selecting the tab, while the other tab branches
            // select first; either order ends with the drawer closed.
            drawer_layout.closeDrawers()
            isFromNavigationMenu=false
            findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_entertaonment
        } else if (drawerdata.itemName == "Joke Studio") {
            try {
                Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_JokeStudio,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
                startActivity(Intent(this@ActivityDashboard, ActivityJokeStudio::class.java))
            } catch (exp: NullPointerException) {
                exp.printStackTrace()
            }
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == "Favourites") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            // Favourites makes two logging calls: the hamburger menu event and a separate
            // favourites-click event.
            Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this@ActivityDashboard,DataConstant.GA_VALUE_EVENTCATEGORY_FAVOURITESCLICK,
                DataConstant.GA_SCREEN_NAME_FAVSCREEN,
                DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                DataConstant.GA_KEY_EVENTNAME_FAVOURITES_CLICK,
                DataConstant.GA_SCREEN_NAME_FAVSCREEN)
            startActivity(Intent(this@ActivityDashboard, ActivityFavourites::class.java))
            drawer_layout.closeDrawers()
        } else if (drawerdata.itemName == "Settings") {
            Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VALUE_EVENTCATEGORY_SETTINGSCLICK,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
            // Unlike the other branches, Settings starts its activity without closing the drawer.
            startActivity(Intent(this@ActivityDashboard, ActivitySetting::class.java))
        }
    }

    /**
     * Only views whose listener is this activity reach here; unknown ids fall through the when and
     * do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgMenuToggle -> {
                // Uses mSlideState instead of querying the drawer, so correctness depends on the
                // drawer listener callbacks having run.
                if (mSlideState)
                    drawer_layout.closeDrawers()
                else
                    drawer_layout.openDrawer(Gravity.LEFT)
            }
            R.id.ivCloseDrawer -> {
                if (mSlideState)
                    drawer_layout.closeDrawers()
            }
            R.id.tvRateApp -> {
                drawer_layout.closeDrawers()
                try {
                    Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_RateApp,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
                    // Tries the market: scheme first. If no installed app handles it,
                    // ActivityNotFoundException triggers the fallback to the store's web page in a
                    // browser.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")));
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")));
                }
            }
            R.id.tvShareApp -> {
                drawer_layout.closeDrawers()
                try {
                    Utils.firebaselogMenuEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_HAMBURGR_MENU,DataConstant.GA_SCREEN_NAME_HOME,DataConstant.GA_VAlUE_EVENTCATEGORY_ShareApp,DataConstant.GA_KEY_EVENTNAME_MENU_HAMBURGER)
                    // Opens the system share sheet with a plain-text store link for this package.
                    // Any exception is swallowed, so a failure shows nothing to the user.
                    ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share Radio city with others")
                        .setText("https://play.google.com/store/apps/details?id=$packageName")
                        .startChooser();
                } catch (e: Exception) {
                }
            }
            R.id.ivFilterIcon -> {
                // The dialog receives whatever fragment is currently in the container. Its choice
                // comes back through onFinishEditDialog, which this activity implements.
                val filterFragment = supportFragmentManager.findFragmentById(R.id.container)
                val myDialog = MyDialogFragment(filterFragment, "Others", this@ActivityDashboard)
                myDialog.show(supportFragmentManager, "dialog")

            }
            R.id.btnPosition, R.id.playerView -> {
                // The queue slides in from the bottom while the current screen stays put.
                startActivity(Intent(this@ActivityDashboard, ActivityPlayerQueue::class.java))
                overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
            }
            R.id.ivNotifyIcon -> {
                Utils.firebaselogNotificationCentre(this@ActivityDashboard,
                    DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCENTRE,
                    DataConstant.GA_SCREEN_NAME_HOME,
                    DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CENTRE)
                startActivity(Intent(this@ActivityDashboard, ActivityNotificationFeed::class.java))
            }
        }
    }

    /**
     * When the back key is pressed away from home, it returns to the home tab instead of leaving,
     * and only a back press on home finishes the activity. Notification state is cleared on both
     * paths, so a later tab selection is not treated as a notification click.
     */
    override fun onBackPressed() {

        // go back to the home tab before leaving the screen
        if (R.id.menu_home != findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId) {
            if (strcomingFrom == "Notifications")
            {
                strcomingFrom = ""
                listingType =  ""
            }
            findViewById<BottomNavigationView>(R.id.bottom_navigation_).selectedItemId = R.id.menu_home
        }
        else
        {
            if (strcomingFrom == "Notifications")
            {
                strcomingFrom = ""
                listingType =  ""
            }
            super.onBackPressed()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerClosed(drawerView: View) {
        // Keeps mSlideState in step with the drawer for the toggle in onClick.
        mSlideState = false
    }

    override fun onDrawerOpened(drawerView: View) {
        mSlideState = true
    }

    /**
     * Forwards the chosen language and category to the current fragment by type, then picks the
     * logging action and label to match. If the fragment is none of the four, for example
     * HomeFragment, nothing is forwarded, but the event is still logged with the video action and
     * the language-category label.
     */
    override fun onFinishEditDialog(langId: String, catId: Int) {
        val pagerFragment = supportFragmentManager.findFragmentById(R.id.container)
        var strfilter = DataConstant.GA_VALUE_EVENT_ACTION_VIDEO
        var strLableFilter = DataConstant.GA_VAlUE_EVENTLABEL_LANGCAT
        if (pagerFragment is VideoFragment) {
            pagerFragment.loadFilterData(langId, catId)
            strfilter = DataConstant.GA_VALUE_EVENT_ACTION_VIDEO
            strLableFilter = DataConstant.GA_VAlUE_EVENTLABEL_LANGCAT
        } else if (pagerFragment is RadioFragment) {
            pagerFragment.loadFilterData(langId, catId)
            strfilter = DataConstant.GA_VAlUE_EVENT_ACTION_RADIO
            strLableFilter = DataConstant.GA_VAlUE_EVENTLABEL_LANG
        }
        else if (pagerFragment is EntertainmentFragment) {
            pagerFragment.getCallbackofFilter(langId, catId)
            strfilter = DataConstant.GA_VALUE_EVENT_ACTION_ENTERTAINMENT
            strLableFilter = DataConstant.GA_VAlUE_EVENTLABEL_CATEGORY
        }
        else if (pagerFragment is PodcastFragment) {
            pagerFragment.getCallbackofFilter(langId, catId)
            strfilter = DataConstant.GA_VALUE_EVENT_ACTION_PODCAST
            strLableFilter = DataConstant.GA_VAlUE_EVENTLABEL_LANG
        }

        Utils.firebaselogFlilterEvent(this@ActivityDashboard,DataConstant.GA_VAlUE_EVENTCATEGORY_FILTER,
            DataConstant.GA_SCREEN_NAME_CATEGORY_DETAILS,
            strfilter,
            strLableFilter,
            DataConstant.GA_KEY_EVENTNAME_FILTER_CLICK,strfilter)
    }

    /**
     * Handles only resultCode 1001. The "pos" extra is read with Bundle.getInt, which yields 0
     * when the key is absent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == 1001) {
            if (data != null)
                try {
                    if (data?.extras != null) {
                        val pos = if (!TextUtils.isEmpty(data?.extras?.getInt("pos").toString())) data?.extras?.getInt("pos") else 0
                        prefrenceHelper = PrefrenceHelper(this)
                        prefrenceHelper?.run {
                            // With a stored playlist of exactly one entry, the player is told to
                            // play. With any other size, or with no stored playlist, it switches
                            // to pos. Any exception in this block is swallowed.
                            if (!TextUtils.isEmpty(getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
                                // TypeToken keeps the generic ArrayList<Any> type that would
                                // otherwise be lost to erasure, so Gson can parse the stored JSON
                                // array.
                                val type: Type = object : TypeToken<ArrayList<Any>>() {}.type
                                val playlist: ArrayList<Any> = Gson().fromJson(getPreferencesString(DataConstant.KEY_PLAYLISTS), type)
                                if (playlist != null && playlist.size == 1) {
                                    player!!.play()
                                } else player!!.switch(pos!!) }
                            else player!!.switch(pos!!)
                        }
                    }
                } catch (ex: Exception) { }
        }
    }
}
