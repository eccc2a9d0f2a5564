/*
 * Connects a bottom mini-player bar to the shared Player object, tracks network availability in
 * DataConstant.interNetAvailable, and logs play and pause analytics. initPlayer must run after the
 * layout is set, because it looks up views by id and registers the network callback that onDestroy
 * removes. The track observer updates the bar and records the category and title that the play and
 * pause handlers log. It also picks nextTrack from the playlist saved in preferences, which the
 * state observer switches to on ERROR. The Next button disables the buttons and shows a modal
 * loader until a new track or player state calls hideProgressLoader.
 */
package com.syreren.planetradiocity.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.IllegalSeekPositionException
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.playerui.IPlayer.Track
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

open class BaseActivity : AppCompatActivity(), SongPlayer {

    private var dialog: AlertDialog? = null
    /**
     * Resolved on first use inside the track observer, so the layout must contain songTtile by
     * then.
     */
    private val songTtile by lazy { findViewById<View>(R.id.songTtile) as TextView }
    private var prefrenceHelper: PrefrenceHelper? = null
    /**
     * The first access in each activity instance calls Player.init with the application, and then
     * the Player object itself is returned.
     */
    val player: Player by lazy {
        Player.init(application)
        Player
    }

     /**
      * Replaced as a whole each time a new track is observed and the saved playlist is not empty.
      */
     var trackItemList = ArrayList<Track>()

