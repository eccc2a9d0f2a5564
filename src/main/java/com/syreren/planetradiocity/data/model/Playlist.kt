/*
 * Wraps a mutable list of player tracks as a single value.
 */
package com.syreren.planetradiocity.data.model

import com.syreren.planetradiocity.playerui.IPlayer

data class Playlist(
    val playlists: ArrayList<IPlayer.Track>
)
