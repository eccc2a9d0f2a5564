/*
 * Displays favourite videos from a VideoList as square tiles in a RecyclerView, with banner ad
 * slots mixed in. Each Video's viewIyemtype decides between a tile, a standard ad or a 320x250
 * list ad. Tiles are sized from the screen width, load thumbnails with Glide, and open
 * ActivityVideoDetail with the video's language and item id when tapped. Favourite-icon taps go to
 * the listener given at construction.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.FavouriteItemViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

class FavouriteVideoAdapter(
    context: AppCompatActivity,
    videoList: VideoList,
    mlistener: FavouriteItemViewHolder.OnVideoItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes are local to this adapter; here a video tile is 0, unlike the numbering in
     * the radio adapter.
     */
    private var VIEW_TYPE_ITEM = 0
    var prefrenceHelper: PrefrenceHelper? = null
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val videolists: VideoList = videoList
    /**
     * The video list is read from the VideoList once at construction, and getItemCount and every
     * position lookup index it.
     */
    private val videos: List<Video> = videolists.videos
    private val mContext: AppCompatActivity = context
    private val VIEW_AD: Int = 1
    private val VIEW_AD_List: Int = 2
    private val listener: FavouriteItemViewHolder.OnVideoItemClickListener = mlistener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            FavouriteItemViewHolder(
                layoutInflater.inflate(
                    R.layout.item_favourites,
                    parent,
                    false
                )
            )
        } else if (viewType == VIEW_AD) {
            AdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else if (viewType == VIEW_AD_List) {
            ListAdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else {
            super.createViewHolder(parent, viewType)
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = VIEW_AD
        if (videos[position] is Video) {
            // The ad markers are checked first. KEY_ADSFirst maps to VIEW_AD, KEY_ADS maps to
            // VIEW_AD_List, and any other value is a normal video tile.
            if (videos[position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                viewType = VIEW_AD
            } else if (videos[position]?.viewIyemtype == DataConstant.KEY_ADS) {
                viewType = VIEW_AD_List
            } else {
                viewType = VIEW_TYPE_ITEM
            }
        } else {
            viewType = VIEW_AD
        }
        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is FavouriteItemViewHolder) {
            prefrenceHelper = PrefrenceHelper(mContext)
            val video: Video = videos[position]
            // Apostrophes in the title are replaced with a backslash followed by an apostrophe
            // before display, so "Don't" shows as "Don\'t"; a null title sets null text.
            holder.tvItemFavTitle.setText(video.title?.replace("'", "\\'"));
            if (video.img_url.length > 0) {
                // Spaces in the thumbnail URL are percent-encoded before Glide loads it, and an
                // empty URL skips loading.
                val absolutePath = video.img_url.replace(" ".toRegex(), "%20")
                Glide.with(mContext).load(absolutePath).into(holder.ivItemFav)
            }


            //----------------- By Default Change for Favourite
            holder.ivItemFavPlayIcon.visibility = View.VISIBLE
            // Each tile is a square of half the screen width minus 50 px; on a 1080 px wide screen
            // that is 490 by 490 px. Margins of 20, 15, 20 and 5 px are added around it.
            val params = RelativeLayout.LayoutParams(
                ProviderUtitlity.getScreenWidth(mContext) / 2 - 50,
                ProviderUtitlity.getScreenWidth(mContext) / 2 - 50
            )
            params.setMargins(20, 15, 20, 5)
            holder.itemView.layoutParams = params
            holder.tvItemFavTitle.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.black
                )
            )
            //-----------------------end
            holder.itemView.setOnClickListener {
                // Opens the detail screen with plain startActivity, so no result comes back. The
                // screen receives extras "videoLanguage" and "videoItemId", read from the list at
                // tap time using the position captured when the row was bound.
                try {
                    val intent =
                        Intent(
                            mContext,
                            ActivityVideoDetail::class.java
                        )
                    intent.putExtra(
                        "videoLanguage",
                        videos[position].lang
                    )
                    intent.putExtra(
                        "videoItemId",
                        videos[position].item_id
                    )
                    mContext.startActivity(intent)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            holder.ivItemFavIcon.setOnClickListener {
                // The favourite icon passes the bound position and the Video at that index to the
                // listener; what happens next is decided by the listener.
                listener.onItemClick(position, videos[position])
            }
        } else if (holder is ListAdViewHolder) {
            // List ad slots bind the 320x250 banner, while VIEW_AD slots bind the standard banner.
            Utils.initializeBannerAd320x250(holder.adMobView, mContext)
        } else if (holder is AdViewHolder) {
            Utils.initializeBannerAd(holder.adMobView, mContext)
        }

    }


}
