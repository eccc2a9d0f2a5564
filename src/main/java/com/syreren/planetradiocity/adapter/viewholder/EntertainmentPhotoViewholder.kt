package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

/**
 * One page of the photo gallery: the photo and its caption.
 */
class EntertainmentPhotoViewholder(view: View) : RecyclerView.ViewHolder(view) {
    val ivEntertainment_photo: ImageView = view.findViewById<View>(R.id.ivEntertainment_photo) as ImageView
    val tvEntertainment_photo: TextView = view.findViewById<View>(R.id.tvEntertainment_photo) as TextView
}
