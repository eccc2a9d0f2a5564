/*
 * Caches the thumbnail and the title of a related-video item, both looked up once by id.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class RelatedVViewHolder(view:View):RecyclerView.ViewHolder(view) {

    val rvImg: ImageView = view.findViewById(R.id.relVImage)
    val rvTitle: TextView = view.findViewById(R.id.tvRelVTitle)
}
