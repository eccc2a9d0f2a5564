/*
 * Shows favourite podcasts as fixed-size cards in a RecyclerView, with banner ad rows placed
 * wherever items are marked as ads. getItemViewType maps each Podcast's viewIyemtype to a view
 * type: KEY_ADSFirst gives a standard banner, KEY_ADS gives a 320x250 banner, and anything else
 * gives a podcast card. For each card, onBindViewHolder loads the image and title, sizes the card
 * from the screen width, opens ActivityPodCastDetail when the card is tapped, and passes taps on
 * the favourite icon to the supplied listener.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.FavouriteItemViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.data.model.Podcast
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import java.util.ArrayList

class FavPodcastListAdapter(
    context: AppCompatActivity,
    data: ArrayList<Podcast>,
    listStatus: Boolean,
    mlistener: FavouriteItemViewHolder.OnPocastItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val podcasts = data
    private val mContext = context
    private val isTure: Boolean = listStatus
    private val listener: FavouriteItemViewHolder.OnPocastItemClickListener = mlistener
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Both ad view types inflate ad_view_layout; they differ only in the banner size loaded at
     * bind time.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_AD = 1
    private val VIEW_AD_List = 2

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        if (viewType == VIEW_TYPE_ITEM) {
            val viewData = layoutInflater.inflate(R.layout.item_favourites, parent, false)

            return FavouriteItemViewHolder(viewData)

        } else if (viewType == VIEW_AD) {
            val view_ad = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            return AdViewHolder(view_ad)
        } else if (viewType == VIEW_AD_List) {
            val view_ad_list = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            return ListAdViewHolder(view_ad_list)
        }

        return super.createViewHolder(parent, viewType)

    }


    override fun getItemCount(): Int {
        return podcasts.size

    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }


    override fun getItemViewType(position: Int): Int {
        if (podcasts[position] is Podcast) {
            if (podcasts[position].viewIyemtype == DataConstant.KEY_ADSFirst) {
                return VIEW_AD
            } else if (podcasts[position].viewIyemtype == DataConstant.KEY_ADS) {
                return VIEW_AD_List
            } else
                return VIEW_TYPE_ITEM
        }
        return VIEW_AD
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var podcast = podcasts[position]

        if (holder is FavouriteItemViewHolder) {
                // The image loads only when the URL is non-null and non-empty, and spaces in it
                // become %20 before Glide loads it into the card.
                if (!podcasts[position].img_url.isNullOrEmpty()) {
                    val img_url: String =
                        podcasts[position].img_url!!.replace(" ".toRegex(), "%20")

                    Glide.with(mContext)
                        .load(img_url)
                        .into(holder.ivItemFav)
                }

                holder.tvItemFavTitle.text = podcasts[position].title?.replace("'", "\\'")
                holder.ivItemFavPlayIcon.visibility = View.VISIBLE



               // The card size comes from the screen width, and the integer division happens
               // before the subtraction. Worked: a width of 1080 gives 540, so the card is 510
               // wide and 490 high.
               var  params = RelativeLayout.LayoutParams(
                    ProviderUtitlity.getScreenWidth(mContext) / 2 - 30,
                    ProviderUtitlity.getScreenWidth(mContext) / 2 - 50
                )
                // These margins are raw pixel values and are not scaled by screen density.
                params.setMargins(20, 15, 20, 5)
                holder.itemView.layoutParams = params


                // The tap handler reads podcasts at the position captured at bind time. If lang is
                // null, the !! throws a NullPointerException, which is caught here, and no screen
                // is started.
                holder.itemView.setOnClickListener(View.OnClickListener {
                    try {
                        val intent = Intent(mContext, ActivityPodCastDetail::class.java)
                        // The detail screen gets three extras: podcastType, podcast_itemId and
                        // podcast_language.
                        intent.putExtra(
                            "podcastType",
                            podcasts[position].podcastType
                        )
                        intent.putExtra("podcast_itemId", podcasts[position].item_id)
                        intent.putExtra("podcast_language", podcasts[position].lang!!)
                        intent.putExtra("podcast_language", podcasts[position].lang!!)
                        mContext.startActivity(intent)
                    } catch (error: NullPointerException) {
                        error.printStackTrace()
                    }
                })
                // Taps on the favourite icon go to the listener with the position and podcast from
                // bind time; the adapter itself leaves its list unchanged.
                holder.ivItemFavIcon.setOnClickListener {
                    listener.onItemClick(position, podcast)
                }

        } else if (holder is ListAdViewHolder) {
            // Each ad holder loads the banner that matches its marker: a 320x250 banner for
            // KEY_ADS here, and initializeBannerAd for KEY_ADSFirst below.
            if (podcast.viewIyemtype == DataConstant.KEY_ADS) {
                Utils.initializeBannerAd320x250(holder.adMobView, mContext)
            }
        } else if (holder is AdViewHolder) {
            if (podcast.viewIyemtype == DataConstant.KEY_ADSFirst) {
                Utils.initializeBannerAd(holder.adMobView, mContext)
            }
        }
    }


}
