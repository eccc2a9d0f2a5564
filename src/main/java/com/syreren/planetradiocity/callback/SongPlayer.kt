package com.syreren.planetradiocity.callback

import com.syreren.planetradiocity.playerui.IPlayer

import java.util.ArrayList

/**
 * Callback that hands over a list of tracks and the position in it to switch to, as a string
 * (empty to play the list from the current position).
 */
interface SongPlayer {
    fun onClick(tracks: ArrayList<IPlayer.Track>, switchtoPos: String)
}
