/*
 * Caches the title, the forward image and a nested RecyclerView of a row, each looked up by id
 * once when the holder is built.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class MicroActivityViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.home_tv_title)
    val imageNext: ImageView = view.findViewById(R.id.imgNext)
    /**
     * This class sets no adapter or layout manager on this nested list.
     */
    val rcActivity: RecyclerView = view.findViewById(R.id.rc_online_radio)
}
