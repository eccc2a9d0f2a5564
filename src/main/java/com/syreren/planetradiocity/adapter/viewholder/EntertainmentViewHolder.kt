package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

/**
 * Home entertainment section. It is inflated from home_online_radio, so it reuses that layout's
 * home_tv_title, imgNext and rc_online_radio ids, like the radio, podcast and micro activity
 * sections.
 */
class EntertainmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById<View>(R.id.home_tv_title) as TextView
    val imageNext: ImageView = view.findViewById<View>(R.id.imgNext) as ImageView
    val rcEntView: RecyclerView = view.findViewById<View>(R.id.rc_online_radio) as RecyclerView
}
