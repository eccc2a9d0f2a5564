/*
 * Caches the image views, the title and the card of a home video item. The class is open so other
 * holders can extend it. Each view is fetched as a plain View and then cast explicitly.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

open class VideoHomeItemViewHolder(view: View):RecyclerView.ViewHolder(view) {

    /**
     * The explicit cast throws if the id is missing or the view has a different type, so the
     * layout must match these types exactly.
     */
    val mImage: ImageView = view.findViewById<View>(R.id.img_item) as ImageView
    val videoTitle: TextView = view.findViewById<View>(R.id.videoTitle) as TextView
    val playIcon: ImageView = view.findViewById<View>(R.id.playIcon) as ImageView
    val imageVideo: ImageView = view.findViewById<View>(R.id.imageVideo) as ImageView
    val cvVideoItem: CardView = view.findViewById<View>(R.id.cvVideoItem) as CardView
}
