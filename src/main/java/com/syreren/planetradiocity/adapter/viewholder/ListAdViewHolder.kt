/*
 * Caches the ad container of a list row, a RelativeLayout looked up by id once when the holder is
 * built.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class ListAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adMobView: RelativeLayout = view.findViewById(R.id.adMobView)

}
