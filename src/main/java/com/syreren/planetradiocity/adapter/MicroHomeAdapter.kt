/*
 * Shows one full-width image tile per Microactivities entry. Tapping a tile logs the tap through
 * Utils.firebaselogBoleToClick and then opens the entry's media_url in ActivityWebView. Every item
 * uses SingleImageViewHolder, so there is only one view type. The constructor also casts the
 * activity to SongPlayer, tying this adapter to activities that implement it.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.SingleImageViewHolder
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.Microactivities
import com.syreren.planetradiocity.ui.webview.ActivityWebView
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

class MicroHomeAdapter(context: AppCompatActivity, microActivity: List<Microactivities>) : RecyclerView.Adapter<ViewHolder>() {
    private val layoutInflater: LayoutInflater
    private val microActivities: List<Microactivities>
    private val mContext: AppCompatActivity

    private val songPlayer: SongPlayer
    /**
     * The single layout, image_single, serves every position, so getItemViewType is left to its
     * default.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleImageViewHolder {
        val view = layoutInflater.inflate(R.layout.image_single, parent, false)
        return SingleImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return microActivities!!.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val microActivity = microActivities[position]
        // Null entries are skipped, and nothing about that holder is changed in this bind.
        if (microActivity != null) {
            val singleImageHolder = holder as SingleImageViewHolder
            // Both cards get square corners.
            singleImageHolder.cvImage!!.radius = 0f
            singleImageHolder.cvHomeItems!!.radius = 0f
            // Spaces in img_url are percent-encoded before loading, so "a b.png" becomes
            // "a%20b.png". An empty img_url skips the load.
            if (microActivity.img_url.length > 0) {
                val imgUrl: String = microActivity!!.img_url.replace(" ".toRegex(), "%20")
                Glide.with(mContext!!).load(imgUrl).into(holder.imgSingle!!)
            }
            // The name label is hidden, so the tile shows only the image.
            singleImageHolder.tvName!!.visibility = View.GONE
            // Each tile spans the full screen width and is one third of it less 40 px tall. On a
            // 1080 px screen it is 1080 × 320 px.
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.width = ProviderUtitlity.getScreenWidth(mContext!!)
            params.height =
                ProviderUtitlity.getScreenWidth(mContext!!) / 3 - 40
            holder.itemView.layoutParams = params
            holder.itemView.setOnClickListener(View.OnClickListener {
                try {
                    // The tap is logged with the entry's title before the web view is started. A
                    // NullPointerException from logging is caught below, and the page is then not
                    // opened.
                    Utils.firebaselogBoleToClick(
                        mContext!!,
                        DataConstant.GA_VALUE_EVENTCATEGORY_BOLETOHCLICK,
                        DataConstant.GA_SCREEN_NAME_BOLETOSCREEN,
                        DataConstant.GA_VALUE_EVENTCATEGORY_BOLETOHCLICK,
                        microActivity.title
                    )
                    val intent = Intent(mContext!!, ActivityWebView::class.java)
                    // A null media_url or title throws here and is caught below, so the tap then
                    // only prints a stack trace.
                    intent.putExtra("webpage_url", microActivity.media_url!!)
                    intent.putExtra("webpage_title", microActivity.title!!)
                    mContext!!.startActivity(intent)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            })
        }
    }

    init {
        layoutInflater = LayoutInflater.from(context)
        microActivities = microActivity
        mContext = context
        // The activity passed in must implement SongPlayer. Otherwise this cast throws
        // ClassCastException as soon as the adapter is constructed.
        songPlayer = mContext as SongPlayer
    }
}
