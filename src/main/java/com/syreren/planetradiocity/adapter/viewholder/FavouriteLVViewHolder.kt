package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.Radio

/**
 * Favourite radio row: image, title, summary, the submenu icon and the favourite icon.
 */
class FavouriteLVViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivItemRadioFav: ImageView = view.findViewById<View>(R.id.ivItemRadioFav) as ImageView
    val tvSongTitleFav: TextView = view.findViewById<View>(R.id.tvSongTitleFav) as TextView
    val tvRadioSummryFav: TextView = view.findViewById<View>(R.id.tvRadioSummryFav) as TextView
    val ivSubmenuFav: ImageView = view.findViewById<View>(R.id.ivSubmenuFav) as ImageView
    val ivItemFavIcon: ImageView = view.findViewById<View>(R.id.ivItemFavIcon) as ImageView

    /**
     * Tap on the favourite icon, with the bound position and station.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, data: Radio)
    }

    /**
     * Tap on the submenu icon, with the bound position and the tapped icon (to anchor a menu).
     */
    interface OnMenuItemClickListener {
        fun onMenuItemClick(position: Int, ivMenu: ImageView)
    }
}
