/*
 * Turns a Radio passed in the launching intent into a player track, appends it to the playlist
 * saved as JSON in preferences, hands that list to the player and returns the new track's index to
 * the caller. Control runs onCreate → startRadio → addtoSavedSongs → finishcurrentActivity.
 * startRadio builds the track on an IO coroutine, including downloading its artwork.
 * addtoSavedSongs reads the saved list on an AsyncTask background thread, then changes the shared
 * trackList and switchTo in onPostExecute. switchTo must be set there before finishcurrentActivity
 * puts it into the result.
 */
package com.syreren.planetradiocity.ui.radio

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.IPlayer.Track
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.utilities.DataConstant.Companion.GA_KEY_EVENTNAME_RADIOPLAY
import com.syreren.planetradiocity.utilities.DataConstant.Companion.GA_SCREEN_NAME_RADIO_LISTING
import com.syreren.planetradiocity.utilities.DataConstant.Companion.GA_VAlUE_EVENTCATEGORY_RADIOPLAY
import com.syreren.planetradiocity.utilities.DataConstant.Companion.GA_VAlUE_EVENT_ACTION_RADIO
import com.syreren.planetradiocity.utilities.DataConstant.Companion.KEY_PLAYLISTS
import com.syreren.planetradiocity.utilities.DataConstant.Companion.VAL_RADIO
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

import java.io.IOException
import java.lang.reflect.Type
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RadioBlankActivity : BaseActivity() {
    private lateinit var radio: Radio
    /**
     * Index of the newly added track within trackList, returned under "pos". It stays 0 when the
     * saved list was empty, which is then the only track's index.
     */
    var switchTo = 0
    /**
     * Working copy of the saved playlist. It is replaced by the list read from preferences before
     * the new track is appended.
     */
    var trackList = ArrayList<Track?>()
    lateinit var songPlayer: SongPlayer
    var prefrenceHelper: PrefrenceHelper? = null
    private var dialog: AlertDialog? = null
    var strcomingFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view reuses the loader layout, but its llDialog is hidden, so only the
        // AlertDialog from showRadioProgressLoader shows a spinner.
        setContentView(R.layout.progress_dialog)
        val llDialog: LinearLayout = findViewById(R.id.llDialog)
        llDialog.visibility = View.GONE
        runOnUiThread {
            showRadioProgressLoader()
        }
        songPlayer = this
        prefrenceHelper = PrefrenceHelper(this)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // A permit-all thread policy stops StrictMode from flagging disk or network calls made
            // on the main thread.
            val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        if (intent != null && intent?.extras != null) {
            // The Radio must arrive as a Serializable extra under "rdValue"; startRadio below
            // reads it.
            radio = intent.getSerializableExtra("rdValue") as Radio
            strcomingFrom = intent?.extras?.getString("comingFrom")
        }
        startRadio(radio)
    }

    override fun initPlayer() {
        // On ERROR the player skips to the next track and plays it. On PLAY the activity is closed
        // through onBackPressed. Other states are ignored.
        player.liveDataPlayerState.observe(this, Observer {
            when(it) {
                IPlayer.State.ERROR -> {
                    player.next()
                    player.play()
                }
                IPlayer.State.PLAY ->
                    onBackPressed()
                IPlayer.State.PAUSE -> {
                }
                IPlayer.State.PREPARING -> {
                }
                else -> {
                }
            }
        })
    }

    fun startRadio(radio: Radio) {
        try {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // The id is item_id followed by the current millis, e.g. item 42 at 1000 ms
                    // gives "421000". Each start of the same station therefore gets a distinct id.
                    var track: Track = Track(
                        radio.item_id.toString() + System.currentTimeMillis(),
                        radio.media_url,
                        radio.title,
                        radio.summary,
                        VAL_RADIO,
                        radio.img_url,
                        try { BitmapFactory.decodeStream(URL(radio.img_url!!.replace(Regex(" "),"%20")).openStream()) } catch (e: IOException) { null })
                    // Runs only after the artwork download has finished or failed.
                    addtoSavedSongs(track)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    fun addtoSavedSongs(track: Track?) {
        object : AsyncTask<Void?, Void?, ArrayList<Track?>>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void?): ArrayList<Track?> {
                var queueData: ArrayList<Track?> = ArrayList<Track?>()
                // A missing or empty preference leaves queueData as an empty list.
                if (!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(KEY_PLAYLISTS))) {
                    val type: Type = object : TypeToken<ArrayList<Track?>?>() {}.type
                    // Gson needs the TypeToken's generic type to deserialize the elements as Track
                    // rather than generic maps.
                    queueData = Gson().fromJson<Any>(prefrenceHelper?.getPreferencesString(KEY_PLAYLISTS),
                        type) as ArrayList<Track?>
                }
                return queueData
            }

            override fun onPostExecute(queueData: ArrayList<Track?>?) {
                super.onPostExecute(queueData)
                Log.e("", "" + queueData)
                if (queueData != null) {
                    trackList = queueData
                }
                // Worked case: 50 saved tracks → the first is removed (49) → the new one is
                // appended (50) → switchTo = 49. For an empty list the track is just appended and
                // switchTo keeps its value.
                if (trackList.size > 0) {
                    // Drop the oldest track once the saved list is full
                    if (trackList.size >= 50) {
                        trackList.remove(trackList[0])
                        trackList = trackList
                    }
                    trackList.add(track)
                    player.playList = trackList as ArrayList<Track>
                    switchTo = trackList.size - 1
                } else {
                    trackList.add(track)
                    player.playList = trackList as ArrayList<Track>
                }
                // The list is saved and the analytics event is logged only for a non-null track. A
                // null track is still appended to the player's list above.
                if (track != null) {
                    prefrenceHelper?.let {
                        it.savePreferencesString(KEY_PLAYLISTS,
                            Gson().toJson(trackList).toString().trim())
                    }
                    Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(this@RadioBlankActivity,
                        GA_VAlUE_EVENTCATEGORY_RADIOPLAY,
                        GA_SCREEN_NAME_RADIO_LISTING,
                        GA_VAlUE_EVENT_ACTION_RADIO,
                        GA_KEY_EVENTNAME_RADIOPLAY,
                        track?.title!!)
                }
                // Runs whether or not the save happened, so the activity closes once the list has
                // been handed to the player.
                finishcurrentActivity()
            }
        }.execute()
    }

    /**
     * Returns result code 1001 with switchTo under "pos", then finishes with a fade transition.
     */
    fun finishcurrentActivity() {
        val intent = Intent()
        intent.putExtra("pos", switchTo)
        setResult(1001, intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun showRadioProgressLoader() {
        // The loader cannot be dismissed by back or outside touches. It stays until the activity
        // finishes.
        dialog = AlertDialog.Builder(this).create()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val inflater: LayoutInflater = this@RadioBlankActivity.layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.progress_dialog, null)
        dialog?.setView(dialogLayout)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated spinner layout visible, centred
        // on screen.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.attributes.gravity = Gravity.CENTER
        dialog?.show()
    }

}
