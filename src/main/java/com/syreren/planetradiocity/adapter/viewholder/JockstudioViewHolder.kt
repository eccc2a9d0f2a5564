package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

/**
 * Joke Studio card (home) and Joke Studio video/podcast tiles, all from item_jokestudio.
 * Callers set RelativeLayout.LayoutParams on cvJokestudio, cvImage and txtName, so each must sit
 * directly in a RelativeLayout.
 */
class JockstudioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cvJokestudio: CardView = view.findViewById<View>(R.id.cvJokestudio) as CardView
    val cvImage: CardView = view.findViewById<View>(R.id.cvImage) as CardView
    val imageJS: ImageView = view.findViewById<View>(R.id.imageJS) as ImageView
    val txtName: TextView = view.findViewById<View>(R.id.txtName) as TextView
}
