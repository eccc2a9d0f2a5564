package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

/**
 * Row for the standard banner. Exposes only the adMobView container, the same id as
 * ListAdViewHolder, so both can use ad_view_layout.
 */
class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adMobView: RelativeLayout = view.findViewById<View>(R.id.adMobView) as RelativeLayout
}
