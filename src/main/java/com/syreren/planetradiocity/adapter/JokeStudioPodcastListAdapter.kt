/*
 * Feeds a RecyclerView with a mixed list of joke-studio podcast categories and banner-ad slots.
 * getItemViewType reads each item's viewIyemtype to pick one of three view-type codes, and
 * onCreateViewHolder inflates the layout and holder for that code. onBindViewHolder then branches
 * on the holder's class, either filling a category tile or starting a banner ad. Podcast tiles
 * load their image with Glide, size themselves from the screen width, and open
 * ActivityJSPodCastDetail when tapped. The adapter keeps the list it is given rather than a copy,
 * so the item count and every bind follow that list as it currently stands.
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
import com.syreren.planetradiocity.data.model.JokeStudioPodcastContents
import com.syreren.planetradiocity.ui.jokestudio.ActivityJSPodCastDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

/**
 * The context must be an AppCompatActivity, because it is used both to inflate item views and to
 * launch the detail activity on tap.
 */
class JokeStudioPodcastListAdapter(context: AppCompatActivity, data: ArrayList<JokeStudioPodcastContents>, listStatus: Boolean) : RecyclerView.Adapter<ViewHolder>(){
    private val layoutInflater: LayoutInflater
    private val mContext: AppCompatActivity
    private val jokeStudioLists: List<JokeStudioPodcastContents>
    /**
     * These view-type codes are returned by getItemViewType and matched again in
     * onCreateViewHolder, so both methods must use the same values.
     */
    private val VIEW_PODCAST_LIST = 1
    private val VIEW_AD = 2
    private val VIEW_AD_List = 3
    private val isTure: Boolean
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        val view: View
        if (viewType == VIEW_PODCAST_LIST) {
            view = layoutInflater.inflate(R.layout.item_jokestudio, parent, false)
            viewHolder = JockstudioViewHolder(view)
            return viewHolder
        } else if (viewType == VIEW_AD) {
            // Both ad codes inflate the same ad_view_layout. Only the holder class differs, and
            // onBindViewHolder uses that class to choose the banner size.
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
        var viewItemTy = VIEW_PODCAST_LIST
        // An item whose viewIyemtype equals DataConstant.KEY_ADSFirst maps to VIEW_AD (2), and one
        // equal to KEY_ADS maps to VIEW_AD_List (3). Every other value maps to VIEW_PODCAST_LIST
        // (1).
        if (jokeStudioLists[position] != null) {
            if (jokeStudioLists[position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                viewItemTy = VIEW_AD
            } else if (jokeStudioLists[position]?.viewIyemtype == DataConstant.KEY_ADS) {
                viewItemTy = VIEW_AD_List
            } else {
                viewItemTy = VIEW_PODCAST_LIST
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
        val jokeStudioItem = jokeStudioLists[position]
        if (holder is JockstudioViewHolder) {
            // Glide is asked for an image only when category_image is non-empty. Otherwise imageJS
            // is not touched in this bind.
            if (jokeStudioItem!!.category_image != null && jokeStudioItem!!.category_image.length > 0) {
                // The full URL is the jokestudio_image_url prefix from DataConstant.home with the
                // file name appended directly, with no separator added between them.
                val imageUrl: String =
                    DataConstant.home.jokestudio_image_url + jokeStudioItem!!.category_image
                Glide.with(mContext).load(imageUrl).into(holder.imageJS)
            }
            // A null or empty category_name is shown as an empty string.
            holder.txtName.text = if (TextUtils.isEmpty(jokeStudioLists[position]!!.category_name)) "" else jokeStudioLists[position]!!.category_name
            val params = holder.txtName.layoutParams as RelativeLayout.LayoutParams
            // The name label is fixed at 300 px wide, whatever the screen size.
            params.width = 300
            holder.txtName.layoutParams = params
            // The image card becomes a square of one third of the screen width less 50 px. On a
            // 1080 px wide screen that is 1080 / 3 - 50 = 310 px per side.
            holder.cvImage.layoutParams = RelativeLayout.LayoutParams(
                ProviderUtitlity.getScreenWidth(mContext) / 3 - 50, ProviderUtitlity.getScreenWidth(
                    mContext
                ) / 3 - 50
            )
            // This reads back the params object just assigned and sets a 20 px left margin and a
            // 10 px top margin on it, so it has to run after the assignment above.
            val cardParams = holder.cvImage.layoutParams as RelativeLayout.LayoutParams
            cardParams.setMargins(20, 10, 0, 0)
            // Square corners plus a transparent fill, set both as the view background and as the
            // card background, leave only the image and the label visible.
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
                        ActivityJSPodCastDetail::class.java
                    )
                    intent.putExtra("comingFrom", "List")
                    // The category_id of the item captured in this bind tells the detail screen
                    // which category to show. The "comingFrom" extra marks the launch as coming
                    // from the list.
                    intent.putExtra("podcast_itemId", jokeStudioItem!!.category_id)
                    mContext.startActivity(intent)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

        } else if (holder is ListAdViewHolder) {
            // List ad slots get the 320x250 banner. This check repeats the viewIyemtype test
            // already made in getItemViewType.
            if (jokeStudioItem!!.viewIyemtype == DataConstant.KEY_ADS) {
                Utils.initializeBannerAd320x250(holder.adMobView, mContext)
            }
        } else if (holder is AdViewHolder) {
            // The first-ad slot gets the standard banner from Utils.initializeBannerAd instead.
            if (jokeStudioItem!!.viewIyemtype == DataConstant.KEY_ADSFirst) {
                Utils.initializeBannerAd(holder.adMobView, mContext)
            }
        }
    }

    /**
     * The init block runs after the property initialisers and assigns the vals declared above from
     * the constructor arguments.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        jokeStudioLists = data
        this.mContext = context
        isTure = listStatus
    }
}
