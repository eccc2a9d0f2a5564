/*
 * Holds a podcast item's image and name. It uses the same ids as OnlineRadioViewHolder, so it can
 * wrap that same layout.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class PodCastViewHolder(view: View) :RecyclerView.ViewHolder(view) {
    val imgPodcast: ImageView = view.findViewById(R.id.im_radio_online)
    val poadcastName: TextView = view.findViewById(R.id.tv_radio_name)
}
