/*
 * Checks player rules that need no playback: how IPlayer.Track equality treats album art, and how
 * the isPlayEnabled, isPauseEnabled and isPrepared extensions read a PlaybackStateCompat built
 * from a state and an action mask.
 */
package com.syreren.planetradiocity.playerui

import android.graphics.Bitmap
import android.support.v4.media.session.PlaybackStateCompat
import com.syreren.planetradiocity.playerui.extensions.isPauseEnabled
import com.syreren.planetradiocity.playerui.extensions.isPlayEnabled
import com.syreren.planetradiocity.playerui.extensions.isPrepared
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {

    /**
     * Position 0 and speed 1f are fixed, so only the state and the allowed actions differ between
     * cases.
     */
    private fun state(state: Int, actions: Long) =
        PlaybackStateCompat.Builder().setState(state, 0L, 1f).setActions(actions).build()

    @Test
    fun trackEqualityIgnoresAlbumArtButNotOtherFields() {
        val track = IPlayer.Track("1", "http://h/a.wav", "Title", "Album", "radio", "http://h/i.png")
        // Adds a 2×2 bitmap as album art; equals and hashCode must still match the plain track,
        // while a different mediaUri must break equality.
        val withArt = track.copy(albumArt = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        assertEquals(track, withArt)
        assertEquals(track.hashCode(), withArt.hashCode())
        assertNotEquals(track, track.copy(mediaUri = "http://h/b.wav"))
    }

    @Test
    fun playPauseToggleEnablesPlayOnlyWhilePausedAndPauseOnlyWhilePlaying() {
        // With only the play/pause toggle allowed, the answer follows the state: PAUSED enables
        // play and PLAYING does not; BUFFERING enables pause and STOPPED does not.
        val toggle = PlaybackStateCompat.ACTION_PLAY_PAUSE
        assertTrue(state(PlaybackStateCompat.STATE_PAUSED, toggle).isPlayEnabled())
        assertFalse(state(PlaybackStateCompat.STATE_PLAYING, toggle).isPlayEnabled())
        assertTrue(state(PlaybackStateCompat.STATE_BUFFERING, toggle).isPauseEnabled())
        assertFalse(state(PlaybackStateCompat.STATE_STOPPED, toggle).isPauseEnabled())
        // ACTION_PLAY on its own enables play even when STOPPED, and a STOPPED state with no
        // actions (0L) counts as not prepared.
        assertTrue(state(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.ACTION_PLAY).isPlayEnabled())
        assertFalse(state(PlaybackStateCompat.STATE_STOPPED, 0L).isPrepared())
    }
}
