/*
 * Looks up the views of one home-list row once, when the holder is built: an inner video
 * RecyclerView, an indicator and a view-all image.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.kingfisher.easyviewindicator.AnyViewIndicator
import com.syreren.planetradiocity.R

class VideoHomeViewholder(view: View) : RecyclerView.ViewHolder(view) {
    val mRecyclerViewVideoHome: RecyclerView
    val anyViewIndicator: AnyViewIndicator
    val gotoList: ImageView

    init {
        mRecyclerViewVideoHome = view.findViewById(R.id.list) as RecyclerView
        anyViewIndicator = view.findViewById(R.id.anyViewIndicator) as AnyViewIndicator
        gotoList = view.findViewById(R.id.viewAll) as ImageView

        // PagerSnapHelper makes each fling on the inner list settle on a single item, so it
        // scrolls page by page.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mRecyclerViewVideoHome)
    }
}
