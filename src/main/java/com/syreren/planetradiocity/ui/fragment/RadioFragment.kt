/*
 * Shows a list of radio stations fetched page by page, inserts ad placeholder rows among them, and
 * offers a popup on each row to favourite, queue or play a station. serverTask requests one page
 * through Retrofit and RxJava, and pageNumber, isLoading and radioList connect it to the scroll
 * listener that asks for later pages. loadFilterData restarts paging at page 1 with a category and
 * language chosen elsewhere, and later pages keep those ids. Queueing goes through the saved
 * playlist JSON in preferences: addtoQueueSongs reads it off the main thread, appends a track,
 * hands the list to the player and writes it back.
 */
package com.syreren.planetradiocity.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.RadioAdapter
import com.syreren.planetradiocity.adapter.viewholder.RadioLVViewHolder
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.data.model.RadioList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.radio.RadioBlankActivity
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.SpacesItemDecoration
import com.syreren.planetradiocity.utilities.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.reflect.Type
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dashboard, the player and an origin label come in through the constructor. The init block
 * copies them into fields.
 */
class RadioFragment(mcontext : ActivityDashboard, mplayer : Player, strFrom : String) : Fragment(),
    RadioLVViewHolder.OnMenuItemClickListener {

    /**
     * Holds the response of the last first-page load. After such a load, its radio list is the
     * same object as radioSongs, so insertions and clears on one show in the other. Later pages
     * only update its loadmore flag.
     */
    private var radioList: RadioList? = null
    var switchTo: Int = 0
    var mLayoutMan : LinearLayoutManager? = null
    /**
     * The next page to request. It starts at 1 and is incremented after every successful response,
     * including an empty one.
     */
    private var pageNumber = 1
    /**
     * Set while a page request runs and cleared in doFinally, so the scroll listener never starts
     * a second request at the same time.
     */
    private var isLoading = false
    /**
     * Holds the page requests. It is cleared in onDestroyView, which disposes any running request
     * so its callbacks do not touch a view that is gone.
     */
    private val disposables = CompositeDisposable()
    private lateinit var homeResp: Map<String, String>
    /**
     * The filter ids from loadFilterData. They are used for later pages only while comingFrom is
     * "filter".
     */
    var categoryId: Int =0
    var langageId: String=""
    var comingFrom: String = ""
    /**
     * The list the adapter displays. It mixes stations with placeholder Radio rows whose last
     * field is an ads key.
     */
    var radioSongs: ArrayList<Radio> = ArrayList()
    var trackList: ArrayList<IPlayer.Track> = ArrayList()
    var parentActvity : BaseActivity = BaseActivity()
    var prefrenceHelper: PrefrenceHelper? = null

    var player : Player
    var strcomingFrom : String? = null

    init {
        parentActvity = mcontext
        player = mplayer
        strcomingFrom = strFrom
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_radio, container, false)
        // Runs each time the view is recreated, so paging and filter mode restart from page 1 with
        // the default ids.
        comingFrom = ""
        pageNumber = 1
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes subscriptions rather than just removing them, so a response that arrives late
        // is dropped.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefrenceHelper = PrefrenceHelper(activity!!)
        // Stores empty current language and category ids, so any reader of these keys sees no
        // filter until one is applied.
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID, "")
        prefrenceHelper?.savePreferencesString(DataConstant.KEY_CURRENT_CATEGORYID, "")

        // Runs before initRecyclerview, but the result is delivered later on the main thread, so
        // the layout manager and scroll listener are already attached when the adapter is set.
        serverTask(DataConstant.radioCategoryID, DataConstant.radioLanguageID, pageNumber)
        if (strcomingFrom.equals("Notifications")){
            Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_RADIO_LISTING)
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // Relaxes the thread policy on the current thread so that nothing done on it,
            // including network or disk access, is flagged. The check passes on every SDK above
            // level 8.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        initRecyclerview()
    }

    private fun serverTask(pageCategory: Int, pageLanguage: String, pagecount: Int) {
        if(Utils.isInternetAvailable(activity!!)) {
            // Builds a label-to-URL map from the home items, and the "radio_station" entry becomes
            // the path prefix. For example, with a prefix P, category 3, language "en" and page 2,
            // the requested path is "P/3/en/2".
            homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
            isLoading = true
            disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url)!!.create(
                NetworkService::class.java
            ).getRadioList(homeResp.get("radio_station") + "/" + pageCategory + "/" + pageLanguage +"/" + pagecount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE }
                .doOnTerminate({ view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE })
                .doFinally { isLoading = false }
                .subscribe(
                    { result ->
                        mLayoutMan = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                        // Every later page goes here. New items are appended and the existing
                        // adapter is only notified, so scroll position is kept. An empty later
                        // page appends nothing and keeps the list.
                        if (result != null && pageNumber > 1) {
                            // Ads go at every index divisible by 6 among the new positions. For
                            // example, with 12 rows already shown and 10 stations added, the size
                            // is 22 and the range is 12 until 22. Rows are inserted at 12 and 18,
                            // which gives 24 rows.
                            var lastPosition = radioSongs.size
                            radioList?.loadmore = result.loadmore
                            radioSongs.addAll(result.radio.orEmpty())
                            for (i: Int in lastPosition until radioSongs.size) {
                                if (i.rem(6) == 0) {
                                    val radio = Radio(
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "banner_add",
                                        DataConstant.KEY_ADS
                                    )
                                    radioSongs.add(i, radio)
                                }
                            }
                            view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter?.notifyDataSetChanged()
                            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                        } else if (result?.radio == null || result?.radio!!.size <= 0) {
                            radioSongs.clear()
                            radioList = result
                            view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter?.notifyDataSetChanged()
                            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                            if (comingFrom == "filter") {
                                view!!.findViewById<TextView>(R.id.tvNoData).text =
                                    activity!!.resources?.getString(R.string.no_content_filter)
                            } else {
                                view!!.findViewById<TextView>(R.id.tvNoData).text =
                                    activity!!.resources?.getString(R.string.no_list_data)
                            }
                        } else {
                            // A first page with stations replaces the list by reference instead of
                            // copying it, so the ads added below also land in radioList.radio.
                            radioSongs.clear()
                            radioList = result
                            radioSongs = result.radio!!
                            if (radioSongs.size > 1) {
                                // With more than one station, the first-page ad goes at index 1,
                                // right after the first station. A single station gets no ad at
                                // that index.
                                val radio = Radio(
                                    0,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "banner_add",
                                    DataConstant.KEY_ADSFirst
                                )
                                radioSongs.add(1, radio)
                            }
                            // The range end is read after the index-1 insertion. For example, 10
                            // stations become 11 rows, i runs from 1 to 10, and only i = 6 inserts
                            // an ad, which gives 12 rows.
                            for (i: Int in 1 until (result?.radio?.size ?: 0)) {
                                if (i.rem(6) == 0) {
                                    val radio = Radio(
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "banner_add",
                                        DataConstant.KEY_ADS
                                    )
                                    radioSongs.add(i, radio)
                                }
                            }
                            // A first page builds a new adapter, which resets the scroll position.
                            // Later pages reuse this adapter and only notify it.
                            view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter = RadioAdapter(
                                activity as AppCompatActivity,
                                radioSongs,
                                false,
                                this@RadioFragment
                            )
                            view!!.findViewById<TextView>(R.id.tvNoData).visibility =
                                View.GONE
                        }
                        // Counts pages that were received, so after page 1 the next request asks
                        // for page 2.
                        pageNumber++
                    },
                    ProviderUtitlity.onErrorPrintStackTrace()))
        } else
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()

    }

    private fun initRecyclerview(){
        // Adds 10 units of spacing between items. Because it is added on each call, calling this
        // method again would stack another decoration.
        view?.findViewById<RecyclerView>(R.id.rvRadioList)?.addItemDecoration(SpacesItemDecoration((10)))
        mLayoutMan = LinearLayoutManager(activity as AppCompatActivity)
        view!!.findViewById<RecyclerView>(R.id.rvRadioList).layoutManager = mLayoutMan
        view!!.findViewById<RecyclerView>(R.id.rvRadioList).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rvRadioList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val v: View? = recyclerView.getChildAt(0)
                // Moves the dashboard background image only while adapter position 0 is the first
                // child, for a parallax effect. For example, a child top of -60 gives translationY
                // -100.
                if (v != null && recyclerView.getChildAdapterPosition(v) == 0) {
                    var imageView = (activity as ActivityDashboard).findViewById<ImageView>(R.id.ivBgHome)
                    imageView.translationY = v.top/0.6f
                }
                if (layoutManager != null) {
                    val lastPostItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    // Requests the next page only when no page request is running and the last
                    // fully visible position equals the last index of radioList's stations. A
                    // filtered list keeps paging with the filter ids.
                    if (!isLoading && radioList?.radio?.let { lastPostItem == it.size - 1 } == true) {
                        // When the server reports no more pages, a toast appears only once more
                        // than one page has been received, since pageNumber is above 2 only after
                        // two successful responses.
                        if (radioList?.loadmore!!) {
                            if (comingFrom == "filter") {
                                serverTask(categoryId, langageId, pageNumber)
                            } else
                                serverTask(DataConstant.radioCategoryID, DataConstant.radioLanguageID, pageNumber)
                        } else if (pageNumber > 2) {
                            Toast.makeText(activity!!,R.string.last_item,Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    fun loadFilterData(langId: String, catId: Int) {
            // Resets paging before the request, so the response takes the first-page branch and
            // replaces the adapter.
            pageNumber = 1
            categoryId = catId
            langageId = langId
        comingFrom = "filter"
        // Clearing loadmore and the shared station list stops the scroll listener from asking for
        // the old listing's next page while the filtered page loads.
        radioList?.loadmore = false
        radioList?.radio?.clear()
        view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter?.notifyDataSetChanged()
        serverTask(categoryId, langageId, pageNumber)
    }

    private var radio: Radio? = null
    /**
     * Builds a player track in the background and shows the row's popup at the same time, without
     * waiting. Until the coroutine assigns track, picking the queue option does nothing.
     */
    override fun onMenuItemClick(context: Activity, position: Int, ivMenu: ImageView) {
        var track :IPlayer.Track? = null
        if (DataConstant.isInterNetAvailable()) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // The id joins the item id and the current time in milliseconds, so queueing
                    // one station twice gives two distinct ids. For example, item 42 at 5000 ms
                    // gives "425000".
                    var itId: String = radioSongs.get(position).item_id.toString() + System.currentTimeMillis()
                    var downloadUrl: String =
                        radioSongs.get(position).media_url.replace(" ".toRegex(), "%20")
                            var title: String = radioSongs.get(position).title
                    var artist: String = radioSongs.get(position).summary
                            var imgUrl: String = radioSongs.get(position).img_url
                    // Downloads the station image with spaces in the URL encoded as %20. An
                    // IOException leaves the album art null.
                    var bitmap = try { BitmapFactory.decodeStream(
                        URL(radioSongs.get(position).img_url.replace(
                            " ".toRegex(),
                            "%20"
                        )).openStream()
                    ) } catch (e: IOException) { null }
                    track = IPlayer.Track(
                        id = itId,
                        mediaUri = downloadUrl,
                        title = title,
                        artist = artist,
                        album = DataConstant.VAL_RADIO,
                        imageUri = imgUrl,
                        albumArt = bitmap
                    )
                }
            }
        }

            val popup = PopupMenu(activity!!, ivMenu)
            popup.inflate(R.menu.menu_add_radio)
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.menu_add_fav_radio -> {
                            popup.dismiss()
                            if (DataConstant.isInterNetAvailable()) {
                                addToFavourites(radioSongs.get(position))
                            } else {
                                Toast.makeText(activity!!, activity!!.resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                            }
                            return true
                        }
                        R.id.menu_add_queue_radio -> {
                            popup.dismiss()
                            if (DataConstant.isInterNetAvailable()) {
                                if (track != null) {
                                    // If the player is not stopped, the track joins the saved
                                    // queue. If it is stopped, the station opens in the radio
                                    // screen as with play now.
                                    if (parentActvity.player.liveDataPlayerState.value != IPlayer.State.STOP) {
                                        addtoQueueSongs(track!!)
                                    } else {
                                        addtoSavedSongs(context, position)
                                    }
                                }
                            } else {
                                Toast.makeText(activity!!, activity!!.resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                            }
                            return true
                        }
                        R.id.menu_play_now_radio -> {
                            popup.dismiss()
                            // Play now skips the internet check here because addtoSavedSongs makes
                            // its own.
                            addtoSavedSongs(context, position)
                            return true
                        }
                        else -> {
                            return false
                        }
                    }
                }
            })
            popup.show()

    }



    var commonutils: CommonUtils? = null
    /**
     * Needs a stored logged-in user as JSON. That user's id, the station's item id and the radio
     * type id form the favourite request, and without a user a login prompt is shown.
     */
    fun addToFavourites(radio: Radio) {
        commonutils = CommonUtils(activity as Activity)
        val strCurrentUser = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)
        if (!strCurrentUser.isNullOrEmpty()) {
            val responseObj = Gson().fromJson(strCurrentUser, LoginResponse::class.java)
            val requestObj = FavouriteRequest(responseObj.userID, radio!!.item_id, DataConstant.radioTypeID)
            commonutils?.addItemtofavourites(activity!!, requestObj)
        } else {
            commonutils?.showLoginAlert(activity!!.resources.getString(R.string.login_message), activity!!)
        }
    }



    /**
     * Passes the whole station as the "rdValue" extra and starts the radio screen with request
     * code 1001 and a fade transition. The toast shows right after the activity is started.
     */
    private fun addtoSavedSongs(context: Activity, position: Int) {
    if (DataConstant.isInterNetAvailable()) {
        val intent = Intent(context, RadioBlankActivity::class.java)
        intent.putExtra("rdValue", radioSongs.get(position))
        startActivityForResult(intent, 1001)
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        Toast.makeText(
            activity!!,
            radioSongs.get(position).title + " added successfully to queue",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        Toast.makeText(
            activity!!,
            activity!!.resources.getString(R.string.no_internet),
            Toast.LENGTH_SHORT
        ).show()
    }
}


/**
 * The list starts empty, so when no playlist is saved, the queue becomes just this track.
 */
fun addtoQueueSongs(
    track: IPlayer.Track) {
    var trackData: ArrayList<IPlayer.Track>? = ArrayList()
    object : AsyncTask<Void?, Void?, ArrayList<IPlayer.Track>?>() {
        override fun doInBackground(vararg params: Void?): ArrayList<IPlayer.Track>? {
            // Reads and parses the stored playlist JSON on a background thread. An empty or
            // missing preference leaves the empty list.
            if (!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
                val type1: Type =
                    object : TypeToken<ArrayList<IPlayer.Track>?>() {}.type
                trackData = Gson().fromJson(
                    prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS),
                    type1
                )
            }
            return trackData
        }

        // Runs on the main thread. It appends the track, gives the list to the constructor's
        // player and saves the whole list back as JSON, so the next call reads this track as well.
        override fun onPostExecute(trackList: ArrayList<IPlayer.Track>?) {
            super.onPostExecute(trackList)
            Log.e("", "" + trackList)
            trackList?.add(track)
            player.playList = trackList
            prefrenceHelper?.savePreferencesString(
                DataConstant.KEY_PLAYLISTS,
                Gson().toJson(trackList).toString().trim()
            )
            Toast.makeText(activity!!, track.title + " added successfully to queue", Toast.LENGTH_SHORT)
                .show()
        }
    }.execute()
}


}
