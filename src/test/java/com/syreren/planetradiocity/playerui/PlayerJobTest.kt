/*
 * Drives the Player object through playback on Robolectric. Setup starts Host, records that the
 * network is available and initialises Player. Each test then assigns playList, calls switch, next
 * or pause, and polls Player's LiveData until the expected state or track id appears. Host.waitFor
 * returns whether its condition came true, so every wait sits inside assertTrue. Player holds its
 * list and state across calls, so each test sets its own playList before switching.
 */
package com.syreren.planetradiocity.playerui

import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class PlayerJobTest {

    @Before
    fun startPlayer() {
        Host.start()
        // What BaseActivity's network callback records when Android reports the network.
        DataConstant.interNetAvailable = true
        Player.init(Host.app)
        // Idles Host for 500 so the initialisation can settle before any test sends its first
        // command.
        Host.idle(500)
    }

    @Test
    fun playlistPlaysThroughMusicServiceAndSkipsAndPauses() {
        val base = Host.backend.baseUrl
        // Both tracks point at media paths under Host.backend's base URL, so audio and artwork
        // come from the same server the app uses.
        Player.playList = arrayListOf(
            IPlayer.Track("1", base + "media/audio/a.mp3", "First", "summary", "Radio", base + "media/img/a.png"),
            IPlayer.Track("2", base + "media/audio/b.mp3", "Second", "summary", "Radio", base + "media/img/b.png")
        )
        // switch(0) starts index 0, so the now-playing id should be "1"; next() should then move
        // to index 1, whose id is "2".
        Player.switch(0)
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        assertEquals("1", Player.liveDataPlayNow.value?.id)
        Player.next()
        assertTrue(Host.waitFor { Player.liveDataPlayNow.value?.id == "2" })
        Player.pause()
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PAUSE })
    }

    @Test
    fun aListWithAnImagelessTrackPlaysAndANewListStartsItsOwnFirstTrack() {
        val base = Host.backend.baseUrl
        // Builds the audio path from the id, e.g. track("4", …) gives base + "media/audio/4.mp3";
        // image may be null.
        fun track(id: String, image: String?) = IPlayer.Track(id, base + "media/audio/$id.mp3", "Track $id", "summary", "Radio", image)
        // The second track has no image.
        Player.playList = arrayListOf(track("1", base + "media/img/1.png"), track("2", null))
        Player.switch(0)
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        // A new list without the playing track: its first track plays, and next moves on within it.
        Player.playList = arrayListOf(track("3", base + "media/img/3.png"), track("4", base + "media/img/4.png"))
        // Gives the player 1000 of idle time to react to the replaced list before polling for
        // track 3.
        Host.idle(1000)
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY && Player.liveDataPlayNow.value?.id == "3" })
        Player.next()
        assertTrue(Host.waitFor { Player.liveDataPlayNow.value?.id == "4" })
    }
}
