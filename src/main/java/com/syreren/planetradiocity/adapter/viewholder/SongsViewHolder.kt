/*
 * Caches the action icon, the title and the date-time text of a song row, each looked up by id
 * once when the holder is built.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class SongsViewHolder(view: View):RecyclerView.ViewHolder(view) {

    val actionView:ImageView = view.findViewById(R.id.songAction)
    val songName: TextView = view.findViewById(R.id.songsTitle)
    val songDateTime: TextView = view.findViewById(R.id.songsTimeDate)

}
