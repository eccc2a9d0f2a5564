/*
 * Caches the artwork, the title, the details text and the menu icon of one row in the player
 * queue. All four are looked up by id once when the holder is created.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class PlayerQueueViewHolder(view: View): RecyclerView.ViewHolder(view) {


    val ivSongPlayerQueue: ImageView = view.findViewById(R.id.ivSongPlayerQueue)
    val tvPlayerSongTitle: TextView = view.findViewById(R.id.tvPlayerSongTitle)
    val tvPlayerDetails: TextView = view.findViewById(R.id.tvPlayerDetails)
    /**
     * This class only caches the menu icon and attaches no listener to it.
     */
    val ivMenuPlayer: ImageView = view.findViewById(R.id.ivMenuPlayer)


}
