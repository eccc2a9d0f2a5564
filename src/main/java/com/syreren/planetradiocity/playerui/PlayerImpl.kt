/*
 * Wraps a MediaBrowserCompat connection to MusicService and exposes the player state, the current
 * track and the playlist to the UI as LiveData. Construction starts the connection, and
 * onConnected builds the MediaControllerCompat that every command goes through via controls(),
 * which does nothing until then. Commands go out as transport controls, and results come back
 * through MediaControllerCallback, which maps playback state and metadata into the LiveData
 * fields. Most commands are also dropped whenever DataConstant.isInterNetAvailable() returns
 * false. Every LiveData write uses postValue, so reading .value straight after a write still
 * returns the old value.
 */
package com.syreren.planetradiocity.playerui

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syreren.planetradiocity.utilities.DataConstant

internal class PlayerImpl(private val appContext: Context) : IPlayer {

    /**
     * Kept in a field so onSessionDestroyed can reuse its suspension handling.
     */
    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback()
    private val mediaBrowser = MediaBrowserCompat(
        appContext,
        ComponentName(appContext, MusicService::class.java),
        mediaBrowserConnectionCallback,
        null
    )
    /**
     * Stays null until onConnected creates it; controls() relies on that null to skip commands
     * issued before the connection exists.
     */
    private var mediaController: MediaControllerCompat? = null

    /**
     * Declared without an initializer and assigned in init, after connect() has been called.
     */
    private val _liveDataPlayerState: MutableLiveData<IPlayer.State>
    private val _liveDataPlayNow = MutableLiveData<IPlayer.Track>()
    private val _liveDataPlayList = MutableLiveData<List<IPlayer.Track>>()

    override val liveDataPlayerState: LiveData<IPlayer.State>
        get() = _liveDataPlayerState

    /**
     * Falls back to PREPARING while no state has been delivered, for example right after init,
     * before the posted PREPARING has been applied.
     */
    private val state: IPlayer.State
        get() = _liveDataPlayerState.value ?: IPlayer.State.PREPARING

    override val liveDataPlayNow: LiveData<IPlayer.Track>
        get() = _liveDataPlayNow

    override val liveDataPlayList: LiveData<List<IPlayer.Track>>
        get() = _liveDataPlayList

    /**
     * -1 stands for an unknown duration: when stopped, before the controller exists, or when the
     * session has no metadata.
     */
    override val trackDuration: Long
        get() = if (_liveDataPlayerState.value == IPlayer.State.STOP) -1
        else mediaController?.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: -1

    override val currentPosition: Long
        get() = if (_liveDataPlayerState.value == IPlayer.State.STOP) 0
        else mediaController?.playbackState?.position ?: 0

    private var _speed = 1f
    override var speed: Float
        get() = _speed
        set(value) {
            // The value is stored only when the command can actually be sent, so the getter never
            // reports a speed the service was not asked for; the service receives it as the custom
            // command "speed" with a "speed" float extra.
            if (mediaController != null && DataConstant.isInterNetAvailable()) {
                _speed = value
                val bundle = Bundle()
                bundle.putFloat("speed", value)
                mediaController?.sendCommand(
                    "speed",
                    bundle,
                    null
                )
            }
        }

