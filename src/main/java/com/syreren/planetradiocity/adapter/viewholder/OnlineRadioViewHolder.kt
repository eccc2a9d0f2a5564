/*
 * Caches the image, the name label and the enclosing card of an online radio grid item. Each is
 * looked up by id once at construction.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class OnlineRadioViewHolder(view: View) :RecyclerView.ViewHolder(view) {
    val imgRadio: ImageView = view.findViewById(R.id.im_radio_online)
    val radioName: TextView = view.findViewById(R.id.tv_radio_name)
    /**
     * The card is the item's outer container, exposed separately from its image and text.
     */
    val cvHomeGrid: CardView = view.findViewById(R.id.onlineRadioCard)
}
