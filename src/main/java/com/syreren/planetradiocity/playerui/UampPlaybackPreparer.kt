package com.syreren.planetradiocity.playerui

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.upstream.DataSource
import com.syreren.planetradiocity.playerui.extensions.toMediaSource

private const val TAG = "MediaSessionHelper"

/**
 * Prepares the [ExoPlayer] for playback of the tracks in [Player.playList]
 * when a media id is requested through the media session.
 */

class UampPlaybackPreparer(
    private val exoPlayer: ExoPlayer,
    private val dataSourceFactory: DataSource.Factory
) : MediaSessionConnector.PlaybackPreparer {

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        try {

            // A null playlist becomes an empty list, so every lookup fails and only a warning is
            // logged.
            val metadataList = Player.playList?.map {
                it.toMediaMetadata()
            }.orEmpty()

            // With duplicate media ids, the first match wins, and indexOf below resolves to that
            // same first position.
            val itemToPlay: MediaMetadataCompat? = metadataList.firstOrNull {
                it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == mediaId
            }

            if (itemToPlay == null) {
                Log.w(TAG, "Content not found: MediaID=$mediaId")
                // TODO: Notify caller of the error.
            } else {
                // The whole list is prepared, not just the chosen item, and seekTo below addresses
                // it by its index in metadataList, so the source order must match this list.
                val mediaSources = metadataList.toMediaSource(dataSourceFactory)
                val itemToPlayIndex = metadataList.indexOf(itemToPlay)
                // ExoPlayer 2.19's connector leaves the stop and playWhenReady to the preparer.
                // The new sources go in on a later turn of the player's looper, so the session
                // first publishes the stop (STATE_NONE), as the older connector's stop did.
                exoPlayer.stop()
                exoPlayer.playWhenReady = playWhenReady

                // A true "needSeekTo" extra resumes at Player.currentPosition; missing extras or a
                // false value start the chosen item at 0.
                val needSeekTo = extras?.getBoolean("needSeekTo") ?: false
                var playerPosition: Long = 0
                if (needSeekTo) playerPosition = Player.currentPosition

                Handler(exoPlayer.applicationLooper).post {
                    exoPlayer.prepare(mediaSources)
                    exoPlayer.seekTo(itemToPlayIndex, playerPosition)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Prepare failed: MediaID=$mediaId", e)
        }
    }

    private fun setSpeed(speed: Float) {
        exoPlayer.setPlaybackParameters(PlaybackParameters(speed))
    }


    companion object {
        const val COMMAND_SPEED = "speed"
    }

    /**
     * Returns a list of custom commands to enable in the player.
     * These commands will be passed to the [onCommand] method.
     */
    fun getCommands(): Array<String> {
        return arrayOf(COMMAND_SPEED)
    }

    /**
     * Handles custom commands; [COMMAND_SPEED] sets the playback speed
     * from the "speed" extra, defaulting to normal speed.
     */
    override fun onCommand(
        player: com.google.android.exoplayer2.Player,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ): Boolean {
        // Commands other than COMMAND_SPEED are ignored, and cb is never called.
        when (command) {
            COMMAND_SPEED -> {
                // Null extras or a missing "speed" value fall back to 1f, normal speed.
                val speed = extras?.getFloat("speed", 1f) ?: 1f
                setSpeed(speed)
            }

        }
        return command == COMMAND_SPEED
    }

    /**
     * Returns the actions which are supported by the media session connector.
     * The supported actions must be a bitmask combined out of
     * [PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID] and
     * [PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID].
     */
    override fun getSupportedPrepareActions(): Long {
        return PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
    }

    override fun onPrepare(playWhenReady: Boolean) {}
    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {}
    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {}
}

fun IPlayer.Track.toMediaMetadata(): MediaMetadataCompat{

    val builder = MediaMetadataCompat.Builder()
    builder.run {
        putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,this@toMediaMetadata.id)
        putString(MediaMetadataCompat.METADATA_KEY_TITLE,this@toMediaMetadata.title)
        putString(MediaMetadataCompat.METADATA_KEY_ARTIST,this@toMediaMetadata.artist)
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM, this@toMediaMetadata.album)
        // Only spaces are percent-encoded, e.g. "a b.mp3" becomes "a%20b.mp3"; other characters
        // pass through unchanged.
        putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, this@toMediaMetadata.mediaUri.replace(" ","%20"))
        // A track without an image gets no art URI.
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, this@toMediaMetadata.imageUri?.replace(" ","%20"))
        // Marks every converted track as playable under this custom key.
        putLong("com.syreren.planetradiocity.playerui.METADATA_KEY_UAMP_FLAGS", MediaBrowserCompat.MediaItem.FLAG_PLAYABLE.toLong())

        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,this@toMediaMetadata.title)
        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,this@toMediaMetadata.artist)
        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, this@toMediaMetadata.album)
        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imageUri)
        putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED)

    }
    return builder.build()
}