    /**
     * Assigning a list also picks the current track and re-targets an active session; while
     * offline the assignment is dropped entirely and the old list stays.
     */
    override var playList: ArrayList<IPlayer.Track>? = null
        set(value) {
            if (DataConstant.isInterNetAvailable()) {
                field = value

                // Keep the current track if it is still in the new list, otherwise fall back to the first one
                val currentId = _liveDataPlayNow.value?.id
                // Example: current id "b" and new list [a, b, c] keep b; new list [a, c] gives
                // null here, so a is posted instead.
                val track = value?.firstOrNull { it.id == currentId }

                if (track != null) {
                    // Posting only on a change avoids waking observers for the same track.
                    if (track != _liveDataPlayNow.value) _liveDataPlayNow.postValue(track)
                } else {
                    _liveDataPlayNow.postValue(value?.getOrNull(0))
                }

                _liveDataPlayList.postValue(value)

                // When the new list is null or empty, or the chosen track has no id, the session
                // is stopped instead.
                controls { transportControls ->

                    // The track just posted, not _liveDataPlayNow.value, which postValue updates
                    // only later on the main thread.
                    (track ?: value?.getOrNull(0))?.id?.let { mediaId ->
                        val parameters = if (state != IPlayer.State.STOP && track != null) {
                            // needSeekTo is sent only when a session is already active and the
                            // current track stays, so a new track starts from its beginning.
                            Bundle().apply { putBoolean("needSeekTo", true) }
                        } else null

                        // Only a playing or paused session is re-targeted; in STOP, PREPARING or
                        // ERROR the new selection just updates the UI.
                        when (state) {
                            IPlayer.State.PLAY -> transportControls.playFromMediaId(
                                mediaId,
                                parameters
                            )

                            IPlayer.State.PAUSE -> transportControls.prepareFromMediaId(
                                mediaId,
                                parameters
                            )

                            else -> Unit
                        }
                    } ?: transportControls.stop()
                }
            }
        }

    init {
        // Connecting is asynchronous; the outcome arrives in MediaBrowserConnectionCallback.
        mediaBrowser.connect()

        _liveDataPlayerState = MutableLiveData()
        _liveDataPlayerState.postValue(IPlayer.State.PREPARING)
    }

    override fun play() {
        if (DataConstant.isInterNetAvailable()) {
            controls {
                // From STOP, a plain play() would have nothing queued, so a concrete media id is
                // started: the current track, otherwise the first one in the list.
                if (this@PlayerImpl.state == IPlayer.State.STOP) {

                    val mediaId = liveDataPlayNow.value?.id ?: playList?.getOrNull(0)?.id

                    mediaId?.let {
                        start(mediaId)
                    } ?: Log.w(TAG, "Empty playlist")
                } else {
                    it.play()
                }
            }
        }
    }

    /**
     * Not gated on internet availability, so pausing and stopping still work offline.
     */
    override fun pause() =
        controls {
            it.pause()
        }

    override fun start(mediaId: String) {
        if (DataConstant.isInterNetAvailable()) {
            controls {
                it.playFromMediaId(mediaId, null)
            }
        }
    }

    override fun stop() =
        controls {
            it.stop()
        }

    /**
     * With an active session the service chooses the next track; otherwise only the UI selection
     * moves, wrapping around. Example: 3 tracks with the current one at index 2 selects index 0. A
     * current track missing from the list posts null, and lists of 0 or 1 tracks change nothing.
     */
    override fun next() {
        if (DataConstant.isInterNetAvailable()) {
            val state = _liveDataPlayerState.value ?: IPlayer.State.PREPARING
            if (state == IPlayer.State.PLAY || state == IPlayer.State.PAUSE) {
                controls { it.skipToNext() }
            } else {
                playList?.takeIf { it.size > 1 }?.let {
                    liveDataPlayNow.value?.let { track ->
                        val index = it.indexOf(track)

                        val newTrack = if (index == -1) null
                        else if (index == it.size - 1) it[0]
                        else it[index + 1]

                        _liveDataPlayNow.postValue(newTrack)
                    }
                }
            }
        }
    }

    /**
     * With a current track, the chosen track is started by id and onMetadataChanged later updates
     * the selection; a track without an id is only posted. With no current track it is posted and
     * started at once.
     */
    override fun switch(index: Int) {
        if (DataConstant.isInterNetAvailable()) {
            playList?.let { playList ->
                if (playList.isNotEmpty()) {
                    if (liveDataPlayNow.value != null) {
                        if (liveDataPlayNow.value != null) {
                            val track = playList[index]
                            track.id?.let { start(it) } ?: _liveDataPlayNow.postValue(track)
                        }
                    } else {
                        _liveDataPlayNow.postValue(playList[index])
                        start(playList[index].id!!)
                    }
                }
            }
        }
    }