    /**
     * The entry after the current track in the saved playlist. If the current track's id is not in
     * that list, the value left by an earlier track stays.
     */
    var nextTrack: Track?= null

    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * Built on first use. In this class only isPlaying reads it, and the true flag lets ExoPlayer
     * handle audio focus itself.
     */
    val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply {
            setAudioAttributes(audioAttributes, true)
            repeatMode = com.google.android.exoplayer2.Player.REPEAT_MODE_ALL
        }
    }

    /**
     * manager is set only by initPlayer, so if initPlayer never ran the unregister call is
     * skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        manager?.unregisterNetworkCallback(networkCallback)
    }

    private var manager: ConnectivityManager? = null
    /**
     * Filled from track.artist and matched against the DataConstant.VAL_* values to choose which
     * analytics event to log.
     */
    private var rcCategogry : String? = null
    private var rcTitle: String? = null

    /**
     * Updates a process-wide flag rather than any state of this activity, so other screens can
     * read the latest connectivity.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                //take action when network connection is gained
                DataConstant.interNetAvailable = true
                // A metered active network is logged as "LTE" and any other as "WIFI". This
                // affects only the log text.
                Log.i("vvv", "connected to " + if (manager?.isActiveNetworkMetered!!) "LTE" else "WIFI")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                //take action when network connection is lost
                DataConstant.interNetAvailable = false
                Log.i("vvv", "losing active connection")
            }
        }

    /**
     * Must be called after setContentView. Each findViewById cast below throws if the view is
     * missing from the layout.
     */
    open fun initPlayer() {
        prefrenceHelper = PrefrenceHelper(this)
        //Initiate ConnectivityManager class for checking internetConnectivity
        manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        //registering the network callback according to platform version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            manager?.registerDefaultNetworkCallback(networkCallback)
        else
            manager?.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                networkCallback
            )

        val playPreviousBtn = findViewById<View>(R.id.playPrevious) as ImageView
        playPreviousBtn.setOnClickListener {
            player.prev()
        }
        val bottomPlayerPlayBtn = findViewById<View>(R.id.playImage) as ImageView
        bottomPlayerPlayBtn.setOnClickListener {
            player.play()
            // Null values become empty strings. An empty category then matches no branch, so
            // nothing is logged, and rcTitle!! cannot fail.
            if (rcCategogry == null) rcCategogry = ""
            if (rcTitle == null) rcTitle = ""

            when (rcCategogry) {
                DataConstant.VAL_PODCAST -> Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                    DataConstant.GA_VALUE_EVENTCATEGORY_PODCASTPLAY,
                    DataConstant.GA_SCREEN_NAME_PODCASTSCREEN,
                    DataConstant.GA_VALUE_EVENT_ACTION_PODCAST,
                    DataConstant.GA_KEY_EVENTNAME_PODCAST_PLAY, rcTitle!!)

                DataConstant.VAL_RADIO -> Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                    DataConstant.GA_VAlUE_EVENTCATEGORY_RADIOPLAY,
                    DataConstant.GA_SCREEN_NAME_RADIO_LISTING,
                    DataConstant.GA_VAlUE_EVENT_ACTION_RADIO,
                    DataConstant.GA_KEY_EVENTNAME_RADIOPLAY, rcTitle!!)

                DataConstant.VAL_JOKESTUDIO ->
                    Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                    DataConstant.GA_VALUE_EVENTCATEGORY_JOKESTUDIOPLAY,
                        DataConstant.GA_SCREEN_NAME_JOKESCREEN,
                    DataConstant.GA_VAlUE_EVENT_ACTION_JOKESTUDIO,
                        DataConstant.GA_KEY_EVENTNAME_JOKE_STUDIO_PLAY, rcTitle!!)
            }
        }
        val bottomPlayerPauseBtn = findViewById<View>(R.id.pauseImage) as ImageView
        bottomPlayerPauseBtn.setOnClickListener {
            player.pause()

            if (rcCategogry == null) rcCategogry = ""
            if (rcTitle == null) rcTitle = ""

            when(rcCategogry){
                DataConstant.VAL_PODCAST -> Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                    DataConstant.GA_VALUE_EVENTCATEGORY_PODCASTPAUSE, DataConstant.GA_SCREEN_NAME_PODCASTSCREEN,
                    DataConstant.GA_VALUE_EVENT_ACTION_PODCAST, DataConstant.GA_KEY_EVENTNAME_PODCAST_PAUSE,rcTitle!!)

                DataConstant.VAL_RADIO -> Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                    DataConstant.GA_VAlUE_EVENTCATEGORY_RADIOPAUSE, DataConstant.GA_SCREEN_NAME_RADIO_LISTING,
                    DataConstant.GA_VAlUE_EVENT_ACTION_RADIO, DataConstant.GA_KEY_EVENTNAME_RADIOPAUSE,rcTitle!!)

                DataConstant.VAL_JOKESTUDIO -> Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this,
                    DataConstant.GA_VALUE_EVENTCATEGORY_JOKESTUDIOPAUSE, DataConstant.GA_SCREEN_NAME_JOKESCREEN,
                    DataConstant.GA_VAlUE_EVENT_ACTION_JOKESTUDIO, DataConstant.GA_KEY_EVENTNAME_JOKE_STUDIO_PAUSE, rcTitle!!)
            }
        }
        val bottomPlayerNextBtn = findViewById<View>(R.id.playerNext) as ImageView
        bottomPlayerNextBtn.setOnClickListener {

            // Next and Previous stay disabled until the next track arrives or the loader is
            // hidden, so repeated taps cannot skip several tracks.
            disbaleButtons()
            // The loader dialog is shown only when the playlist has more than one entry.
            if (player.playList!!.size > 1)
                showProgressLoader()
            player.next()
        }
        // The observer is bound to this activity's lifecycle, so updates stop once the activity is
        // destroyed.
        player.liveDataPlayNow.observe(this, Observer { track ->
            runOnUiThread {

            }
            // A track with no image or no title hides the whole player card and stops playback.
            if (track == null || track.imageUri == null || track.title == null) {
                findViewById<CardView>(R.id.playerView).visibility = View.GONE
                player.stop()
            } else  {
                // A null artist keeps the previous category, so the analytics for this track may
                // use the last track's category.
                if (track.artist != null)
                    rcCategogry = track.artist
                songTtile.text = track.title
                rcTitle = track.title
                findViewById<CardView>(R.id.playerView).visibility = View.VISIBLE
                // Only spaces are escaped, for example "a b.png" becomes "a%20b.png". Other unsafe
                // characters pass through unchanged.
                // Glide fetches the image off the main thread; an image that fails to load leaves
                // the icon empty.
                Glide.with(this).load(track.imageUri!!.replace(" ", "%20")).into(findViewById<ImageView>(R.id.radioIcon))

                // Called after every valid track change so the loader opened by Next is dismissed
                // and the buttons come back.
                hideProgressLoader()
                enableButtons()

                //for getting next track if there is playlist are available and as per the fetech the player
                //will call the next track as per priority...
                if (prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS)!= null){
                    if (prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS)!!.isNotEmpty()) {
                        val listPlayType = object : TypeToken<ArrayList<Track>>() {}.type
                        trackItemList = Gson().fromJson(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS), listPlayType)
                        if (trackItemList.size > 0){
                            for (i in 0 until trackItemList.size){
                                if (trackItemList[i].id == track.id)
                                    nextTrack = if (i >= trackItemList.size-1) trackItemList[0]
                                                else trackItemList[i+1]
                            }
                        Log.d("NextMediaID== ", ""+nextTrack?.title)
                        }
                    }
                }
            }
        })

        // Each state also resets the play, pause and loading views, because the bar's buttons
        // reflect only the latest state.
        player.liveDataPlayerState.observe(this, Observer { state ->

            if (state === com.syreren.planetradiocity.playerui.IPlayer.State.ERROR) {
                // On ERROR playback jumps to the precomputed next track, so a failing stream moves
                // along the saved playlist. The play button is still shown until a new state
                // arrives.
                if (nextTrack != null)
                    player.switch(nextTrack!!)
                findViewById<View>(R.id.playImage).visibility = View.VISIBLE//START Button
                findViewById<View>(R.id.pauseImage).visibility = View.GONE//PAUSE Button
                findViewById<View>(R.id.loading).visibility = View.INVISIBLE //LOADING ProgressBar
                hideProgressLoader()
            } else if (state === com.syreren.planetradiocity.playerui.IPlayer.State.PLAY) {
                findViewById<View>(R.id.playImage).visibility = View.GONE//START Button
                findViewById<View>(R.id.pauseImage).visibility = View.VISIBLE//PAUSE Button
                findViewById<View>(R.id.loading).visibility = View.INVISIBLE //LOADING ProgressBar
                hideProgressLoader()
            } else if (state === com.syreren.planetradiocity.playerui.IPlayer.State.PAUSE) {
                findViewById<View>(R.id.playImage).visibility = View.VISIBLE//START Button
                findViewById<View>(R.id.pauseImage).visibility = View.GONE//PAUSE Button
                findViewById<View>(R.id.loading).visibility = View.INVISIBLE //LOADING ProgressBar
                hideProgressLoader()
            } else if (state === com.syreren.planetradiocity.playerui.IPlayer.State.PREPARING) {
                findViewById<View>(R.id.loading).visibility = View.VISIBLE //LOADING ProgressBar
                findViewById<View>(R.id.playImage).visibility = View.VISIBLE//START Button
                findViewById<View>(R.id.pauseImage).visibility = View.GONE//PAUSE Button
            }
        })
    }


    /**
     * switchtoPos is an index in string form. An empty string sets the list and calls play without
     * choosing a position.
     */
    override fun onClick(tracks: ArrayList<Track>, switchtoPos: String) {
        if (switchtoPos != "") {
            try {
                // The playlist is replaced before parsing. If the position is not a number or the
                // seek fails, the new list stays but no switch happens.
                player.playList = tracks
                player.switch(switchtoPos.toInt())
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            } catch (e : IllegalSeekPositionException){}
        } else {
            player.playList = tracks
            player.play()
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call and keeps only the latest one in dialog. The
     * background is transparent and the dialog is centred, so only the progress layout shows.
     */
    fun showProgressLoader(){
        dialog = AlertDialog.Builder(this).create()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.progress_dialog, null)
        dialog?.setView(dialogLayout)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.getWindow()!!.getAttributes().gravity = Gravity.CENTER
        dialog?.show()
    }

    /**
     * The buttons are re-enabled only when a loader was actually showing. Callers that disabled
     * buttons without a loader rely on enableButtons instead.
     */
    fun hideProgressLoader(){
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
            enableButtons()
        }
    }

    /**
     * True only when ExoPlayer has data ready and is set to play. A buffering or paused player
     * returns false.
     */
    fun isPlaying(): Boolean {
        return exoPlayer.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY && exoPlayer.getPlayWhenReady();
    }

    /**
     * Next gets both clickable and enabled restored, while Previous is only re-enabled, matching
     * what disbaleButtons turns off.
     */
    fun enableButtons(){
        findViewById<ImageView>(R.id.playerNext).setClickable(true)
        findViewById<ImageView>(R.id.playerNext).setEnabled(true)
        findViewById<ImageView>(R.id.playPrevious).setEnabled(true)
    }

    fun disbaleButtons(){
        findViewById<ImageView>(R.id.playerNext).setClickable(false)
        findViewById<ImageView>(R.id.playerNext).setEnabled(false)
        findViewById<ImageView>(R.id.playPrevious).setEnabled(false)
    }

}
