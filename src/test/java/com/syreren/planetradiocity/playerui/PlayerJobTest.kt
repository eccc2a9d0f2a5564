package com.syreren.planetradiocity.playerui

import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class PlayerJobTest {

    @Test
    fun playlistPlaysThroughMusicServiceAndSkipsAndPauses() {
        Host.start()
        // What BaseActivity's network callback records when Android reports the network.
        DataConstant.interNetAvailable = true
        Player.init(Host.app)
        Host.idle(500)
        val base = Host.backend.baseUrl
        Player.playList = arrayListOf(
            IPlayer.Track("1", base + "media/audio/a.mp3", "First", "summary", "Radio", base + "media/img/a.png"),
            IPlayer.Track("2", base + "media/audio/b.mp3", "Second", "summary", "Radio", base + "media/img/b.png")
        )
        Player.switch(0)
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        assertEquals("1", Player.liveDataPlayNow.value?.id)
        Player.next()
        assertTrue(Host.waitFor { Player.liveDataPlayNow.value?.id == "2" })
        Player.pause()
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PAUSE })
    }
}