    /**
     * The selection is posted only when a non-empty playlist and a current track exist, but start
     * is attempted either way, and start itself requires internet.
     */
    override fun switch(track: IPlayer.Track) {
        playList?.let { playList ->
            if (playList.isNotEmpty() && liveDataPlayNow.value != null) {
                _liveDataPlayNow.postValue(track)
            }
        }

        track.id?.let { start(it) } ?: Log.w(TAG, "Empty playlist")
    }

    override fun refreshPlaylist(track: IPlayer.Track) {
        _liveDataPlayNow?.postValue(track)
    }

    /**
     * Mirrors next(): index 0 wraps to the last track.
     */
    override fun prev() {
        if (DataConstant.isInterNetAvailable()) {
            val state = _liveDataPlayerState.value ?: IPlayer.State.PREPARING
            if (state == IPlayer.State.PLAY || state == IPlayer.State.PAUSE) {
                controls { it.skipToPrevious() }
            } else {
                playList?.takeIf { it.size > 1 }?.let {
                    liveDataPlayNow.value?.let { track ->
                        val index = it.indexOf(track)

                        val newTrack = if (index == -1) null
                        else if (index == 0) it[it.size - 1]
                        else it[index - 1]

                        _liveDataPlayNow.postValue(newTrack)
                    }
                }
            }
        }
    }

    override fun togglePlayPause() {
        if (DataConstant.isInterNetAvailable()) {
            // PREPARING and ERROR ignore the toggle.
            when (state) {
                IPlayer.State.PLAY -> pause()
                IPlayer.State.PAUSE, IPlayer.State.STOP -> play()
                else -> Unit
            }
        }
    }

    override fun seekTo(millis: Long) {
        if (DataConstant.isInterNetAvailable()) {
            controls { it.seekTo(millis) }
        }
    }

    // Runs the body only once the media controller is connected
    private fun controls(body: (MediaControllerCompat.TransportControls) -> Unit) {
        mediaController?.transportControls?.let(body)
    }

    private inner class MediaBrowserConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {

            // If offline at this moment, no controller is created and the state stays PREPARING,
            // so controls() keeps dropping commands.
            if (DataConstant.isInterNetAvailable()) {
                mediaController = MediaControllerCompat(appContext, mediaBrowser.sessionToken).also {
                    it.registerCallback(MediaControllerCallback())
                }

                // STOP marks the player as connected and idle, which play() uses to decide to
                // start a media id rather than resume.
                _liveDataPlayerState.postValue(IPlayer.State.STOP)
            }
        }

        override fun onConnectionSuspended() =
            _liveDataPlayerState.postValue(IPlayer.State.ERROR)

        override fun onConnectionFailed() =
            _liveDataPlayerState.postValue(IPlayer.State.ERROR)
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            // Buffering, connecting and other transitional states map to null and are ignored, so
            // the UI keeps the last stable state.
            val newState = when (state.state) {
                PlaybackStateCompat.STATE_PLAYING -> IPlayer.State.PLAY
                PlaybackStateCompat.STATE_PAUSED -> IPlayer.State.PAUSE
                PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_NONE -> IPlayer.State.STOP
                PlaybackStateCompat.STATE_ERROR -> IPlayer.State.ERROR
                else -> null
            }

            // Compares against .value, which can lag behind a post still pending.
            if (newState != null && newState != _liveDataPlayerState.value) {
                _liveDataPlayerState.postValue(newState)
            }
        }

        /**
         * Looks up the session's media id in the posted playlist; metadata whose id is not in the
         * list, or arriving before any list was posted, leaves the current track unchanged.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            val track = _liveDataPlayList.value?.let { list ->
                var match: IPlayer.Track? = null
                for (candidate in list) {
                    if (candidate.id == metadata?.description?.mediaId) {
                        match = candidate
                        break
                    }
                }
                match
            }

            if (track != null && track != _liveDataPlayNow.value) {
                _liveDataPlayNow.postValue(track)
            }
        }

        override fun onSessionDestroyed() {
            // A destroyed session is reported like a suspension, so observers see ERROR.
            mediaBrowserConnectionCallback.onConnectionSuspended()
        }
    }

    companion object {
        private const val TAG = "Player"
    }
}
