/*
 * Extension helpers that turn a PlaybackStateCompat's single state code and its actions bitmask
 * into yes/no answers for the player UI, plus a readable state name for logging. State checks
 * compare the one state value, while action checks test bits of the mask with a bitwise and, so
 * several actions can be enabled at once.
 */
package com.syreren.planetradiocity.playerui.extensions

import android.support.v4.media.session.PlaybackStateCompat

fun PlaybackStateCompat.isPrepared(): Boolean {
    // Buffering counts as prepared, as do playing and paused; none, stopped, error and the seek
    // states give false.
    return (state == PlaybackStateCompat.STATE_BUFFERING) ||
            (state == PlaybackStateCompat.STATE_PLAYING) ||
            (state == PlaybackStateCompat.STATE_PAUSED)
}

fun PlaybackStateCompat.isPlaying(): Boolean {
    return (state == PlaybackStateCompat.STATE_BUFFERING) ||
            (state == PlaybackStateCompat.STATE_PLAYING)
}

fun PlaybackStateCompat.isPlayEnabled(): Boolean {
    // Play is enabled if ACTION_PLAY is set, or if only the combined toggle is set and the state
    // is paused; for example, actions holding just ACTION_PLAY_PAUSE with state playing gives
    // false.
    return (actions and PlaybackStateCompat.ACTION_PLAY != 0L) ||
            ((actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L) && state == PlaybackStateCompat.STATE_PAUSED)
}

fun PlaybackStateCompat.isPauseEnabled(): Boolean {
    // Mirrors isPlayEnabled: the combined toggle counts as pause only while buffering or playing.
    return (actions and PlaybackStateCompat.ACTION_PAUSE != 0L) ||
            ((actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L) &&
                    (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING))
}

fun PlaybackStateCompat.isSkipToNextEnabled(): Boolean {
    return (actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L)
}

fun PlaybackStateCompat.isSkipToPreviousEnabled(): Boolean {
    return (actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L)
}

// Readable name of the playback state, for logging
val PlaybackStateCompat.stateName: String
    get() {
        return when (state) {
            PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
            PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
            PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
            PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
            PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
            PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
            PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
            PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
            else -> "UNKNOWN_STATE"
        }
    }
