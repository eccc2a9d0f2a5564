/*
 * Holds a podcast section row on the home screen: a title, a forward image and a nested list. It
 * uses the same three ids as RadioHomeViewHolder.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class PodcastHomeViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val imgNext: ImageView = view.findViewById(R.id.imgNext)
    val homeTitle: TextView = view.findViewById(R.id.home_tv_title)
    val rcPodcast: RecyclerView = view.findViewById(R.id.rc_online_radio)
}
