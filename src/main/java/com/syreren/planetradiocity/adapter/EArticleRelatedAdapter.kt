/*
 * Shows related entertainment articles under an article detail screen, mixing article rows and
 * banner ad rows from one list. getItemViewType marks an entry as an ad row when its viewIyemtype
 * equals DataConstant.KEY_ADS, and onCreateViewHolder picks the layout from that type. Article
 * rows load an image, show the title and a "Read More" link, and reopen ActivityEArticleDetails on
 * tap with the whole related list.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.RelatedArticleHolder
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.ui.entertainment.ActivityEArticleDetails
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils
import java.util.ArrayList

/* **********************************************************************
 *
 *
 * Adapter of related article items gets data
 * from data provider and bind with the ViewHolder
 *
 *
 * ******************************************************************* */
class EArticleRelatedAdapter(
    context: ActivityEArticleDetails,
    private val relatedEArticle: ArrayList<Entertainment>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater
    private val mContext: ActivityEArticleDetails

    /**
     * These are the view type ids; onCreateViewHolder only tests VIEW_AD_List, and every other id
     * gets the article layout.
     */
    private val VIEW_ENT_LIST = 1
    private val VIEW_AD_HOME = 2
    private val VIEW_AD_List = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == VIEW_AD_List) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            return ListAdViewHolder(view)

        } else {
            val view = layoutInflater.inflate(R.layout.inflate_related_article, parent, false)
            return RelatedArticleHolder(view)

        }

    }

    override fun getItemCount(): Int {
        return relatedEArticle.size
    }

    /**
     * Each entry is an Entertainment, so the result depends on viewIyemtype: KEY_ADS gives
     * VIEW_AD_List, and any other value, null included, gives VIEW_ENT_LIST.
     */
    override fun getItemViewType(position: Int): Int {
        if (relatedEArticle[position] is Entertainment) {
            val entertainment = relatedEArticle[position]
            if (entertainment?.viewIyemtype == DataConstant.KEY_ADS) {
                return VIEW_AD_List
            } else {
                return VIEW_ENT_LIST
            }
        } else {
            return VIEW_AD_HOME
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entertainment = relatedEArticle[position]
        if (holder is RelatedArticleHolder) {
            // Glide ties the image request to the activity's lifecycle.
            Glide.with(mContext).load(entertainment.img_url).into(holder.ivHImg)

            entertainment?.let {
                if (!(it.title).isNullOrEmpty()) {
                    // API 24 and above use HtmlCompat in legacy mode; older versions use the
                    // deprecated Html.fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.tvHTitle.text = HtmlCompat.fromHtml(it.title!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

                    } else {
                        @Suppress("DEPRECATION")
                        holder.tvHTitle.text = Html.fromHtml(it.title)

                    }
                }
            }

            // Each apostrophe gets a backslash in front, so a title such as it's is set as it\'s.
            holder.tvHTitle.text = entertainment?.title?.replace("'","\\'")
            holder.tvHMore.text = "Read More"
            // The underline flag is ORed into the existing paint flags, so other flags on the
            // TextView are kept.
            holder.tvHMore.paintFlags = holder.tvHMore.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            // The tap sends the full related list as JSON, plus the tapped position, its language
            // and item id, and a "comingFrom" marker.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, ActivityEArticleDetails::class.java)
                    intent.putExtra("entertainment_photo_language", relatedEArticle[position]?.lang)
                    val data = Gson().toJson(relatedEArticle)
                    intent.putExtra("entertainment_photo_position", position)
                    intent.putExtra("entertainment_article", data)
                    // item_id must be non-null, or the click throws a NullPointerException.
                    intent.putExtra("entertainment_photo_itemId", relatedEArticle[position]?.item_id!!)
                    intent.putExtra("comingFrom", "RelatedArticle")
                    mContext.startActivity(intent)
                }
            })

        } else if (holder is ListAdViewHolder) {
            // The ad type is checked again before the holder's adMobView and the activity go to
            // Utils.initializeBannerAd320x250.
            if (entertainment?.viewIyemtype ?: null == DataConstant.KEY_ADS) {
                Utils.initializeBannerAd320x250(holder.adMobView, mContext)

            }
        }
    }

    /**
     * The inflater is created once from the activity and shared by all rows.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        mContext = context
    }
}
