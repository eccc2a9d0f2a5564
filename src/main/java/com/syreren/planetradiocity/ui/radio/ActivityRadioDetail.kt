/*
 * Shows the detail screen for one radio station. It fetches the station using the id passed in the
 * launching intent, loads its artwork and queues it on the shared player. Control runs from
 * onCreate to getRadioDataFromServer, then to trackScreen and startRadio, and finally to
 * addtoSavedSongs. That last step reads the saved playlist JSON from preferences, appends the new
 * track, hands the list to the player, starts playback and writes the list back. Player state
 * changes return through initPlayer's observer, which swaps the play and pause buttons, and the
 * header like button acts only after a fetch has filled radio.
 */
package com.syreren.planetradiocity.ui.radio

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivityRadioDetail : BaseActivity() {
    lateinit var songPlayer: SongPlayer
    /**
     * The track most recently appended by addtoSavedSongs; its albumArt is set to null before it
     * is stored.
     */
    var trackUpdated: IPlayer.Track? = null
    var prefrenceHelper: PrefrenceHelper? = null
    /**
     * Index of the newly appended track in trackList, passed to player.switch. Only the
     * non-empty-list branch of addtoSavedSongs sets it.
     */
    var switchTo: Int = 0
    /**
     * Replaced on each addtoSavedSongs call by the list decoded from preferences, then handed to
     * the player as its playlist.
     */
    var trackList: ArrayList<IPlayer.Track> = ArrayList()
    private lateinit var strRadioId: String
    /**
     * Set only when a fetch succeeds, so any reader must check isInitialized first.
     */
    private lateinit var radio: Radio
    /**
     * Maps each home item label to its media URL; the "Radio_detail" entry supplies the detail
     * endpoint prefix.
     */
    private lateinit var homeResp: Map<String, String?>
    var commonutils: CommonUtils? = null
    /**
     * A value of "Notifications" changes both the analytics logged and what back navigation opens.
     */
    var strcomingFrom: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio_detail)

        changeToolbarForDetails()
        // Registers the state observer before any track is queued, so the first state change
        // already updates the buttons.
        initPlayer()
        songPlayer = this
        prefrenceHelper = PrefrenceHelper(this)

        // Lifts StrictMode thread checks for this thread, so blocking calls made on it are not
        // reported.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        if (intent != null && intent.extras != null) {
            strRadioId = intent.getStringExtra("rdValue")
            strcomingFrom = intent.extras?.getString("comingFrom")
            // Each argument carries its own leading slash so they join as path segments. For
            // example, id 12 gives the prefix followed by "/12/0/0".
            getRadioDataFromServer("/" + strRadioId, "/0", "/0")

        }

        val tvScreenTitle = findViewById<TextView>(R.id.tvScreenTitle)
        tvScreenTitle.text = resources.getString(R.string.radio_title)


        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.ivPause_radiodetails)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    player.pause()
                }
            })

        findViewById<ImageView>(R.id.ivPlay_radiodetails)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    player.play()
                }
            })


        val header = findViewById<View>(R.id.headr_top)
        header?.run {
            val imgLike = findViewById<ImageView>(R.id.imgLike)
            imgLike?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tapping like before the fetch finishes would otherwise read an
                        // uninitialized lateinit property and throw.
                        if (this@ActivityRadioDetail::radio.isInitialized) {
                            addToFavourites(radio)
                        }

                    }
                })
            }
        }

    }

    /**
     * Returns early with a toast when there is no connection. Otherwise it builds the request URL
     * from the home configuration and fetches the station off the main thread.
     */
    fun getRadioDataFromServer(strRadioId: String, strLang: String, strPage: String) {
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        val client: NetworkService = RestHttpApiClient.getClient(DataConstant.home.base_url)
            .create(NetworkService::class.java)
        // Rebuilt on every call; if two items share a label, associate keeps the last one.
        homeResp = DataConstant.home.home_item.associate { it.label to it.media_url }
        // A missing "Radio_detail" entry, or one with a null URL, throws here synchronously,
        // outside the stream's error handler.
        client.getRadioDetails("${homeResp["Radio_detail"]?:throw IllegalStateException("")}$strRadioId$strLang$strPage")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object : Consumer<Disposable?> {
                override fun accept(disposable: Disposable?) {
                    val progressBar = findViewById<ProgressBar>(R.id.progressHome)
                    progressBar.visibility = View.VISIBLE
                }

            })
            .doOnTerminate(Action {
                val progressBar = findViewById<ProgressBar>(R.id.progressHome)
                progressBar.visibility = View.GONE
            })
            .subscribe(io.reactivex.functions.Consumer<Radio?> { item ->
                if (item != null) {
                    radio = item
                    trackScreen(radio);
                    startRadio(radio);
                }
            }, ProviderUtitlity.onErrorPrintStackTrace())
    }

    fun trackScreen(radio: Radio) {
        // Opens arriving from a notification log a click event and a prefixed screen name; all
        // others log only the plain detail screen name.
        if (strcomingFrom != null && strcomingFrom.equals("Notifications")) {

            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                this,
                DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                DataConstant.GA_VAlUE_EVENT_ACTION_RADIO,
                DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                radio.title,
                radio.title,
                "",
                ""
            )

            Utils.firebaselogScreenView(
                this,
                DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":" + DataConstant.GA_SCREEN_NAME_RADIO_DETAIL
            );

        } else {
            Utils.firebaselogScreenView(
                this,
                DataConstant.GA_SCREEN_NAME_RADIO_DETAIL
            );
        }
    }

    fun startRadio(radio: Radio) {
        // An empty img_url skips artwork loading entirely.
        if (radio.img_url!!.isNotEmpty()) {
            // Spaces become %20 so the URL is valid, e.g. "my logo.png" becomes "my%20logo.png".
            val img_url = radio.img_url.replace(" ".toRegex(), "%20")
            Glide.with(this).load(img_url.replace("\\/".toRegex(), "/"))
                .into((findViewById<AppCompatImageView>(R.id.ivRadioDetails)))
        }

        try {
            // Launched in GlobalScope, so the work is not cancelled when the activity is
            // destroyed; the IO context carries the blocking image download.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {

                    var track: IPlayer.Track? = null
                    // The id joins item_id with the current time in milliseconds, so replaying the
                    // same station gives a new id: item 7 at time 1000 gives "71000".
                    track = IPlayer.Track(
                        radio.item_id.toString() + System.currentTimeMillis().toString(),
                        radio.media_url,
                        radio.title,
                        radio.summary,
                        DataConstant.VAL_RADIO,
                        radio.img_url,
                        try { BitmapFactory.decodeStream(URL(radio.img_url!!.replace(" ".toRegex(), "%20")).openStream()) } catch (e: IOException) { null }
                    )

                    addtoSavedSongs(this@ActivityRadioDetail, track)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun initPlayer() {
        // The observer is bound to this activity's lifecycle and stops when it is destroyed.
        player.liveDataPlayerState.observe(this, object : Observer<IPlayer.State> {
            override fun onChanged(t: IPlayer.State) {
                // On error the player skips to the next track and plays it, while the play button
                // is shown.
                if (t === IPlayer.State.ERROR) {
                    player.next()
                    player.play()
                    findViewById<View>(R.id.ivPlay_radiodetails).visibility = View.VISIBLE
                    findViewById<View>(R.id.ivPause_radiodetails).visibility = View.GONE
                } else if (t === IPlayer.State.PLAY) {
                    findViewById<View>(R.id.ivPlay_radiodetails).visibility = View.GONE
                    findViewById<View>(R.id.ivPause_radiodetails).visibility = View.VISIBLE
                } else if (t === IPlayer.State.PAUSE) {
                    findViewById<View>(R.id.ivPlay_radiodetails).visibility = View.VISIBLE
                    findViewById<View>(R.id.ivPause_radiodetails).visibility = View.GONE
                } else if (t === IPlayer.State.PREPARING) {
                    findViewById<View>(R.id.ivPlay_radiodetails).visibility = View.VISIBLE
                    findViewById<View>(R.id.ivPause_radiodetails).visibility = View.GONE

                }
            }
        })
    }




    fun changeToolbarForDetails() {
        findViewById<ImageView>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgLike).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgShare).visibility = View.GONE


    }


     override fun onBackPressed() {
         super.onBackPressed()
         // When the screen was opened from a notification, the dashboard is started after the
         // normal back handling.
         if (strcomingFrom != null && strcomingFrom.equals("Notifications")) {
             startActivity(Intent(this, ActivityDashboard::class.java));
         }
     }


    /**
     * Loads the persisted playlist in the background, then on the main thread appends the track,
     * updates the player and saves the list again.
     */
    fun addtoSavedSongs(context: Activity, track: IPlayer.Track) {
        object : AsyncTask<Void?, Void?, ArrayList<IPlayer.Track>>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void?): ArrayList<IPlayer.Track> {
                val gson = Gson()
                var queueData: ArrayList<IPlayer.Track> = ArrayList<IPlayer.Track>()
                // A missing or empty preference string leaves queueData as an empty list.
                if (!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
                    val type: java.lang.reflect.Type =
                        object : TypeToken<ArrayList<IPlayer.Track>>() {}.type
                    queueData = gson.fromJson<ArrayList<IPlayer.Track>>(
                        prefrenceHelper?.getPreferencesString(
                            DataConstant.KEY_PLAYLISTS
                        ), type
                    )
                }
                return queueData
            }

            override fun onPostExecute(queueData: ArrayList<IPlayer.Track>) {
                super.onPostExecute(queueData)
                Log.e("", "" + queueData)
                // The decoded list replaces whatever trackList held before.
                if (queueData != null) trackList = queueData

                if (trackList != null && trackList.size > 0) {
                    track.albumArt = null
                    trackUpdated = track

                    // Caps the playlist: at 50 or more entries the oldest is dropped before the
                    // append, so a 50-entry list stays at 50.
                    if (trackList.size >= 50) {
                        trackList.remove(trackList[0])
                        trackList = trackList
                    }

                        trackList.add(trackUpdated!!)
                        player.playList = trackList
                        // The new track is the last entry; a saved list of 3 becomes 4 entries,
                        // giving switchTo 3.
                        switchTo = trackList.size - 1


                } else {
                    // With no saved list, the track becomes the only entry and switchTo keeps its
                    // previous value.
                    track.albumArt = null
                    trackUpdated = track
                    trackList.add(trackUpdated!!)
                    player.playList = trackList

                }

                // With more than one entry the player switches to the new track; with exactly one
                // it simply plays.
                if (trackList!!.size.compareTo(1) > 0) {
                    player.switch(switchTo)
                } else {
                    player.play()
                }
                // Writes the updated list back as JSON, so the next addtoSavedSongs call reads it.
                if (trackUpdated != null) {
                    if (prefrenceHelper != null) {
                        prefrenceHelper!!.savePreferencesString(
                            DataConstant.KEY_PLAYLISTS,
                            Gson().toJson(trackList).trim())
                    }
                }
            }
        }.execute()
    }

    /**
     * Reads the stored login JSON. If present, it sends a favourite request with the user id, the
     * radio's item id and the radio type id; otherwise it shows the login alert.
     */
    fun addToFavourites(radio: Radio) {

        val context: Activity = this
        commonutils = CommonUtils(context)
        val user = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)
        if (!user.isNullOrEmpty()) {
            val loginRes = Gson().fromJson(
                user,
                LoginResponse::class.java
            )
            var favouriteRequest: FavouriteRequest? = null
            favouriteRequest = FavouriteRequest(
                loginRes.userID,
                radio.item_id,
                DataConstant.radioTypeID
            )
            commonutils?.addItemtofavourites(context, favouriteRequest)
        } else {
            // commonutils was assigned just above, so this check always passes.
            if (commonutils != null) {
                val strToast = resources.getString(R.string.login_message)

                commonutils?.showLoginAlert(strToast, this)
            }
        }

    }


}
