package com.syreren.planetradiocity.callback

import com.syreren.planetradiocity.playerui.IPlayer

import java.util.ArrayList

/**
 * Callback that hands over a list of tracks and the screen name it came from.
 */
interface SongPlayer {
    fun onClick(track: ArrayList<IPlayer.Track>, screenName: String)
}
