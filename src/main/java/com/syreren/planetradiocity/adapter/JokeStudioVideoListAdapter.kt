/*
 * Binds a RecyclerView to a list of joke-studio videos interleaved with banner-ad entries. Each
 * item's viewIyemtype decides its view-type code in getItemViewType, and onCreateViewHolder turns
 * that code into a holder. onBindViewHolder dispatches on the holder class, either drawing a video
 * tile or loading a banner. Video tiles show a Glide thumbnail built from file_name, are sized
 * from the screen width, and start ActivityJokeStudioVideoDetail with the item's id when tapped.
 * The list passed in is held by reference and drives both the item count and each bind.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.JockstudioViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.data.model.JokeStudioContents
import com.syreren.planetradiocity.ui.jokestudio.ActivityJokeStudioVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

class JokeStudioVideoListAdapter(context: AppCompatActivity, data: ArrayList<JokeStudioContents>, listStatus: Boolean) : RecyclerView.Adapter<ViewHolder>(){
    private val layoutInflater: LayoutInflater
    private val mContext: AppCompatActivity
    private val jokeStudioLists: List<JokeStudioContents>
    /**
     * getItemViewType produces these codes and onCreateViewHolder consumes them, so the two
     * methods must stay in step.
     */
    private val VIEW_VIDEO_LIST = 1
    private val VIEW_AD = 2
    private val VIEW_AD_List = 3
    private val isTure: Boolean
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        val view: View
        if (viewType == VIEW_VIDEO_LIST) {
            view = layoutInflater.inflate(R.layout.item_jokestudio, parent, false)
            viewHolder = JockstudioViewHolder(view)
            return viewHolder
        } else if (viewType == VIEW_AD) {
            // Both ad codes inflate ad_view_layout. The holder class chosen here decides later
            // which banner size gets loaded.
            view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            viewHolder = AdViewHolder(view)
            return viewHolder
        } else if (viewType == VIEW_AD_List) {
            view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            viewHolder = ListAdViewHolder(view)
            return viewHolder
        }
        return super.createViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        var viewItemTy = VIEW_VIDEO_LIST
        // A KEY_ADSFirst item gives VIEW_AD (2), and a KEY_ADS item gives VIEW_AD_List (3). Any
        // other viewIyemtype gives VIEW_VIDEO_LIST (1).
        if (jokeStudioLists[position] != null) {
            if (jokeStudioLists[position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                viewItemTy = VIEW_AD
            } else if (jokeStudioLists[position]?.viewIyemtype == DataConstant.KEY_ADS) {
                viewItemTy = VIEW_AD_List
            } else {
                viewItemTy = VIEW_VIDEO_LIST
            }
        } else {
            viewItemTy = super.getItemViewType(position)
        }
        return viewItemTy
    }

    override fun getItemCount(): Int {
        return jokeStudioLists.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contentVideo = jokeStudioLists[position]
        if (holder is JockstudioViewHolder) {
            // The thumbnail is loaded only for a non-empty file_name. Its URL is the
            // jokestudio_video_thumbnil_url prefix, then file_name, then "/0.jpg", so a file_name
            // of "abc" yields a URL ending in "abc/0.jpg".
            if (contentVideo!!.file_name != null && contentVideo!!.file_name.length > 0) {
                val imageUrl: String =
                    DataConstant.home.jokestudio_video_thumbnil_url + contentVideo!!.file_name + "/0.jpg"
                Glide.with(mContext).load(imageUrl).into(holder.imageJS)
            }
            // A null or empty title falls back to an empty string.
            holder.txtName.text = if (TextUtils.isEmpty(jokeStudioLists[position]!!.title)) "" else jokeStudioLists[position]!!.title
            // Unlike the podcast list, the label keeps its layout width here, and only the image
            // card is resized. The card becomes a square of screen width / 3 - 50 px, and integer
            // division drops any remainder: on a 670 px screen that is 223 - 50 = 173 px.
            holder.cvImage.layoutParams = RelativeLayout.LayoutParams(
                ProviderUtitlity.getScreenWidth(mContext) / 3 - 50, ProviderUtitlity.getScreenWidth(
                    mContext
                ) / 3 - 50
            )
            // This mutates the params object just set on cvImage, giving 20 px left and 10 px top
            // margins, and it must follow that assignment.
            val cardParams = holder.cvImage.layoutParams as RelativeLayout.LayoutParams
            cardParams.setMargins(20, 10, 0, 0)
            // Square corners and a transparent view and card background mean the card draws
            // nothing of its own around the thumbnail.
            holder.cvJokestudio.radius = 0f
            holder.cvJokestudio.setBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorTransperent
                )
            )
            holder.cvJokestudio.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorTransperent
                )
            )
            holder.itemView.setOnClickListener {
                try {
                    val intent = Intent(
                        mContext,
                        ActivityJokeStudioVideoDetail::class.java
                    )
                    // The id is read from the list when the tap happens, at the position this
                    // holder was bound to, and sent as "videoItemId".
                    intent.putExtra("videoItemId", jokeStudioLists[position]!!.id)
                    mContext.startActivity(intent)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

        } else if (holder is ListAdViewHolder) {
            // List ad slots load the 320x250 banner through Utils.
            if (contentVideo!!.viewIyemtype == DataConstant.KEY_ADS) {
                Utils.initializeBannerAd320x250(holder.adMobView, mContext)
            }
        } else if (holder is AdViewHolder) {
            // The first-ad slot loads the standard banner through Utils.initializeBannerAd.
            if (contentVideo!!.viewIyemtype == DataConstant.KEY_ADSFirst) {
                Utils.initializeBannerAd(holder.adMobView, mContext)
            }
        }
    }

    /**
     * The init block assigns the declared vals from the constructor arguments once the property
     * initialisers have run.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        jokeStudioLists = data
        this.mContext = context
        isTure = listStatus
    }
}
