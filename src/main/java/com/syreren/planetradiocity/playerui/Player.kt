package com.syreren.planetradiocity.playerui

import android.content.Context

import androidx.lifecycle.LiveData

import java.util.ArrayList

/**
 * The one player shared by the whole app. [init] creates the [PlayerImpl] once, with the
 * application context; every [IPlayer] member is handed to it.
 */
object Player : IPlayer {

    private var impl: IPlayer? = null

    private val player: IPlayer
        get() = checkNotNull(impl) { "Player.init(application) has not run" }

    /**
     * Runs on every call, but only the first one creates the player; later calls keep it.
     */
    @Synchronized
    fun init(application: Context) {
        if (impl == null) impl = PlayerImpl(application.applicationContext ?: application)
    }

    override var playList: ArrayList<IPlayer.Track>?
        get() = player.playList
        set(value) {
            player.playList = value
        }

    override var speed: Float
        get() = player.speed
        set(value) {
            player.speed = value
        }

    override val currentPosition: Long
        get() = player.currentPosition

    override val trackDuration: Long
        get() = player.trackDuration

    override val liveDataPlayerState: LiveData<IPlayer.State>
        get() = player.liveDataPlayerState

    // Types follow IPlayer's declarations.
    override val liveDataPlayNow
        get() = player.liveDataPlayNow

    override val liveDataPlayList
        get() = player.liveDataPlayList

    override fun start(mediaId: String) = player.start(mediaId)

    override fun play() = player.play()

    override fun pause() = player.pause()

    override fun stop() = player.stop()

    override fun switch(index: Int) = player.switch(index)

    override fun next() = player.next()

    override fun prev() = player.prev()

    override fun seekTo(millis: Long) = player.seekTo(millis)

    override fun refreshPlaylist(track: IPlayer.Track) = player.refreshPlaylist(track)

    override fun switch(track: IPlayer.Track) = player.switch(track)

    override fun togglePlayPause() = player.togglePlayPause()
}
