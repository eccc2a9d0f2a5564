/*
 * Builds the podcast list rows for a RecyclerView. Rows can be podcast cards, banner ads or a
 * loading spinner. getItemViewType picks an integer type from isHome and each row's viewIyemtype.
 * onCreateViewHolder turns that type into a layout and holder. onBindViewHolder then branches on
 * the holder's class to fill images, titles, sizes and click handlers. Tapping a podcast row
 * starts ActivityPodCastDetail with the row's type, item id and language as extras.
 */
package com.syreren.planetradiocity.adapter

import android.content.Context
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
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.LoadingViewHolder
import com.syreren.planetradiocity.adapter.viewholder.PodCastViewHolder
import com.syreren.planetradiocity.adapter.viewholder.SingleImageViewHolder
import com.syreren.planetradiocity.data.model.Podcast
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

/**
 * Adapter for podcast rows: when isHome is set every row uses the home card, otherwise each row's
 * viewIyemtype picks a list, ad or loader layout.
 */
class PodcastListAdapter(context: AppCompatActivity, private val podcasts: ArrayList<Podcast>, private val isHome: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These integer view types link getItemViewType to onCreateViewHolder. Any value outside them
     * falls through to the loader layout.
     */
    private val VIEW_PODCAST_HOME = 1
    private val VIEW_PODCAST_LIST = 2
    private val VIEW_LOADERPROGRESS = 3
    private val VIEW_AD = 4
    private val VIEW_AD_List = 5
    /**
     * The inflater is built once from the activity passed in and reused for every row this adapter
     * creates.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Holds the activity that is used for Glide, screen-width lookups, colour lookups and starting
     * the detail screen. It is set in init, and every later use dereferences it with !!.
     */
    private var mContext: AppCompatActivity? = null

    init {
        this.mContext = context
    }

    /**
     * Both ad types inflate the same ad_view_layout. They differ only in holder class, which
     * decides later whether a first-position banner or a 320x250 banner is loaded.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_PODCAST_HOME) {
            val view = layoutInflater.inflate(R.layout.inflate_radio_item, parent, false)
            PodCastViewHolder(view)
        } else if (viewType == VIEW_PODCAST_LIST)
        {
            val view = layoutInflater.inflate(R.layout.item_podcast, parent, false)
            SingleImageViewHolder(view)
        }
        else if (viewType == VIEW_AD) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            AdViewHolder(view)
        }
        else if (viewType == VIEW_AD_List) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            ListAdViewHolder(view)
        }
        else {
            val view = layoutInflater.inflate(R.layout.progress_layout, parent, false)
            LoadingViewHolder(view)
        }
    }

    /**
     * Ad and loader rows are entries in the same podcasts list, so they count toward this total.
     */
    override fun getItemCount(): Int {
        return podcasts.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }


    /**
     * isHome overrides everything, so in home mode even rows flagged as ads are bound as podcast
     * cards. KEY_ADSFirst is tested before KEY_ADS, so a row matching both shows the first-ad
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isHome) {
            VIEW_PODCAST_HOME
        } else {
            // A null entry stands for the loading row at the end of a page, so it maps to the
            // progress layout.
            if (podcasts[position] != null) {
                if (podcasts[position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                    VIEW_AD
                } else {
                    if (podcasts[position]?.viewIyemtype == DataConstant.KEY_ADS)
                        return VIEW_AD_List
                    else
                        VIEW_PODCAST_LIST
                }
            } else {
                VIEW_LOADERPROGRESS
            }
        }
    }

    /**
     * Binding branches on the holder's class, not the view type. Each holder class is created by
     * exactly one branch of onCreateViewHolder, so each branch here handles one view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val podcast = podcasts[position]
        if (holder is PodCastViewHolder) {
            if(podcast.img_url != null) {
                if (podcast.img_url!!.length > 0) {
                    val imageUrl = podcast.img_url
                    // Spaces are percent-encoded before the URL reaches Glide. For example, "a
                    // b.jpg" becomes "a%20b.jpg". Other characters pass through unchanged.
                    var img: String = imageUrl!!.replace(" ".toRegex(), "%20")
                    Glide.with(mContext!!).load(img).into(holder.imgPodcast!!)
                }
            }
            if(podcast.title != null) {
                if (podcast.title!!.length > 0)
                    holder.poadcastName!!.setText(podcast.title)
            }


            val parms = holder.itemView.layoutParams as RecyclerView.LayoutParams

            // Sizes come from screen width using integer division. With a width of 1080, the card
            // is 1080/3-20 = 340 wide and 540-180+10 = 370 tall.
            parms.width = (ProviderUtitlity.getScreenWidth(mContext!!) / 3) - 20
            parms.height = (ProviderUtitlity.getScreenWidth(mContext!!) / 2) - (ProviderUtitlity.getScreenWidth(mContext!!) / 6) + 10

            // The margins are left 20, top 10, right 0 and bottom 10, so home cards have spacing
            // only on their left.
            parms.setMargins(20, 10, 0, 10)

            holder.itemView.layoutParams = parms
            holder.itemView.layoutParams = parms

            // If lang is null, the !! throws a NullPointerException, which is caught and printed,
            // so the tap opens nothing. The position is captured when the row is bound.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    try{
                        val intent = Intent(mContext, ActivityPodCastDetail::class.java)
                        intent.putExtra("podcastType", podcasts[position].podcastType)
                        intent.putExtra("podcast_itemId", podcasts[position].item_id)
                        intent.putExtra("podcast_language", podcasts[position].lang!!)
                        mContext!!.startActivity(intent)
                    }catch (e : NullPointerException) {
                        e.printStackTrace();
                    }
                }
            })
        } else if(holder is SingleImageViewHolder){
            if(podcast.img_url != null) {
                if (podcast.img_url!!.length > 0) {
                    val imageUrl = podcast.img_url
                    var img: String = imageUrl!!.replace(" ".toRegex(), "%20")
                    Glide.with(mContext!!).load(img).into(holder.imgSingle!!)
                }
            }


            // The image card is square-ish in proportion to the screen. With a width of 1080, it
            // is 360-50 = 310 wide by 360-80 = 280 tall.
            holder.cvImage.layoutParams = RelativeLayout.LayoutParams(
                    (ProviderUtitlity.getScreenWidth(mContext!!) / 3) - 50,
                    (ProviderUtitlity.getScreenWidth(mContext!!) / 3) - 80)

            // The first list row gets a top margin of -10, pulling it up against whatever sits
            // above the list. Every other row gets 10 on all sides.
            if (position == 0) {
                val parms = holder.itemView.layoutParams as RecyclerView.LayoutParams
                parms.setMargins(10, -10, 10, 0)
            } else {
                val parms = holder.itemView.layoutParams as RecyclerView.LayoutParams
                parms.setMargins(10, 10, 10, 10)
            }

            holder.tvName.text = podcasts[position].title
            // The card's corner radius is removed and its background made transparent, so only the
            // image and title show in list mode.
            holder.cvHomeItems.radius = 0f
            holder.cvHomeItems.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorTransperent))
            holder.cvHomeItems.setCardBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorTransperent))
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    try{
                        val intent = Intent(mContext, ActivityPodCastDetail::class.java)
                        intent.putExtra("podcastType", podcasts[position].podcastType)
                        intent.putExtra("podcast_itemId", podcasts[position].item_id)
                        intent.putExtra("podcast_language", podcasts[position].lang!!)
                        mContext!!.startActivity(intent)
                    }catch (e : NullPointerException) {
                        e.printStackTrace();
                    }
                }
            })
        } else if(holder is LoadingViewHolder){

        }
        else if(holder is ListAdViewHolder)
        {
            // The viewIyemtype check is repeated before loading. ListAdViewHolder rows get the
            // 320x250 banner from Utils.initializeBannerAd320x250.
            if (podcasts[position]?.viewIyemtype == DataConstant.KEY_ADS)
                Utils.initializeBannerAd320x250(holder.adMobView, mContext!!)
        }
        else if(holder is AdViewHolder){

            // The KEY_ADSFirst row loads its banner through Utils.initializeBannerAd, the other ad
            // loader in Utils.
            if (podcasts[position]?.viewIyemtype == DataConstant.KEY_ADSFirst)
                Utils.initializeBannerAd(holder.adMobView, mContext!!)
        }
    }
}
