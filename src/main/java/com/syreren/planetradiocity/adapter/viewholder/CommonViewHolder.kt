/*
 * Finds the row's two views once at construction, so binds skip lookups; a missing id or another
 * view type fails right there.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

/**
 * Plain image-and-name row: imageJS and txtName.
 */
class CommonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageJS: ImageView = view.findViewById<View>(R.id.imageJS) as ImageView
    val txtName: TextView = view.findViewById<View>(R.id.txtName) as TextView
}
