/*
 * Lists videos related to the one on the detail screen, mixed with 320x250 banner ads, and
 * replaces the current detail screen with the tapped video's screen. getItemViewType marks items
 * whose viewIyemtype is KEY_ADS as ads and all other Video items as video rows. onCreateViewHolder
 * builds the holder for that type, and onBindViewHolder fills it according to its holder class.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.RelatedVViewHolder
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils

class RelatedVideoAdapter(context: ActivityVideoDetail, data: List<Video>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater
    private val mContext: ActivityVideoDetail
    private val relatedVideos: List<Video>
    /**
     * View type ids: 0 for a video row and 1 for an ad; getItemViewType and onCreateViewHolder
     * must agree on them.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_AD_List = 1

    init {
        layoutInflater = LayoutInflater.from(context)
        relatedVideos = data
        mContext = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == VIEW_TYPE_ITEM) {
            val view = layoutInflater.inflate(R.layout.inflate_related_video, parent, false)
            holder = RelatedVViewHolder(view)
        } else if (viewType == VIEW_AD_List) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            holder = ListAdViewHolder(view)
        } else {
            holder = super.createViewHolder(parent, viewType)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return relatedVideos.size
    }

    override fun getItemViewType(position: Int): Int {
        if (relatedVideos[position] is Video) {
            return if (relatedVideos[position].viewIyemtype == DataConstant.KEY_ADS) {
                VIEW_AD_List
            } else {
                VIEW_TYPE_ITEM
            }
        } else {
            return super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val related = relatedVideos[position]
        if (holder is RelatedVViewHolder) {

            val builder = Glide.with(mContext)
                .load(related.img_url)
            builder.into(holder.rvImg)
            // The title is set on every bind, so a recycled row shows this video's title.
            holder.rvTitle.text = related.title
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Finishing the current detail activity and starting a new one replaces the
                    // screen instead of stacking a detail screen for each related-video hop. The
                    // new screen finds its video from the videoLanguage and videoItemId extras.
                    mContext.finish()
                    val intentVideoDetail = Intent(mContext, ActivityVideoDetail::class.java)
                    intentVideoDetail.putExtra(
                        "videoLanguage",
                        relatedVideos[position].lang
                    )
                    intentVideoDetail.putExtra("videoItemId", relatedVideos[position].item_id)
                    mContext.startActivity(intentVideoDetail)
                }
            })
        } else if (holder is ListAdViewHolder) {
            // An ad row loads a 320x250 banner into the holder's ad view on each bind.
            Utils.initializeBannerAd320x250(holder.adMobView, mContext)
        }
    }
}
