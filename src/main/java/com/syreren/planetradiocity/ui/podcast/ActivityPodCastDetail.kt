/*
 * Shows one podcast's detail page and feeds its songs to the shared player. The launching intent
 * supplies the item id, language and podcast type, and initData fetches pages from a URL found in
 * the home configuration. Each response becomes a header row, song rows and banner rows in one
 * list, and the RecyclerView shows that list. Scrolling to the last fully visible row asks for the
 * next page while the last response's loadmore is true; isLoading keeps requests from overlapping,
 * and pageNumber advances after each response. Songs go into the queue through addtoQueueSongs,
 * which caps trackList, hands it to the player and stores it as JSON for onResume to reload.
 */
package com.syreren.planetradiocity.ui.podcast

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.PCDetailAdapter
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.PoadcastDetail
import com.syreren.planetradiocity.data.model.Song
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.lang.reflect.Type
import java.net.URL

import kotlinx.android.synthetic.main.activity_poad_cast_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivityPodCastDetail : BaseActivity() {
    /**
     * Holds the latest response. Its loadmore flag decides whether reaching the end of the list
     * fetches another page.
     */
    lateinit var podcastDetailsData: PoadcastDetail
    /**
     * Maps each home item's label to its media_url. It is rebuilt on every initData call, and the
     * detail endpoint is looked up in it by key.
     */
    private lateinit var homeResp: MutableMap<String, String>
    lateinit var bitmap: Bitmap
    var prefrenceHelper: PrefrenceHelper? = null
    var commonutils: CommonUtils? = null
    var strcomingFrom: String? = null
    /**
     * Set to the first track that ever passes through addtoQueueSongs and never replaced after
     * that. A play-all batch switches back to it.
     */
    var playingTrack: IPlayer.Track? =null
    /**
     * Index passed to player.switch. A value of 0 means player.play() is called instead.
     */
    var switchTo: Int = 0
    var dialog: AlertDialog? = null
    /**
     * True from subscription until the request ends or is disposed. While it is set, the scroll
     * listener does not request another page.
     */
    private var isLoading = false
    /**
     * The adapter's rows: a header at 0, a top banner at 1, the songs, and a bottom banner once no
     * page remains. The same instance is kept, so appended pages appear through
     * notifyDataSetChanged.
     */
    var podcast: ArrayList<Song> = ArrayList()
    var language: String? = ""
    var itemId: Int? = 0
    var podcastType: String = ""
    /**
     * The queue handed to the player. It never grows past 50, because the oldest track is dropped
     * first.
     */
    var trackList: ArrayList<IPlayer.Track> = ArrayList()
    /**
     * The queue as last read from preferences. After onResume loads it, it is the same list object
     * as trackList, so tracks added later also raise its size.
     */
    var podData: ArrayList<IPlayer.Track> = ArrayList()
    /**
     * The next page to request. It starts at 1 and rises after every non-null response, so page 1
     * rebuilds the rows and later pages append to them.
     */
    var pageNumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poad_cast_detail)
        // The thread policy is replaced with one that permits everything, so StrictMode flags no
        // disk or network work on the main thread. The check passes on every SDK above 8.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        super.initPlayer()
        prefrenceHelper = PrefrenceHelper(this)

        changeToolbarForDetails()
        toolbarDetails.background =
            ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary))

        // podcastType is read with !!, so extras without it throw. With no extras at all, itemId
        // stays 0, language stays empty and podcastType stays empty, which selects the regular
        // podcast endpoint and favourite type.
        if (intent?.extras != null) {
            itemId = intent?.extras?.getInt("podcast_itemId", 0)
            language = intent?.extras?.getString("podcast_language")
            podcastType = intent?.getStringExtra("podcastType")!!
            strcomingFrom = intent?.extras?.getString("comingFrom")
        }
        imgBack.setOnClickListener {
            onBackPressed()

        }

        // Only the first page is requested here. The scroll listener added at the end of onCreate
        // asks for later pages.
        initData()
        // The favourite type sent with the item id follows podcastType: fun podcasts use
        // podcastFunTypeID and all others use podcastTypeID.
        imgLike.setOnClickListener {
            itemId?.let {
                if (podcastType == DataConstant.funPodcast_KEY) {
                    addToFavourites(it, DataConstant.podcastFunTypeID)
                } else {
                    addToFavourites(it, DataConstant.podcastTypeID)
                }
            }
        }
        playerView.setOnClickListener {
            startActivity(Intent(this, ActivityPlayerQueue::class.java))
            this@ActivityPodCastDetail.overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation)
        }

        initRecyclerviewScroll()
    }

    /**
     * When a stored queue exists, trackList and podData both become that deserialized list. When
     * the preference is empty, both keep their earlier contents.
     */
    override fun onResume() {
        if (!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
            val type: Type = object : TypeToken<java.util.ArrayList<IPlayer.Track?>?>() {}.type
            podData = Gson().fromJson<ArrayList<IPlayer.Track>>(
                prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS),
                type)
            trackList = podData
        }
        super.onResume()
    }
    /**
     * Called for every non-null page response, so each loaded page logs again. A launch from a
     * notification logs a click event carrying the title, plus a screen view whose name is
     * prefixed with the notification event name; any other launch logs only the plain screen view.
     */
    fun trackScreen(podcast: PoadcastDetail) {
        if (strcomingFrom == "Notifications") {
            var GA_VALUE_EVENT_ACTION = ""
            GA_VALUE_EVENT_ACTION = if (podcastType == DataConstant.funPodcast_KEY) {
                DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_FUNKAANTENA
            } else {
                DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_OTHERS
            }
            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this,
                DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN, GA_VALUE_EVENT_ACTION,
                DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK, podcast.title,
                podcast.title,"","")
            Utils.firebaselogScreenView(this,
                DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":" + DataConstant.GA_SCREEN_NAME_PODCASTDETAILSSCREEN)
        } else {
            Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_PODCASTDETAILSSCREEN)
        }
    }

    /**
     * The activity finishes first. It then starts the dashboard only when it was launched with
     * comingFrom set to "Notifications".
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (strcomingFrom == "Notifications") {
            startActivity(Intent(this, ActivityDashboard::class.java))
        }
    }

    fun changeToolbarForDetails() {
        imgBack.visibility = View.VISIBLE
        imgLike.visibility = View.VISIBLE
        imgShare.visibility = View.GONE
        tvScreenTitle.visibility = View.VISIBLE
        tvScreenTitle.text = resources.getString(R.string.podcast_title)
    }

    /**
     * Without connectivity it shows a toast and returns, leaving pageNumber and isLoading
     * untouched, so a later call asks for the same page again.
     */
    private fun initData() {
            if (!Utils.isInternetAvailable(this)) {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
                return
            } else {
                val networkService =
                    RestHttpApiClient.getClient(DataConstant.home.base_url)
                        .create(NetworkService::class.java)
                homeResp = mutableMapOf()
                // Labels that appear more than once keep the last media_url, because put
                // overwrites the earlier value.
                DataConstant.home.home_item.map {
                    homeResp.put(it.label, it.media_url)
                }

                var podcastvalue = ""
                podcastvalue = if (podcastType == DataConstant.funPodcast_KEY) {
                    "podcast_detailfka"
                } else {
                    "podcast_detail"
                }
                // A missing key makes error() throw IllegalStateException before any request is
                // made.
                val detailUrl = homeResp[podcastvalue] ?: error("")
                // The request path is the base URL, then item, language and page, each joined by
                // "/". For example, item 42, language "en" and page 3 give ".../42/en/3".
                networkService.getPodcastDetail(detailUrl+"/"+itemId+"/"+language+"/"+pageNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        isLoading = true
                        progressHome.visibility = View.VISIBLE
                    }
                    .doOnTerminate {
                        progressHome.visibility = View.GONE
                    }
                    .doFinally { isLoading = false }
                    .subscribe({
                        if (it != null) {
                            trackScreen(it)
                            podcastDetailsData = it
                            // The artwork is decoded on an IO coroutine while the list is filled
                            // right away. bitmap stays uninitialized until that finishes, or for
                            // good when the image can't be read.
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    val url = URL(it.img_url.replace(" ", "%20"))
                                    bitmap = BitmapFactory.decodeStream(url.openStream())
                                } catch (e: IOException) {
                                }
                            }
                            // A later page is appended to the rows already shown, even an empty
                            // one, which adds no songs. The first page rebuilds the list from
                            // scratch.
                            if (pageNumber > 1) {
                                podcastDetailsData.loadmore = it.loadmore
                                podcast.addAll(it.songs.orEmpty())
                                if (!it.loadmore) {
                                    var bottomBanner = Song(0, "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                                    podcast.add(podcast.size, bottomBanner)
                                }
                                rvPodcastDetails?.adapter?.notifyDataSetChanged()
                                tvNoData.visibility = View.GONE
                            } else {
                                // On the first page the songs go in, the header is inserted at 0
                                // and a top banner at 1. The top banner check always passes here,
                                // since the header plus at least one song gives 2 or more rows.
                                // For example, 3 songs with loadmore false give header, banner, 3
                                // songs, banner: 6 rows.
                                if (it.songs != null && it.songs.isNotEmpty()) {
                                    podcast.clear()
                                    val header = Song(
                                        it.item_id,
                                        it.title,
                                        it.category,
                                        it.date,
                                        it.img_url,
                                        it.lang,
                                        it.summary,
                                        "",
                                        ""
                                    )
                                    podcastDetailsData.loadmore = it.loadmore
                                    podcast.addAll(it.songs)
                                    podcast.add(0, header)

                                    if (podcast.size > 1) {
                                        val topBanner = Song(
                                            0,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "banner_add",
                                            DataConstant.KEY_ADSFirst
                                        )
                                        podcast.add(1, topBanner)
                                    }

                                    if (!it.loadmore) {
                                        var bottomBanner = Song(
                                            0,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "banner_add",
                                            DataConstant.KEY_ADS
                                        )
                                        podcast.add(podcast.size, bottomBanner)
                                    }

                                    // A layout manager and adapter are created only for page 1.
                                    // Later pages reuse them through notifyDataSetChanged.
                                    rvPodcastDetails.layoutManager =
                                        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                                    rvPodcastDetails.isNestedScrollingEnabled = false
                                    rvPodcastDetails.adapter = PCDetailAdapter(this,  podcast)
                                    tvNoData.visibility = View.GONE
                                } else {
                                    podcast.clear()
                                    podcastDetailsData = it
                                    rvPodcastDetails?.adapter?.notifyDataSetChanged()
                                    tvNoData.visibility = View.VISIBLE
                                    tvNoData.text = resources?.getString(R.string.no_list_data)
                                }
                            }
                            // pageNumber rises after every non-null response, including an empty
                            // first page.
                            pageNumber++
                        }
                    }, ProviderUtitlity.onErrorPrintStackTrace())
            }

    }

    /**
     * The listener also moves the background image: while the header is the first child,
     * translationY is its top divided by 0.6, so a top of -60 moves the image by -100.
     */
    fun initRecyclerviewScroll() {
        rvPodcastDetails?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val firstVisibleItem = recyclerView.getChildAt(0)
                if (firstVisibleItem != null && recyclerView.getChildAdapterPosition(firstVisibleItem) == 0) {
                    ivBg_Podcast_details.translationY = firstVisibleItem.top / 0.6f
                }
                layoutManager?.let {
                    val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    // When the last row is fully visible, the next page is requested. This reads
                    // podcastDetailsData, which is set only by a response.
                    // A page still loading is not asked for again.
                    if (lastVisiblePosition == (podcast.size ) - 1 && !isLoading) {  //last item fully visible
                            // The next page is requested only when the last response reported
                            // loadmore as true.
                            if (podcastDetailsData.loadmore) {
                                initData()
                            } else {
                                // pageNumber above 2 means at least two responses have arrived. A
                                // podcast that fits on one page ends without this toast.
                                if (pageNumber > 2) {
                                    Toast.makeText(this@ActivityPodCastDetail, R.string.last_item, Toast.LENGTH_SHORT).show()
                                }
                            }

                    }
                }
            }
        })
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then walks the rows on the IO dispatcher.
     * It skips row 0, the header, and any row whose banner_ad_Id is non-empty, and queues every
     * other row. Row 0's media_url becomes each track's image URI and decoded album art.
     */
    fun playAllpodcastSongs(podcast: ArrayList<Song>) {
        dialog = AlertDialog.Builder(this).create()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val dialogView = layoutInflater.inflate(R.layout.progress_dialog, null)
        dialog?.setView(dialogView)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.attributes.gravity = Gravity.CENTER
        dialog?.show()
        GlobalScope.launch {

            withContext(Dispatchers.IO) {
                // The loop counts positions with i, which always equals the current row's index.
                // That index is passed on as pos, so the first queued song of a normal page
                // arrives with pos 2, after the header and top banner.
                if (podcast.size > 0) {
                    val url = URL(podcast[0].media_url.replace(" ", "%20"))
                    try { BitmapFactory.decodeStream(url.openStream()) } catch (e: IOException) { null }
                    var i=0
                    for (item in podcast) {
                        if(i>0){
                            val bannerAdId = podcast[i]?.banner_ad_Id
                            if (bannerAdId.isNullOrEmpty()) {
                                // Each id is the item id followed by the current time in
                                // milliseconds, so queuing the same song twice gives two distinct
                                // ids. addtoQueueSongs nulls albumArt before storing the track.
                                val track = IPlayer.Track(
                                    id = podcast[i].item_id.toString() + System.currentTimeMillis(),
                                    mediaUri = podcast[i].media_url,
                                    title = podcast[i].title,
                                    album = podcast[i].summary,
                                    artist = DataConstant.VAL_PODCAST,
                                    imageUri = podcast[0].media_url,
                                    albumArt = try { BitmapFactory.decodeStream(URL(podcast[0].media_url.replace(" ", "%20")).openStream()) } catch (e: IOException) { null }
                                )
                                addtoQueueSongs(track, i, "All", podcast)
                            }
                        }
                        i++
                    }
                }
                dialog?.dismiss()
            }
        }
    }

    /**
     * Adds one track to the queue, publishes the queue to the player and preferences, chooses
     * switchTo, logs a play event, and then decides whether to start playback. Any exception is
     * caught and dropped, so a failure partway leaves the earlier steps applied.
     */
    fun addtoQueueSongs(track: IPlayer.Track, pos:Int, strFrom:String, playAllarray: ArrayList<Song>?) {
        try {
            track.albumArt=null
            // At 50 entries the oldest track is removed before the add, so the size stays at 50.
            if (trackList.size >= 50) {
                trackList.removeAt(0)
            }
            trackList.add(track)
            player.playList = trackList
            if(playingTrack==null){
                playingTrack=track
            }
            // These branches apply only at pos 2, the first song of a play-all batch. For example,
            // podData 10 and 12 rows give switchTo 9, while podData 20 and 12 rows give
            // 20-(12-4)-1 = 11. Equal sizes change nothing. For "single", trackList of size 5
            // gives switchTo 4.
            if(pos==2  && podData.size < playAllarray!!.size){
                switchTo = if (podData.size > 0) {
                    podData.size-1
                }else{
                    0
                }
            }else if(pos==2 && podData.size > playAllarray!!.size){
                switchTo = podData.size - (playAllarray.size-4)-1
            } else if (strFrom == "single") {
                switchTo = trackList.size-1
            }

            // The whole queue is written on every add, so onResume can restore it later.
            prefrenceHelper?.savePreferencesString(DataConstant.KEY_PLAYLISTS,Gson().toJson(trackList).trim())

            var GA_VALUE_EVENT_ACTION = ""
            GA_VALUE_EVENT_ACTION = if (podcastType==DataConstant.funPodcast_KEY) {
                DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_FUNKAANTENA
            }else{
                DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_OTHERS
            }

            Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                DataConstant.GA_VALUE_EVENTCATEGORY_PODCASTPLAY, DataConstant.GA_SCREEN_NAME_PODCASTSCREEN,
                GA_VALUE_EVENT_ACTION, DataConstant.GA_KEY_EVENTNAME_PODCAST_PLAY, track.title!!)


            // For "All", playback starts only once pos reaches the list size minus 2; with 12
            // rows, that is pos 10 or 11. Then switchTo 0 calls play(), and any other value
            // switches to playingTrack. "addtoqueue" switches to the new last track only when the
            // player is in STOP. "single" plays or switches to switchTo.
            if (trackList.isNotEmpty()) {
                if ((strFrom == "All" || strFrom == "addtoqueue")) {
                    if(strFrom=="All"){
                    if (playAllarray != null && playAllarray.isNotEmpty()) {
                        if(pos>= playAllarray.size-2){
                            if(switchTo==0){
                                player.play()
                            }else{
                                player.switch(playingTrack!!)
                            }
                        }
                    }
                    }else if(strFrom == "addtoqueue"){
                        if(player.liveDataPlayerState.value== IPlayer.State.STOP){
                            player.switch(trackList.size-1 )
                        }
                    }

                } else {
                    if(switchTo==0){
                        player.play()
                    }else{
                        player.switch(switchTo )
                    }
                }
            }

        } catch (e: Exception) {
        }
    }

    /**
     * A stored user JSON supplies the userID for the favourite request. When no user is stored, a
     * login alert is shown instead.
     */
    fun addToFavourites(itemId: Int, podType: Int) {
        commonutils = CommonUtils(this)
        val userStr = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)
        if (!userStr.isNullOrEmpty()) {
            val loginResponse = Gson().fromJson(userStr, LoginResponse::class.java)
            val favouriteRequest = FavouriteRequest(loginResponse.userID, itemId, podType)
            commonutils?.addItemtofavourites(this, favouriteRequest)
        } else {
            val logMsg = resources.getString(R.string.login_message)
            commonutils?.showLoginAlert(logMsg, this)
        }
    }

    /**
     * Both menu actions first check connectivity and then pass the track to addtoQueueSongs with
     * pos 0. "Play now" shows the loader first; "add to queue" confirms with a toast.
     */
    fun addToPlayerQueue(track: IPlayer.Track?, ivMenu: ImageView) {
        val popMenu = PopupMenu(this, ivMenu)
        popMenu.inflate(R.menu.menu_queue)
        val iMenuClick = object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_play_now -> {
                        popMenu.dismiss()
                        if(DataConstant.isInterNetAvailable()) {
                            if (track != null) {
                                runOnUiThread {
                                    showProgressLoader()
                                }
                                addtoQueueSongs(track,0,"single",null)
                            }
                        }else{
                            Toast.makeText(this@ActivityPodCastDetail, resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }

                    R.id.menu_add_queue -> {
                        popMenu.dismiss()
                        if(DataConstant.isInterNetAvailable()) {
                            if (track != null) {
                                addtoQueueSongs(track,0,"addtoqueue",null)

                                Toast.makeText(this@ActivityPodCastDetail, "${track.title} added successfully to queue",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            Toast.makeText(this@ActivityPodCastDetail, resources.getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }
                }
                // Menu ids not handled above return false, leaving the click unconsumed.
                return false
            }
        }
        popMenu.setOnMenuItemClickListener(iMenuClick)
        popMenu.show()
    }

}
