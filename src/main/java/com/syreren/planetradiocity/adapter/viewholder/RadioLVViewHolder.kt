/*
 * Caches the image, summary, title and submenu icon of a radio list row, each looked up once by
 * id.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class RadioLVViewHolder(view: View) :RecyclerView.ViewHolder(view) {
    val radioImage:ImageView = view.findViewById(R.id.imgRadio)
    val radioSummary:TextView = view.findViewById(R.id.tvRadioSummry)
    val radioTitle:TextView = view.findViewById(R.id.tvSongTitlte)
    val imgSubmenu:ImageView = view.findViewById(R.id.imgSubmenu)
    /**
     * This is a callback contract that gives the implementer the host Activity, the item position
     * and the clicked ImageView. This class itself never calls it.
     */
    interface OnMenuItemClickListener {
        fun onMenuItemClick(context: Activity, pos:Int, ivClick:ImageView)
    }

}
