/*
 * Shows a paged list of Joke Studio podcast episodes for one category and hands chosen episodes to
 * the shared player queue. onCreate reads the category from the intent, sets up the toolbar and
 * scroll listener, and initData fetches page 1; the scroll listener calls initData again for later
 * pages while loadmore is true and isLoading is false. Episodes reach addtoQueueSongs one at a
 * time from the popup menu, or all at once through playAllJSPodcastSongs, which builds tracks on
 * an IO coroutine. The queue is held in trackList, capped at 50 entries, saved as JSON under
 * KEY_PLAYLISTS and read back in onResume.
 */
package com.syreren.planetradiocity.ui.jokestudio

import android.annotation.SuppressLint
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
import com.syreren.planetradiocity.adapter.JSPodcastDetailAdapter
import com.syreren.planetradiocity.data.model.JokeStudioContents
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

import kotlinx.android.synthetic.main.activity_js_poad_cast_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivityJSPodCastDetail : BaseActivity() {
    /**
     * Backing list for the adapter; after the first page it holds a repeated header episode at
     * index 0 and an ad placeholder at index 1 ahead of the real episodes.
     */
    var podcast : ArrayList<JokeStudioContents> = ArrayList()
    var language:String? = ""
    /**
     * Read from the "podcast_itemId" extra and sent as category_id; stays 0 when the intent has no
     * extras.
     */
    var categoryId:Int? = 0
    var strcomingFrom:String?=null

    var jsTypeId: Int = 2
    var playingTrack: IPlayer.Track? = null
    var trackList: ArrayList<IPlayer.Track> = ArrayList()
    /**
     * Queue as restored from preferences in onResume; after a restore it is the same list object
     * as trackList, so its size grows with every track queued afterwards.
     */
    var podData: ArrayList<IPlayer.Track> = ArrayList()

    /**
     * Next page to request; raised after every successful response, so a value above 1 means the
     * first page has already arrived.
     */
    private var pageNumber = 1
    /**
     * Cleared once a page comes back empty, which stops the scroll listener from requesting more.
     */
    private var loadmore = true
    /**
     * Set just before a request and reset in doFinally, so a scroll cannot start a second request
     * while one is running.
     */
    private var isLoading = false
    private lateinit var homeResp: Map<String, String>

    var commonutils: CommonUtils? = null
    var prefrenceHelper: PrefrenceHelper?=null
    /**
     * Queue index handed to player.switch; 0 means start with player.play() instead.
     */
    var switchTo:Int = 0
    var dialog:AlertDialog?=null
    lateinit var bitmap: Bitmap

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_js_poad_cast_detail)
        // Permits disk and network work on the main thread for this process from here on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        initPlayer()
        toolbarDetails.background = ColorDrawable(ContextCompat.getColor(this, R.color.text_orange))
        prefrenceHelper = PrefrenceHelper(this@ActivityJSPodCastDetail)

        changeToolbarForDetails()

        if (intent?.extras != null) {
            categoryId = intent?.extras?.getInt("podcast_itemId", 0)
            strcomingFrom = intent?.extras?.getString("comingFrom")
        }

        imgBack.setOnClickListener {
            onBackPressed()
        }

        playerView.setOnClickListener {
            startActivity(Intent(this, ActivityPlayerQueue::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
        }
        initData()
        // Log firebase
        Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_JSPODCASTDETAILSCREEN)

        initRecyclerviewScroll()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the back press finishes this screen, a launch from a notification opens the
        // dashboard.
        if(strcomingFrom == "Notifications"){
            startActivity(Intent(this, ActivityDashboard::class.java))
        }
    }

    override fun onResume() {
        // Restores the saved queue so tracks queued here append to what was queued elsewhere.
        if (!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
            val listType: Type = object : TypeToken<ArrayList<IPlayer.Track?>?>() {}.type
            val gson = Gson()
            podData = gson.fromJson(
                prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS),
                listType
            )
            trackList = podData
        }
        super.onResume()
    }

    fun changeToolbarForDetails() {
        imgBack.visibility = View.VISIBLE
        imgLike.visibility = View.GONE
        imgShare.visibility = View.GONE
        tvScreenTitle.visibility = View.VISIBLE
        tvScreenTitle.text = resources.getString(R.string.jokestudio_title)
    }

    @SuppressLint("CheckResult")
    private fun initData(){
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {
            val networkService =
                RestHttpApiClient.getClient(DataConstant.home.jokestudio_base_url).create(NetworkService::class.java)

            // Maps each home item's label to its media URL; a null label or URL throws through the
            // !! operators.
            homeResp =
                DataConstant.home.home_item.map { it.label!! to it.media_url!! }.toMap()

            // Throws when no item carries the JokeStudioPodCast label, so no request is made.
            val path = homeResp["JokeStudioPodCast"]
                ?: throw IllegalStateException("")
            jsTypeId = DataConstant.jokeStudioPodcastTypeId

            // For example, path "p", category 5 and page 1 give
            // "p?category_id=5&data=1&type=<jsTypeId>&page=1".
            val url = "$path?category_id=$categoryId&data=1&type=$jsTypeId&page=$pageNumber"
            isLoading = true
            networkService.getJokeStudioVideoList(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progressHome.visibility= View.VISIBLE }
                .doOnTerminate {
                    progressHome.visibility= View.GONE
                }
                .doFinally { isLoading = false }
                .subscribe({ response ->

                    val item  = response?.contents
                    val content = item?.content
                    // A later page with episodes is appended to the existing list, and the adapter
                    // is only notified.
                    if(item != null && pageNumber>1 && content.isNullOrEmpty().not()){
                        podcast.addAll(content!!)
                        tvNoData?.visibility = View.GONE
                        rvPodcastDetails?.adapter?.notifyDataSetChanged()
                    }else if (content.isNullOrEmpty()) {
                        // An empty later page ends paging; the toast is skipped when the very
                        // first follow-up page (page 2) is empty, and an ad placeholder is
                        // appended at the end.
                        if(pageNumber > 1) {
                            if (pageNumber != 2) {
                                if(loadmore)
                                    Toast.makeText(this, R.string.last_item, Toast.LENGTH_SHORT).show()
                            }
                            tvNoData?.visibility = View.GONE
                            loadmore = false
                            val contents = JokeStudioContents(0,0,"","","","","","","","","","","","","","banner_add", DataConstant.KEY_ADS)
                            podcast.add(podcast.size, contents)
                            rvPodcastDetails?.adapter?.notifyDataSetChanged()
                        }else{
                            // An empty first page clears the list and shows the no-data text.
                            podcast.clear()
                            rvPodcastDetails?.adapter?.notifyDataSetChanged()
                            tvNoData?.visibility = View.VISIBLE
                            tvNoData?.text = resources.getString(R.string.no_list_data)
                            loadmore = false
                        }
                    } else {
                        loadmore = true
                        // First page: the response list itself becomes the backing list. With
                        // episodes A, B, C it ends as [A, ad, A, B, C], so the first real episode
                        // sits at index 2.
                        podcast = content!!

                        // The first item is repeated at the top as the list header
                        podcast.add(0, content[0])
                        if(podcast.size > 1) {
                            val contents = JokeStudioContents(0,0,"","","","","","","","","","","","","","banner_add", DataConstant.KEY_ADSFirst)
                            podcast.add(1, contents)
                        }

                        // Layout manager and adapter are created only here, for the first page;
                        // later pages reuse them.
                        rvPodcastDetails.layoutManager = LinearLayoutManager(
                            this, RecyclerView.VERTICAL, false
                        )

                        rvPodcastDetails.isNestedScrollingEnabled = false
                        rvPodcastDetails.adapter =
                            JSPodcastDetailAdapter(this@ActivityJSPodCastDetail, podcast)
                    }
                    // Raised on empty responses too; after the first page it is 2. It is not
                    // raised on error, so the same page is requested again.
                    pageNumber++
                }, ProviderUtitlity.onErrorPrintStackTrace())
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then builds and queues one track per episode off the
     * main thread.
     */
    fun playAllJSPodcastSongs(podcast: ArrayList<JokeStudioContents>) {

        dialog = AlertDialog.Builder(this).create()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val view: View = layoutInflater.inflate(R.layout.progress_dialog, null)
        dialog?.setView(view)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.attributes.gravity = Gravity.CENTER
        dialog?.show()

        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // Starts at 1 to skip the repeated header at index 0; entries with a banner_ad_Id
                // are ad placeholders and are skipped.
                for (i in 1 until podcast.size) {
                    val contents = podcast[i]
                    if (contents.banner_ad_Id.isNullOrEmpty()) {
                        // The id joins the episode id with the current time in milliseconds, so
                        // queuing the same episode twice gives distinct ids. A failed image
                        // download leaves the bitmap null.
                        val track = IPlayer.Track(
                            contents.id.toString() + System.currentTimeMillis(),
                            DataConstant.home.jokestudio_audio_url + contents.file_name,
                            contents.title,
                            contents.description,
                            DataConstant.VAL_JOKESTUDIO,
                            DataConstant.home.jokestudio_image_url + podcast[i].image,
                            try { BitmapFactory.decodeStream(
                                URL(DataConstant.home.jokestudio_image_url + podcast[i].image).openStream()
                            ) } catch (e: IOException) { null }
                        )
                        // The list index is passed as pos; addtoQueueSongs treats index 2 as the
                        // first episode and the last two indexes as the point to start playback.
                        addtoQueueSongs(track, i, "All", podcast)
                    }
                }

                dialog?.dismiss()
            }
        }
    }

    @SuppressLint("RestrictedApi")
    fun initRecyclerviewScroll() {
        rvPodcastDetails?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager?

                val view = recyclerView.getChildAt(0)
                if (view != null && recyclerView.getChildAdapterPosition(view) == 0) {
                    // Parallax: while the first row is on screen the background moves faster than
                    // the list, e.g. a row top of -60 gives a translation of -100.
                    ivBg_JSPodcast_details.translationY = view.top / 0.6f
                }
                if (layoutManager != null) {
                    // The next page is requested when the last list entry becomes fully visible
                    // and no page request is in flight.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == podcast.size - 1 && !isLoading) {
                        if (loadmore) {
                           initData()
                        } else {
                            // The end-of-list toast appears only once at least two responses have
                            // arrived.
                            if (pageNumber > 2) {
                                Toast.makeText(
                                    this@ActivityJSPodCastDetail,
                                    R.string.last_item,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Appends a track to the queue, saves it, logs an analytics event and decides whether and
     * where to start playback according to strFrom ("All", "single" or "addtoqueue"). Any
     * exception, such as a null title, is swallowed and the remaining steps are skipped.
     */
    fun addtoQueueSongs(track: IPlayer.Track, pos: Int, strFrom: String, playAllarray: ArrayList<JokeStudioContents>?) {
        try {
            if (trackList != null) {
                // Album art is dropped before queuing, so the downloaded bitmap is not kept or
                // saved to JSON.
                track.albumArt = null
                // At 50 entries the oldest is removed first, so the queue never exceeds 50.
                if (trackList!!.size >= 50) {
                    trackList!!.remove(trackList!![0])
                    trackList = trackList
                }
                trackList!!.add(track)
                player.playList = trackList!!

                // Remembers only the first track added while this screen is open; play-all
                // switches to it.
                if(playingTrack == null)
                    playingTrack = track
            }

            // For the first play-all episode: with 3 restored tracks the shared list holds 4 after
            // adding, and a 5-entry list gives 4 < 5, so switchTo is 3, the new track's index.
            if (pos == 2 && podData.size < playAllarray?.size!!) {
                if(podData.size > 0){
                    switchTo = podData.size - 1
                }else{
                    switchTo = 0
                }
            } else if (pos == 2 && podData.size > playAllarray?.size!!) {
                // For example, 10 queued tracks and a 5-entry list give 10 - 1 - 1 = 8. When the
                // sizes are equal, switchTo keeps its old value.
                switchTo = podData.size - ((playAllarray?.size!!-4))  - 1
            } else if(strFrom != "All"){
                if(strFrom == "single"){
                    // Play now targets the track just appended at the end.
                    switchTo = trackList!!.size - 1
                }
            }

            if(track != null) {
                // The whole queue is saved so onResume and other screens can restore it.
                prefrenceHelper?.savePreferencesString(
                    DataConstant.KEY_PLAYLISTS,
                    Gson().toJson(trackList!!).trim()
                )

                // Log firebase
                Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                    this,
                    DataConstant.GA_VALUE_EVENTCATEGORY_JOKESTUDIOPLAY,
                    DataConstant.GA_SCREEN_NAME_JOKESCREEN,
                    DataConstant.GA_VAlUE_EVENT_ACTION_JOKESTUDIO,
                    DataConstant.GA_KEY_EVENTNAME_JOKE_STUDIO_PLAY, track.title!!
                )

            }

            if (trackList!!.isNotEmpty()) {
                if (strFrom == "All" || strFrom == "addtoqueue") {
                    if (strFrom == "All") {
                        if (!playAllarray.isNullOrEmpty()){
                            // Play-all starts playback only from the last two indexes, e.g.
                            // indexes 3 and 4 of a 5-entry list, after earlier tracks are queued.
                            if (pos >= playAllarray.size - 2) {
                                if (switchTo == 0) {
                                    player.play()
                                } else {
                                    player.switch(playingTrack!!)
                                }
                            }
                        }
                    }
                    if (strFrom == "addtoqueue") {
                        // Add to queue starts the new track only if the player is stopped;
                        // otherwise it just waits in the queue.
                        if (player.liveDataPlayerState.value == IPlayer.State.STOP) {
                            player.switch(trackList!!.size - 1)
                        }
                    }
                } else {
                    // Play now with a non-zero switchTo jumps to the last track in the queue.
                    if (switchTo == 0) {
                        player.play()
                    } else {
                        player.switch(switchTo)
                    }
                }
            }
        }catch (e:Exception){

        }
    }

    /**
     * Pops up the queue menu on the row's menu icon; both actions need a connection and return
     * true, and any other item returns false.
     */
    fun addToPlayerQueue(track: IPlayer.Track?, ivMenu:ImageView){
        val menu = PopupMenu(this, ivMenu)
        menu.inflate(R.menu.menu_queue)

        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_play_now -> {
                        menu.dismiss();
                        if (DataConstant.isInterNetAvailable()) {
                            if (track != null) {
                                // The loader is posted to the UI thread before the track is queued
                                // and played as "single".
                                runOnUiThread { showProgressLoader() }
                                addtoQueueSongs(track, 0, "single", null)
                            }
                        }else{
                            Toast.makeText(this@ActivityJSPodCastDetail, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }
                    R.id.menu_add_queue -> {
                        menu.dismiss();
                        if (DataConstant.isInterNetAvailable()) {
                            if (track != null) {
                                // Queues with "addtoqueue", so playback starts only if the player
                                // is stopped.
                                addtoQueueSongs(track, 0, "addtoqueue", null)
                                Toast.makeText(this@ActivityJSPodCastDetail, track?.title+" added successfully to queue", Toast.LENGTH_SHORT).show()
                            }
                        }
                        else{
                            Toast.makeText(this@ActivityJSPodCastDetail, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }
                }
                return false
            }
        })

        menu.show()
    }
}
