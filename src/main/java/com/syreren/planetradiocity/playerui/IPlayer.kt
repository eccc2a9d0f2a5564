/*
 * Describes a media player that works on a list of Track items and publishes its playback state,
 * current track and playlist as LiveData for observers. Callers start playback by media id, move
 * through the list by index, track, next or prev, and can seek in milliseconds or change speed.
 */
package com.syreren.planetradiocity.playerui

import android.graphics.Bitmap

import androidx.lifecycle.LiveData

import java.util.ArrayList
import java.util.Objects

interface IPlayer {
    enum class State {
        PLAY, PAUSE, STOP, PREPARING, ERROR
    }

    var playList: ArrayList<Track>?
    var speed: Float

    val currentPosition: Long
    val trackDuration: Long

    val liveDataPlayerState: LiveData<State>
    val liveDataPlayNow: LiveData<Track>
    val liveDataPlayList: LiveData<List<Track>>

    fun start(mediaId: String)
    fun play()
    fun pause()
    fun stop()
    fun switch(index: Int)
    fun next()
    fun prev()
    fun seekTo(millis: Long)
    fun refreshPlaylist(track: Track)
    fun switch(track: Track)
    fun togglePlayPause()

    data class Track(
        var id: String,
        var mediaUri: String,
        var title: String? = null,
        var album: String? = null,
        var artist: String? = null,
        var imageUri: String? = null,
        var albumArt: Bitmap? = null
    ) {
        // albumArt is left out of hashCode and equals
        override fun hashCode(): Int {
            // Hashes exactly the six fields that equals compares, so tracks that are equal always
            // share a hash code.
            return Objects.hash(id, mediaUri, title, album, artist, imageUri)
        }

        override fun equals(other: Any?): Boolean {
            // A non-Track or null is never equal, and two copies that differ only in their bitmap
            // still match.
            return if (other is Track) {
                id == other.id && mediaUri == other.mediaUri
                        && title == other.title && artist == other.artist
                        && album == other.album && imageUri == other.imageUri
            } else false
        }
    }
}
