/*
 * Caches the views of a single-image home item: the image, the name, a play-all button and two
 * cards. Each is looked up by id at construction, so a layout without any of them makes
 * construction fail.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class SingleImageViewHolder(view: View):RecyclerView.ViewHolder(view) {
    val imgSingle: ImageView = view.findViewById(R.id.imgName)
    val tvName: TextView = view.findViewById(R.id.tv_txtName)
    val btnPlayAll: AppCompatButton = view.findViewById(R.id.btnPlayAll)
    /**
     * The outer card of the item; cvImage below is a separate card.
     */
    val cvHomeItems : CardView = view.findViewById(R.id.cvItem)
    val cvImage: CardView = view.findViewById(R.id.cvImage)
}
