/*
 * Shows the signed-in user's favourite radio stations as a paged list fetched from the server,
 * with ad placeholder rows mixed in among the stations. onViewCreated reads the stored user,
 * requests page 1 through serverTask and sets up the RecyclerView, whose scroll listener asks
 * serverTask for later pages. Tapping a row starts a confirmed delete that reloads from page 1,
 * and the row's menu button offers play now or add to queue through the player. radioSongs backs
 * the adapter and, after page 1 loads, is the same list object as radioList.radio. pageNumber and
 * isLoading decide which page is asked for next and keep requests from overlapping.
 */
package com.syreren.planetradiocity.ui.favourites

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.FavouriteRadioAdapter
import com.syreren.planetradiocity.adapter.viewholder.FavouriteLVViewHolder
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.data.model.RadioList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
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
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Player passed in is kept in player and is used to check the playback state and to receive
 * the updated queue.
 */
class FavouritesRadioFragment(mplayer: Player) : Fragment(),
    FavouriteLVViewHolder.OnItemClickListener, FavouriteLVViewHolder.OnMenuItemClickListener {
    var mLayoutMan: LinearLayoutManager? = null

    var commonutils: CommonUtils? = null
    var prefrenceHelper: PrefrenceHelper? = null

    var categoryId = 0
    var userId = 0
    var pageNumber = 1
    /**
     * Set just before a page request starts and cleared in doFinally, so the scroll listener never
     * starts a second request while one is running.
     */
    private var isLoading = false
    /**
     * Holds the page requests so onDestroyView can drop any response that arrives after the view
     * is gone.
     */
    private val disposables = CompositeDisposable()
    var langageId = ""
    var comingFrom = ""

    /**
     * Rows shown by the adapter: stations plus inserted placeholder Radio items whose type is
     * KEY_ADSFirst or KEY_ADS, so a position here does not always match a station's index in the
     * server response.
     */
    var radioSongs = ArrayList<Radio>()
    /**
     * Latest response; its loadmore flag decides whether scrolling to the end asks for another
     * page.
     */
    var radioList: RadioList? = null

    /**
     * Endpoint paths keyed by label, rebuilt from DataConstant.home on each request.
     */
    private lateinit var homeResp: Map<String, String>
    var player: Player = mplayer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_radio, container, false)
        comingFrom = ""

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers need the host activity, so this runs only once the view is attached.
        prefrenceHelper = PrefrenceHelper(activity!!)
        commonutils = CommonUtils(activity!!)

        val userStr = prefrenceHelper!!.getPreferencesString(DataConstant.KEY_USER)
        // With no stored user only the login prompt is shown: nothing is loaded and the
        // RecyclerView is not set up.
        if (userStr.isNullOrEmpty()) {
            commonutils?.showLoginAlert(resources.getString(R.string.login_message), activity!!)
        } else {
            val userResp = Gson().fromJson(userStr, LoginResponse::class.java)
            userId = userResp.userID
            // The response is delivered through the main thread's queue, so initRecyclerview
            // always runs before the subscribe block can set an adapter.
            serverTask(userId, DataConstant.radioTypeID, pageNumber)
            initRecyclerview()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    /**
     * Fetches one page of favourites for the user and type and merges it into radioSongs. Example:
     * the path is the Fav_Radios URL followed by /userId/typeId/pagecount. pageNumber is raised
     * after every successful response, including an empty one. Errors only print a stack trace and
     * leave the list as it is.
     */
    fun serverTask(userId: Int, typeId: Int, pagecount: Int) {
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        homeResp = DataConstant.home.home_item.map { it.label to it.media_url }.toMap()
        isLoading = true
        disposables.add(RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
            .getRadioList(homeResp["Fav_Radios"] + "/" + userId + "/" + typeId + "/" + pagecount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE }
            .doOnTerminate { view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE }
            .doFinally { isLoading = false }
            .subscribe({
                mLayoutMan = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                // Page numbers above 1 append to the existing rows, an empty page appending
                // nothing; page 1, or any response handled while pageNumber is still 1, replaces
                // the list.
                if (it != null && pageNumber > 1) {
                    view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.GONE
                    val size: Int = radioSongs.size
                    radioList?.loadmore = it.loadmore
                    radioSongs.let { it1 -> it1.addAll(it.radio.orEmpty()) }
                    val size2 = radioSongs.size
                    // The range is fixed before any insert. Example: with 9 rows and 10 new
                    // stations the size is 19, so ads go in at 12 and then 18, pushing later
                    // stations down one place each time.
                    for (i in size until size2) {
                        if (i % 6 == 0) {
                            radioSongs.add(
                                i,
                                Radio(0, "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                            )
                        }
                    }
                    view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter?.notifyDataSetChanged()
                } else if (it != null && it.radio!!.isNotEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.GONE
                    radioSongs.clear()
                    radioList = it
                    // From here radioSongs and radioList.radio are the same list, so later appends
                    // and clears affect both.
                    radioSongs = it.radio!!
                    // Example with 7 stations: the first ad goes in at 1 (size 8). The loop below
                    // runs i from 1 to 7 because its range was fixed before the first insert, so
                    // one more ad goes in at 6 and the list ends with 9 rows.
                    if (radioSongs.size >= 1) {
                        radioSongs.add(
                            1,
                            Radio(0, "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADSFirst)
                        )
                    }
                    for (i in 1 until it.radio!!.size) {
                        if (i % 6 == 0) {
                            radioSongs.add(
                                i,
                                Radio(0, "", "", "", "", "", "", "", "banner_add", DataConstant.KEY_ADS)
                            )
                        }
                    }
                    // A new adapter is built for page 1, while later pages only call
                    // notifyDataSetChanged on the adapter already set.
                    view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter =
                        FavouriteRadioAdapter(activity as AppCompatActivity, radioSongs, this, this)
                } else {
                    // Reached with a null response or an empty first page; the placeholder layout
                    // llNoLikedData is shown instead of rows.
                    radioSongs.clear()
                    radioList = it
                    view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter?.notifyDataSetChanged()
                    view!!.findViewById<LinearLayout>(R.id.llNoLikedData).visibility = View.VISIBLE
                }
                pageNumber++
            }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    private fun initRecyclerview() {
        view!!.findViewById<RecyclerView>(R.id.rvRadioList).addItemDecoration(SpacesItemDecoration(10))
        // Vertical list with 10 units of spacing between items; nested scrolling is off.
        mLayoutMan = LinearLayoutManager(activity!! as AppCompatActivity)
        view!!.findViewById<RecyclerView>(R.id.rvRadioList).layoutManager = mLayoutMan
        view!!.findViewById<RecyclerView>(R.id.rvRadioList).isNestedScrollingEnabled = false

        view?.findViewById<RecyclerView>(R.id.rvRadioList)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv, newState)
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                val layoutManager = rv.layoutManager as LinearLayoutManager?
                if (layoutManager != null) {
                    val findLastCompletelyVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()
                    if (radioList != null) {
                        // Load the next page once the last item is fully visible and no page
                        // request is running
                        if (!isLoading && radioList?.radio != null && findLastCompletelyVisibleItemPosition == radioList?.radio!!.size - 1) {
                            if (radioList?.loadmore!!) {
                                serverTask(userId, DataConstant.radioTypeID, pageNumber)
                            } else if (pageNumber > 2) {
                                Toast.makeText(activity!!, R.string.last_item, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                }
            }
        })
    }

    /**
     * Asks the user to confirm, then calls the favourites delete endpoint with the request's user
     * id, item id and type. position is not used here. Without a connection only a toast is shown.
     */
    fun deleteRadioFromfavourites(
        activity: FragmentActivity,
        request: FavouriteRequest,
        position: Int
    ) {
        if (!Utils.isInternetAvailable(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Are you sure to delete this item from your favourites ? ")
            .setCancelable(false)
            .setPositiveButton(
                "Confirm",
                DialogInterface.OnClickListener { dialog, id ->
                    RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
                        .deleteItemFromfavourites(
                            DataConstant.home.home_item.associate { it.label to it.media_url }["fav_delete"].toString(),
                            request.userid, request.iid, request.type
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { activity.findViewById<ProgressBar>(R.id.progressHome).visibility = View.VISIBLE }
                        .doOnTerminate { activity.findViewById<ProgressBar>(R.id.progressHome).visibility = View.GONE }
                        .doOnError {}
                        .subscribe({
                            // On success the shared list is cleared and page 1 is fetched again,
                            // which rebuilds the adapter with fresh ad positions. A false status
                            // does nothing visible.
                            if (it != null && it.status) {
                                radioList?.radio?.clear()
                                view?.findViewById<RecyclerView>(R.id.rvRadioList)?.adapter?.notifyDataSetChanged()
                                pageNumber = 1
                                serverTask(userId, DataConstant.radioTypeID, pageNumber)
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            }
                        }, ProviderUtitlity.onErrorPrintStackTrace())
                })
            .setNegativeButton(
                "Cancel",
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.dismiss()
                })
        // Showing the dialog can throw if the activity can no longer show windows, so the
        // exception is only logged.
        try {
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A row tap means delete: the request is built from the stored user and the tapped item, and
     * nothing happens when no user is stored.
     */
    override fun onItemClick(position: Int, data: Radio) {
        val userStr = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)
        if (!userStr.isNullOrEmpty()) {
            val userResp = Gson().fromJson(userStr, LoginResponse::class.java)
            val request = FavouriteRequest(userResp.userID, data.item_id, DataConstant.radioTypeID)
            deleteRadioFromfavourites(activity!!, request, position)
        }
    }

    override fun onMenuItemClick(position: Int, ivMenu: ImageView) {
        // Filled in later by the background coroutine while the popup is already on screen, so add
        // to queue works only once the track has been built.
        var track: IPlayer.Track? = null
        if (DataConstant.isInterNetAvailable()) {


            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // The current time is added to the item id so the same station can appear more
                    // than once in the queue under distinct ids.
                    val id: String =
                        radioSongs[position].item_id.toString() + System.currentTimeMillis()
                    val url = radioSongs[position].media_url.replace(" ".toRegex(), "%20")
                    val title: String = radioSongs[position].title
                    val artist: String = radioSongs[position].summary
                    val album: String = DataConstant.VAL_RADIO
                    val imgUrl: String = radioSongs[position].img_url
                    val artUrl: String =
                        radioSongs[position].img_url.replace(" ".toRegex(), "%20")
                    // The artwork is downloaded here on the IO dispatcher; any IOException leaves
                    // the bitmap null, and the track is still created.
                    val bitmap = try { BitmapFactory.decodeStream(
                        URL(artUrl).openStream()
                    ) } catch (e: IOException) { null }

                    track = IPlayer.Track(id, url, title, artist, album, imgUrl, bitmap)
                }
            }
        }

        val popup = PopupMenu(activity!!, ivMenu)
        popup.inflate(R.menu.menu_queue)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Both handled items return true; any other item returns false so the popup
                // handles it as usual.
                when (item.getItemId()) {
                    R.id.menu_play_now -> {
                        popup.dismiss()
                        addtoSavedSongs(activity!!, position);
                        return true
                    }
                    R.id.menu_add_queue -> {
                        popup.dismiss()
                        if (DataConstant.isInterNetAvailable()) {
                            if (track != null) {
                                // While something is playing, the track is appended to the queue;
                                // when the player is stopped, the station is opened the same way
                                // as play now.
                                if (player.liveDataPlayerState
                                        .getValue() != IPlayer.State.STOP
                                ) {
                                    addtoQueueSongs(track!!)
                                } else {
                                    addtoSavedSongs(activity!!, position);
                                }
                            }
                        } else {
                            Toast.makeText(
                                activity!!,
                                activity!!.getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        return true
                    }

                }
                return false
            }
        })
        popup.show()
    }


    /**
     * Reads the saved queue on a background thread, then appends the track on the main thread,
     * gives the list to the player and saves it back as JSON. The read, append and save run in
     * that order.
     */
    fun addtoQueueSongs(track: IPlayer.Track) {
        @Suppress("StaticFieldLeak")
        object : AsyncTask<Void, Void, ArrayList<IPlayer.Track>>() {
            override fun doInBackground(vararg p0: Void?): ArrayList<IPlayer.Track> {
                var trackList: ArrayList<IPlayer.Track> = ArrayList()
                // With no saved queue the list starts empty, so the new track becomes its only
                // entry.
                if (!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
                    val type = object : TypeToken<ArrayList<IPlayer.Track>>() {}.type
                    val gson = Gson()
                    trackList = gson.fromJson(
                        prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS),
                        type
                    )
                }
                return trackList
            }

            override fun onPostExecute(trackList: ArrayList<IPlayer.Track>?) {
                super.onPostExecute(trackList)
                Log.e("", trackList.toString())
                trackList?.add(track)

                player.playList = trackList

                prefrenceHelper?.savePreferencesString(
                    DataConstant.KEY_PLAYLISTS,
                    Gson().toJson(trackList).trim()
                )
            }
        }.execute()
    }

    /**
     * Opens RadioBlankActivity with the row's Radio under the extra rdValue and request code 1001,
     * using a fade transition. position indexes radioSongs, ad rows included.
     */
    private fun addtoSavedSongs(context: Activity, position: Int) {

        if (DataConstant.isInterNetAvailable()) {
            val intent = Intent(context, RadioBlankActivity::class.java)
            intent.putExtra("rdValue", radioSongs[position])
            startActivityForResult(intent, 1001)
            context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else {
            Toast.makeText(activity!!, activity!!.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
