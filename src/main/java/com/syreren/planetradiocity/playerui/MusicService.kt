package com.syreren.planetradiocity.playerui

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.upstream.DefaultDataSource

/**
 * The media browser service PlayerImpl connects to. It owns the media session and the ExoPlayer;
 * a MediaSessionConnector joins them, so the session's transport controls drive the player and
 * the player's state and current item reach every controller as playback state and metadata.
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector

    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * true lets ExoPlayer manage audio focus. REPEAT_MODE_ALL makes skip to next/previous wrap
     * around the queue, as PlayerImpl does when no session is active.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply {
            setAudioAttributes(this@MusicService.audioAttributes, true)
            repeatMode = com.google.android.exoplayer2.Player.REPEAT_MODE_ALL
        }
    }

    override fun onCreate() {
        super.onCreate()

        mediaSession = MediaSessionCompat(this, TAG).apply { isActive = true }
        sessionToken = mediaSession.sessionToken

        mediaSessionConnector = MediaSessionConnector(mediaSession).apply {
            setPlayer(exoPlayer)
            setPlaybackPreparer(UampPlaybackPreparer(exoPlayer, DefaultDataSource.Factory(this@MusicService)))
            setQueueNavigator(QueueNavigator(mediaSession))
            setMediaMetadataProvider(MetadataProvider())
        }
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot = BrowserRoot(BROWSABLE_ROOT, null)

    // Nothing is browsed: the tracks come from Player.playList, not from this service.
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) = result.sendResult(mutableListOf())

    override fun onDestroy() {
        mediaSessionConnector.setPlayer(null)
        mediaSession.run {
            isActive = false
            release()
        }
        exoPlayer.release()
        super.onDestroy()
    }

    /**
     * Publishes the current item's own metadata (the MediaItem tag set by toMediaSource: media id,
     * title, artist, album, media and art URIs) plus the player's duration, -1 while unknown.
     */
    private class MetadataProvider : MediaSessionConnector.MediaMetadataProvider {
        override fun getMetadata(player: com.google.android.exoplayer2.Player): MediaMetadataCompat {
            if (player.currentTimeline.isEmpty) return MediaMetadataCompat.Builder().build()
            val mediaItem = player.currentMediaItem
            val builder = (mediaItem?.localConfiguration?.tag as? MediaMetadataCompat)
                ?.let { MediaMetadataCompat.Builder(it) }
                ?: MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaItem?.mediaId)
            val duration = player.duration
            return builder.putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                if (player.isCurrentMediaItemDynamic || duration == C.TIME_UNSET) -1 else duration
            ).build()
        }
    }

    /**
     * Publishes each window's description as the session queue. Skips move to the neighbouring
     * item, never only to the start of the current one.
     */
    private class QueueNavigator(mediaSession: MediaSessionCompat) : TimelineQueueNavigator(mediaSession) {
        override fun getMediaDescription(
            player: com.google.android.exoplayer2.Player,
            windowIndex: Int
        ): MediaDescriptionCompat {
            val mediaItem = player.getMediaItemAt(windowIndex)
            return (mediaItem.localConfiguration?.tag as? MediaMetadataCompat)?.description
                ?: MediaDescriptionCompat.Builder().setMediaId(mediaItem.mediaId).build()
        }

        override fun onSkipToNext(player: com.google.android.exoplayer2.Player) =
            player.seekToNextMediaItem()

        override fun onSkipToPrevious(player: com.google.android.exoplayer2.Player) =
            player.seekToPreviousMediaItem()
    }

    companion object {
        private const val TAG = "MusicService"
        private const val BROWSABLE_ROOT = "/"
    }
}
