package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.Podcast
import com.syreren.planetradiocity.data.model.Video

/**
 * Favourite video or podcast tile: image, play icon, title and the favourite icon.
 */
class FavouriteItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivItemFav: ImageView = view.findViewById<View>(R.id.ivItemFav) as ImageView
    val ivItemFavPlayIcon: ImageView = view.findViewById<View>(R.id.ivItemFavPlayIcon) as ImageView
    val tvItemFavTitle: TextView = view.findViewById<View>(R.id.tvItemFavTitle) as TextView
    val ivItemFavIcon: ImageView = view.findViewById<View>(R.id.ivItemFavIcon) as ImageView

    /**
     * Tap on a video tile's favourite icon, with the bound position and video.
     */
    interface OnVideoItemClickListener {
        fun onItemClick(position: Int, data: Video)
    }

    /**
     * Tap on a podcast tile's favourite icon, with the bound position and podcast.
     */
    interface OnPocastItemClickListener {
        fun onItemClick(position: Int, data: Podcast)
    }
}
