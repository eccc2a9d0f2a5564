/*
 * Shows the saved play queue in a list, with controls and a seek bar for the track the player is
 * on. onCreate builds the list from the queue JSON kept in preferences on a background task,
 * starts a one-second timer that copies the player's position and duration into the seek bar and
 * time labels, and, when online, observes the player's current-track and state live data. The
 * current-track observer records the playing id and works out the track to try next, which the
 * state observer switches to on ERROR. deleteSelectedSong edits trackList, which the adapter also
 * holds, then writes it back to preferences and to the player. showPlayerProgressLoader and
 * hidePlayerProgressLoader share the dialog field.
 */
package com.syreren.planetradiocity.ui.home

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.PlayerQueueAdapter
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.Utils

import kotlinx.android.synthetic.main.activity_player_screen.*

class ActivityPlayerQueue : BaseActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // Vertical, non-reversed layout manager for rvPlayingQueue, set in initRecyclerview.
    var mLayoutMan: LinearLayoutManager? = null
    private var homeResp: Map<String, String>? = null
    var prefrenceHelper: PrefrenceHelper? = null
    // Assigned in onCreate and cancelled in onDestroy, so onDestroy expects onCreate to have run.
    private lateinit var counter: CountDownTimer
    // The loaded queue. This same list object is handed to PlayerQueueAdapter and to
    // player.playList, so a removal here shows in the list after notifyDataSetChanged.
    var trackList: ArrayList<IPlayer.Track> = ArrayList()
    // Id of the last track posted with a non-null imageUri. It stays empty until then.
    // deleteSelectedSong compares against it to decide whether playback must move.
    var currentSongId: String = ""
    private val mHandler = Handler()
    // Assigned only in startNewSong.
    lateinit var songPlayer: SongPlayer
    // Dialog from the latest showPlayerProgressLoader call. Each call replaces it, and
    // hidePlayerProgressLoader dismisses only the one held here.
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_screen)
        // Must come before initRecyclerview, because getSavedSongs reads the queue through this
        // helper.
        prefrenceHelper = PrefrenceHelper(this)
        initRecyclerview()
        ivPauseIconPlayer.setOnClickListener(this)
        ivPlayIconPlayer.setOnClickListener(this)
        ivPlayNextIconPlayer.setOnClickListener(this)
        ivPlayPreviousIconPlayer.setOnClickListener(this)
        ivDown.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        tvSongTitlePlayer?.isSelected = true

        // With a Long.MAX_VALUE length the timer never finishes in practice. It ticks every 1000
        // ms until onDestroy cancels it, and ticks are skipped while offline.
        counter = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if(DataConstant.isInterNetAvailable()) {
                    seekBarPlayer!!.visibility = View.VISIBLE
                    // Max and progress are both in milliseconds, cut to Int. Seek bar progress
                    // therefore means a position in ms.
                    seekBarPlayer.max = player.trackDuration.toInt()
                    seekBarPlayer.setProgress(player.currentPosition.toInt())
                    // A duration of 0 or less hides both time labels, while the seek bar stays
                    // visible.
                    if (player.trackDuration > 0) {
                        tvStartSongTime.visibility = View.VISIBLE
                        tvEndSongTime.visibility = View.VISIBLE
                        tvStartSongTime.setText(
                            Utils.milliSecondsToTimer(
                                player.currentPosition /*current song*/
                            )
                        )
                        tvEndSongTime.setText(Utils.milliSecondsToTimer(player.trackDuration /*max time*/ ))
                    } else {
                        tvStartSongTime.visibility = View.INVISIBLE
                        tvEndSongTime.visibility = View.INVISIBLE
                    }
                }
            }

            override fun onFinish() {}
        }
        counter.start()
        seekBarPlayer?.setOnSeekBarChangeListener(this)

        // Observers are registered only if the device is online here. A screen opened offline gets
        // no track or state updates for its lifetime.
        if(DataConstant.isInterNetAvailable()) {
            initPlayer()
            Utils.firebaselogScreenView(this,
                DataConstant.GA_SCREEN_NAME_PLAYERSCREEN
            )
        }else{
            Toast.makeText(this, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
        }
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Seeking happens only when the finger is lifted, not while dragging, because
        // onProgressChanged does nothing. The progress value is already in ms and is passed
        // straight to seekTo.
        player.seekTo(seekBarPlayer.progress.toLong())
    }

    override fun onDestroy() {
        // Cancelling first stops later ticks from reaching the seek bar and labels of a destroyed
        // activity.
        counter!!.cancel()
        super.onDestroy()
    }

    private fun initRecyclerview() {

        mLayoutMan = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPlayingQueue?.setLayoutManager(mLayoutMan)
        rvPlayingQueue.setNestedScrollingEnabled(false)
        getSavedSongs(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Must follow super.onBackPressed so the slide-up exit replaces the default transition of
        // the finishing activity.
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_up)
    }

    override fun initPlayer() {

        // Tied to this activity's lifecycle. A track whose imageUri is null is ignored completely,
        // so neither the title nor currentSongId changes.
        player.liveDataPlayNow.observe(this, androidx.lifecycle.Observer<IPlayer.Track> {
            if (it?.imageUri != null){
                if (it != null) {
                    currentSongId = it.id
                    Log.d("currentSongId :::::", currentSongId)
                }
                tvSongTitlePlayer.text = it.title
                // Only spaces are percent-encoded before the image is loaded. Other characters are
                // passed through unchanged. Glide fetches it off the main thread; an image that
                // fails to load leaves the view empty.
                Glide.with(this).load(it.imageUri!!.replace(" ", "%20")).into(ivPlayerSong)
                // The queue JSON is read again on each track change, so edits saved by
                // deleteSelectedSong are taken into account. For 3 tracks with the current one at
                // index 2, nextTrack becomes index 0; at index 0 it becomes index 1. If the id is
                // absent, nextTrack keeps its old value. If the id appears twice, the last match
                // wins.
                if(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS) != null) {
                    if((prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))!!.length > 0) {
                        val listType = object : TypeToken<ArrayList<IPlayer.Track>>() {
                        }.type
                        trackItemList =  Gson().fromJson<ArrayList<IPlayer.Track>>(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS), listType)

                        if(trackItemList != null && (trackItemList?.size)!! > 0)
                        {
                            // the track after the current one, wrapping around to the first
                            for (i in 0..(trackItemList?.size)!!.minus(1) step 1 ) {
                                if(trackItemList!![i].id == it.id){
                                    Log.d("NextMediaID POsition== ", i.toString() + "")
                                    nextTrack = if (i >= trackItemList?.size!! - 1) trackItemList?.get(0) else trackItemList?.get(i + 1)
                                }
                            }
                            Log.d("NextMediaID== ", ""+nextTrack?.title)
                        }
                    }
                }
            }
        })

        // On ERROR the player moves to the nextTrack worked out above, if there is one. PLAY,
        // PAUSE and ERROR close the loader, and PREPARING does not open it.
        player.liveDataPlayerState.observe(this, androidx.lifecycle.Observer<IPlayer.State> {
            if (it == IPlayer.State.ERROR) {
                hidePlayerProgressLoader()
                if (nextTrack!= null) player.switch(nextTrack!!)
                ivPlayIconPlayer!!.visibility = View.VISIBLE
                ivPauseIconPlayer!!.visibility = View.GONE
            } else if (it == IPlayer.State.PLAY) {
                ivPlayIconPlayer!!.visibility = View.GONE
                ivPauseIconPlayer!!.visibility = View.VISIBLE
                hidePlayerProgressLoader()
            } else if (it == IPlayer.State.PAUSE) {
                hidePlayerProgressLoader()
                ivPlayIconPlayer!!.visibility = View.VISIBLE
                ivPauseIconPlayer!!.visibility = View.GONE
            } else if (it == IPlayer.State.PREPARING) {
                ivPlay_radiodetails!!.visibility = View.VISIBLE
                ivPauseIconPlayer!!.visibility = View.GONE
            }
        })
    }

    override fun onClick(view: View?) {

        // Each control checks connectivity first. When offline it only shows the no-internet
        // toast.
        when (view?.id) {
            R.id.ivPauseIconPlayer -> {
                if(DataConstant.isInterNetAvailable()) {
                    player.pause();
                }else{
                    Toast.makeText(this, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivPlayIconPlayer -> {
                if(DataConstant.isInterNetAvailable()) {
                    player.play()
                }else{
                    Toast.makeText(this, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivPlayNextIconPlayer -> {
                if(DataConstant.isInterNetAvailable()) {
                player.next()
                }else{
                    Toast.makeText(this, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivPlayPreviousIconPlayer -> {
                if(DataConstant.isInterNetAvailable()) {
                player.prev()
                }else{
                    Toast.makeText(this, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    // onPreExecute shows the loader and onPostExecute hides it, both on the UI thread. Only the
    // JSON parsing runs on the background thread.
    private fun getSavedSongs(context: Activity) {
        var data: ArrayList<IPlayer.Track>? = null
        object : AsyncTask<Void, Void, ArrayList<IPlayer.Track>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showPlayerProgressLoader()
            }

            override fun doInBackground(vararg voids: Void?): ArrayList<IPlayer.Track>? {

                // A null or empty stored string skips parsing, so null is returned and trackList
                // keeps its earlier contents, which are empty on first load.
                if(!TextUtils.isEmpty(prefrenceHelper?.getPreferencesString(DataConstant.KEY_PLAYLISTS))) {
                    val listType = object : TypeToken<ArrayList<IPlayer.Track>>() {
                    }.type
                    data = Gson().fromJson<ArrayList<IPlayer.Track>>(
                        prefrenceHelper?.getPreferencesString(
                            DataConstant.KEY_PLAYLISTS),listType)
                }
                return data
            }

            override fun onPostExecute(queueData: ArrayList<IPlayer.Track>?) {
                super.onPostExecute(queueData)
                if (queueData != null) {
                    trackList = queueData
                }
                hidePlayerProgressLoader()
                Log.e("", "" + queueData)
                // trackList is non-null, so an adapter is always attached, even to an empty list.
                if (trackList != null) {
                    rvPlayingQueue.adapter = PlayerQueueAdapter(
                        this@ActivityPlayerQueue,
                        trackList
                    )
                }
            }

        }.execute()
    }

    // Popup anchored to the given row's menu icon. pos indexes trackList. Play hands that index to
    // startNewSong, and Delete removes the track at that index.
    fun deleteSelectedSong(pos: Int, item: IPlayer.Track, ivMenu: ImageView) {
        val popup: PopupMenu
        popup = PopupMenu(this, ivMenu)
        popup.inflate(R.menu.menu_player)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                when (menuItem.getItemId()) {
                    R.id.menu_player_play -> {
                        popup.dismiss()
                        startNewSong(pos)
                        return true
                    }
                    R.id.menu_player_delete -> {
                        popup.dismiss()
                        if(DataConstant.isInterNetAvailable()) {
                            if (trackList != null && trackList.size > 0) {
                                val deletedSongId = trackList[pos].id
                                Log.d("deletedSongId :::::", deletedSongId)
                                val trackItem = trackList[pos]
                                trackList.remove(trackItem)
                                rvPlayingQueue?.adapter?.notifyDataSetChanged()
                                // Saving the shortened list keeps the stored queue, and so
                                // initPlayer's next-track lookup, in step with what is shown.
                                prefrenceHelper?.savePreferencesString(
                                    DataConstant.KEY_PLAYLISTS,
                                    Gson().toJson(trackList).toString().trim()
                                )

                                player.playList = trackList
                                // Playback moves only when the deleted track is the current one.
                                // With 4 tracks, deleting the current one at pos 1 leaves 3, and 3
                                // > 1, so the player switches to index 1, the track that followed.
                                // Deleting it at pos 3 leaves 3, which is not > 3, so the player
                                // wraps to index 0. An empty queue stops the player and closes the
                                // screen.
                                if (currentSongId == deletedSongId) {
                                    if (player?.playList == null || player?.playList!!.isEmpty() || player?.playList!!.size <= 0) {
                                        player?.playList!!.clear()
                                        player?.stop()
                                        finish()
                                    } else {
                                        if ((player?.playList!!.size) > pos) {
                                            player.switch(pos)
                                        }else{
                                            player.switch(0)
                                        }
                                    }
                                }
                            }
                        }else{
                            Toast.makeText(this@ActivityPlayerQueue, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }
                    else -> return false
                }
            }
        })
        popup.show()
    }

    // The queue and the position, as a string, go to the SongPlayer onClick handler. The loader
    // opened afterwards stays until the state observer sees PLAY, PAUSE or ERROR.
    fun startNewSong(pos: Int) {

        if(DataConstant.isInterNetAvailable()) {
            // This activity is a SongPlayer through BaseActivity.
            songPlayer = this@ActivityPlayerQueue
            songPlayer.onClick(trackList, "" + pos)
            runOnUiThread(object : Runnable {
                override fun run() {
                    showPlayerProgressLoader()
                }
            })
        }else{
            Toast.makeText(this, resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
        }
    }
    // Builds a new dialog on every call. It cannot be dismissed by back press or outside touch, so
    // only hidePlayerProgressLoader closes it. It shows the progress layout centred on a
    // transparent, title-less window.
    fun showPlayerProgressLoader(){
        val alertDialog = AlertDialog.Builder(this)
        dialog = alertDialog.create()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.progress_dialog, null)
        dialog?.setView(dialogLayout)
        // Window features must be requested before the dialog is shown, so this comes before
        // show().
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.attributes.gravity = Gravity.CENTER
        dialog?.show()
    }
    // Does nothing if no dialog was ever created or the current one is already hidden.
    fun hidePlayerProgressLoader() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }
}
