/*
 * Holds a radio section row on the home screen: a forward image, a title and a nested
 * RecyclerView. Each is looked up by id at construction.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class RadioHomeViewHolder(view: View):RecyclerView.ViewHolder(view) {
    val imgNext: ImageView = view.findViewById(R.id.imgNext)
    val homeTitle: TextView = view.findViewById(R.id.home_tv_title)
    val rcOnlineRadio: RecyclerView = view.findViewById(R.id.rc_online_radio)
}
