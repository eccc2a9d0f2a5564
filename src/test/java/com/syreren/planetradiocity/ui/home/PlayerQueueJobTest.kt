/*
 * Robolectric tests of the player queue screen, opened by tapping the dashboard's mini player
 * after stations have been played from the Radio tab. Player's LiveData holds the shared playback
 * state: playing() waits until the state is PLAY and the now-playing title matches. The tests then
 * compare that state with the queue screen's title and list. They cover moving times and the
 * transport controls, choosing and removing queue items, a track that fails to play, and a track
 * whose image is missing. The saved queue in preferences under KEY_PLAYLISTS is part of the state:
 * one test reads it and another writes it before anything plays.
 */
package com.syreren.planetradiocity.ui.home

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.radio.RadioFlow
import com.syreren.planetradiocity.ui.radio.RadioFlow.texts
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stub.host.Host

/** A tall screen, so the whole queue list is laid out below the player controls. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class PlayerQueueJobTest {

    /**
     * Both conditions must hold in the same check, which avoids passing on a stale title from the
     * previous track.
     */
    private fun playing(title: String) =
        Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY && Player.liveDataPlayNow.value?.title == title }

    /** Plays the first two stations from the Radio tab, then taps the mini player. */
    private fun queueAfterTwoStations(): ActivityPlayerQueue {
        val dash = RadioFlow.dashboard(user = false)
        val rv = RadioFlow.radioTab(dash)
        // Plays list positions 0 and 2; the second one becomes current, so the wait below is for
        // Laugh Line.
        RadioFlow.play(dash, rv, 0)
        RadioFlow.play(dash, rv, 2)
        assertTrue(playing("Laugh Line"))
        // Tapping the mini player opens the queue screen.
        dash.findViewById<View>(R.id.playerView).performClick()
        return AppFlow.follow(ActivityPlayerQueue::class.java)
    }

    private fun title(queue: ActivityPlayerQueue) = queue.findViewById<TextView>(R.id.tvSongTitlePlayer).text.toString()

    @Test
    fun theQueueShowsTheCurrentTrackWithMovingTimesAndSwitchesOnChoice() {
        val queue = queueAfterTwoStations()
        val list = queue.findViewById<RecyclerView>(R.id.rvPlayingQueue)
        // One queue entry for each station played.
        assertTrue(Host.waitFor { list.adapter?.itemCount == 2 })
        Host.idle()
        // Queue rows follow the play order; the first text of each row is its title.
        assertEquals(listOf("City Beats", "Laugh Line"), (0..1).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView)[0] })
        assertEquals("Laugh Line", title(queue))
        // The screen's currentSongId tracks Player's now-playing id.
        assertEquals(Player.liveDataPlayNow.value!!.id, queue.currentSongId)
        assertEquals(View.VISIBLE, queue.findViewById<View>(R.id.ivPauseIconPlayer).visibility)
        val start = queue.findViewById<TextView>(R.id.tvStartSongTime)
        val seek = queue.findViewById<SeekBar>(R.id.seekBarPlayer)
        // The start time shows and the seek bar gets its max once the player reports a position.
        assertTrue(Host.waitFor { start.visibility == View.VISIBLE && seek.max > 0 })
        // The snapshot is taken before idling 3000 so the check below can prove that both values
        // moved on.
        val (at, progress) = start.text.toString() to seek.progress
        Host.idle(3000)
        assertNotEquals(at, start.text.toString())
        assertTrue(seek.progress > progress)
        // Controls: pause, play, next (wraps to the first station), then choosing a queue item.
        queue.findViewById<View>(R.id.ivPauseIconPlayer).performClick()
        assertTrue(Host.waitFor { queue.findViewById<View>(R.id.ivPlayIconPlayer).visibility == View.VISIBLE })
        queue.findViewById<View>(R.id.ivPlayIconPlayer).performClick()
        assertTrue(playing("Laugh Line"))
        // Laugh Line is the last of two items, so Next wraps around to City Beats.
        queue.findViewById<View>(R.id.ivPlayNextIconPlayer).performClick()
        assertTrue(Host.waitFor { title(queue) == "City Beats" })
        queue.findViewById<View>(R.id.ivPlayPreviousIconPlayer).performClick()
        assertTrue(Host.waitFor { title(queue) == "Laugh Line" })
        // Choosing row 0 switches playback to City Beats.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(playing("City Beats"))
        assertTrue(Host.waitFor { title(queue) == "City Beats" })
        // The loader shown while switching goes once the chosen track plays.
        assertTrue(Host.waitFor { ShadowDialog.getLatestDialog()?.isShowing == false })
    }

    @Test
    fun removingThePlayingTrackFromTheQueueMovesPlaybackOn() {
        val queue = queueAfterTwoStations()
        val list = queue.findViewById<RecyclerView>(R.id.rvPlayingQueue)
        assertTrue(Host.waitFor { list.adapter?.itemCount == 2 })
        Host.idle()
        // Opens the menu on row 1, the track that is playing.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivMenuPlayer).performClick()
        RadioFlow.popupItem("Remove from queue")
        assertEquals(1, list.adapter!!.itemCount)
        // The saved queue is checked as JSON text: City Beats is kept and Laugh Line is dropped.
        assertTrue(PrefrenceHelper(Host.app).getPreferencesString(DataConstant.KEY_PLAYLISTS)!!.let { "City Beats" in it && "Laugh Line" !in it })
        // With the playing item removed, playback moves to the one that is left.
        assertTrue(playing("City Beats"))
    }

    @Test
    fun aTrackThatFailsToPlayGivesWayToTheNextSavedOne() {
        // A queue saved earlier whose first stream is gone from the backend.
        val base = Host.backend.baseUrl
        // A track whose stream path is under media/gone/, saved below as a queue of one.
        val gone = IPlayer.Track("9001", base + "media/gone/9001.mp3", "Gone Station", "Off air", "Radio", base + "media/img/9001.png")
        val dash = RadioFlow.dashboard(user = false)
        // Written after the dashboard is built and before anything plays, so the queue later holds
        // the gone track and then City Beats.
        PrefrenceHelper(Host.app).savePreferencesString(DataConstant.KEY_PLAYLISTS, Gson().toJson(listOf(gone)))
        val rv = RadioFlow.radioTab(dash)
        RadioFlow.play(dash, rv, 0)
        assertTrue(playing("City Beats"))
        dash.findViewById<View>(R.id.playerView).performClick()
        val queue = AppFlow.follow(ActivityPlayerQueue::class.java)
        val list = queue.findViewById<RecyclerView>(R.id.rvPlayingQueue)
        // Two rows: the saved track first, then the station just played.
        assertTrue(Host.waitFor { list.adapter?.itemCount == 2 })
        Host.idle()
        // Choosing row 0 starts the gone track, whose title shows before its failure moves
        // playback on.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(Host.waitFor { title(queue) == "Gone Station" })
        // The player reports the error; the screens switch to the track after it in the saved queue.
        assertTrue(playing("City Beats"))
        assertTrue(Host.waitFor { title(queue) == "City Beats" })
    }

    @Test
    fun aTrackWhoseImageIsMissingStillShowsInTheMiniPlayerAndTheQueue() {
        val dash = RadioFlow.dashboard(user = false)
        // The backend answers 404 for this track's image.
        val base = Host.backend.baseUrl
        // Only the image URL is under media/gone/; the stream itself plays.
        val track = IPlayer.Track("9002", base + "media/audio/9002.mp3", "No Art Station", "Always on", "Radio", base + "media/gone/9002.png")
        // Passes the track list and the index as a string straight to the dashboard, without going
        // through the Radio tab.
        dash.onClick(arrayListOf(track), "0")
        assertTrue(playing("No Art Station"))
        // The mini player title updates even though the artwork request fails.
        assertTrue(Host.waitFor { RadioFlow.title(dash) == "No Art Station" })
        dash.findViewById<View>(R.id.playerView).performClick()
        val queue = AppFlow.follow(ActivityPlayerQueue::class.java)
        assertTrue(Host.waitFor { title(queue) == "No Art Station" })
    }
}
