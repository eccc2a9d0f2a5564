/*
 * Backs a RecyclerView with one row per entry of the video list, choosing each row's kind from the
 * entry's viewIyemtype. getItemViewType turns that marker into one of three view-type ints,
 * onCreateViewHolder inflates the matching holder for it, and onBindViewHolder dispatches on the
 * holder's class. A video tile gets its thumbnail and title and opens the detail screen when
 * tapped, while an ad row starts a banner in its adMobView. Both ad kinds share ad_view_layout and
 * differ only in holder class and banner size.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.RelatedVViewHolder
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils

/**
 * The paged video list. It keeps the caller's videos list itself, so pages the caller appends
 * show after notifyDataSetChanged. KEY_ADSFirst items show a standard banner, KEY_ADS items a
 * 320x250 banner, anything else a video tile.
 */
class VideoListingAdapter(context: AppCompatActivity, videoList: VideoList) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mContext: AppCompatActivity = context
    private val videos: ArrayList<Video> = videoList.videos
    /**
     * These ints only need to be distinct from each other; getItemViewType returns them and
     * onCreateViewHolder compares against them.
     */
    private val VIEW_TYPE_ITEM = 0
    private val VIEW_AD = 1
    private val VIEW_AD_List = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any other view type, VIEW_TYPE_ITEM included, falls through to the video tile.
        return if (viewType == VIEW_AD) {
            AdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else if (viewType == VIEW_AD_List) {
            ListAdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else {
            RelatedVViewHolder(layoutInflater.inflate(R.layout.inflate_related_video, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun getItemViewType(position: Int): Int {
        // Matched by string equality, so "ads_first" gives VIEW_AD, "ads" gives VIEW_AD_List, and
        // null or any other value gives a video tile.
        return when (videos[position].viewIyemtype) {
            DataConstant.KEY_ADSFirst -> VIEW_AD
            DataConstant.KEY_ADS -> VIEW_AD_List
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelatedVViewHolder) {
            val video = videos[position]
            if (!video.img_url.isNullOrEmpty()) {
                // Each single space becomes %20 before loading, e.g. "my pic.jpg" becomes
                // "my%20pic.jpg".
                Glide.with(mContext).load(video.img_url.replace(" ".toRegex(), "%20")).into(holder.rvImg)
            }
            holder.rvTitle.text = video.title
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The same extras VideoHomeAdapter and RelatedVideoAdapter send.
                    val intent = Intent(mContext, ActivityVideoDetail::class.java)
                    intent.putExtra("videoLanguage", video.lang)
                    intent.putExtra("videoItemId", video.item_id)
                    mContext.startActivity(intent)
                }
            })
        } else if (holder is ListAdViewHolder) {
            // Runs on every bind of an ad row, so a recycled ad row starts its banner again.
            Utils.initializeBannerAd320x250(holder.adMobView, mContext)
        } else if (holder is AdViewHolder) {
            Utils.initializeBannerAd(holder.adMobView, mContext)
        }
    }
}
