/*
 * Shows video cards sized from the screen width and opens ActivityVideoDetail for the tapped
 * video. There is a single view type: onCreateViewHolder always builds a VideoHomeItemViewHolder
 * from home_video, and onBindViewHolder casts back to it. onBindViewHolder then loads the
 * thumbnail and title, sizes the card and sets the click handler.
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
import com.syreren.planetradiocity.adapter.viewholder.VideoHomeItemViewHolder
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.ProviderUtitlity

class VideoHomeAdapter(context: AppCompatActivity, videos: List<Video>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater
    private val mContext: AppCompatActivity
    private val homeVideos: List<Video>
    private val songPlayer: SongPlayer

    init {
        layoutInflater = LayoutInflater.from(context)
        homeVideos = videos
        mContext = context
        // The host activity must implement SongPlayer; otherwise this cast throws
        // ClassCastException when the adapter is built.
        songPlayer = mContext as SongPlayer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHomeItemViewHolder {
        val view = layoutInflater.inflate(R.layout.home_video, parent, false)
        return VideoHomeItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return homeVideos.size
    }

    /**
     * Defers to RecyclerView's default, so items have no stable ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = homeVideos[position]
        val itemHolder = holder as VideoHomeItemViewHolder
        // An empty img_url skips the Glide request, and a null or empty title leaves the text view
        // untouched.
        val len = video.img_url.length
        if (len > 0) {
            Glide.with(mContext).load(video.img_url)

                .into(itemHolder.mImage)
        }
        val title = video.title
        if (title != null && !title.isEmpty()) {
            itemHolder.videoTitle.text = title
        }

        // At a 1080 px screen width, integer division makes the card 1080 - 180 = 900 wide and 540
        // + 180 = 720 tall. It also gets a 20 px left margin and 10 px above and below.
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        layoutParams.width =
            ProviderUtitlity.getScreenWidth(mContext) - ProviderUtitlity.getScreenWidth(mContext) / 6
        layoutParams.height =
            ProviderUtitlity.getScreenWidth(mContext) / 2 + ProviderUtitlity.getScreenWidth(mContext) / 6
        layoutParams.setMargins(20, 10, 0, 10)
        holder.itemView.layoutParams = layoutParams

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The detail screen receives the video's language and item id as extras; a
                // NullPointerException during launch is printed and the tap does nothing.
                try {
                    val intentVideoDetail = Intent(mContext, ActivityVideoDetail::class.java)
                    intentVideoDetail.putExtra(
                        "videoLanguage",
                        homeVideos[position].lang
                    )
                    intentVideoDetail.putExtra("videoItemId", homeVideos[position].item_id)
                    mContext.startActivity(intentVideoDetail)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        })
    }
}
