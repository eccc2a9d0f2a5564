/*
 * Binds the tracks of the current play queue to rows showing title, album and artwork, and
 * forwards taps to the ActivityPlayerQueue that owns the adapter. A tap on the row asks that
 * activity to start the song at its position. A tap on the menu icon asks it to delete that track,
 * passing the icon view along.
 */
package com.syreren.planetradiocity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.PlayerQueueViewHolder
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue

class PlayerQueueAdapter(
    context: ActivityPlayerQueue,
    data: List<IPlayer.Track>,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val playingQueue: List<IPlayer.Track> = data
    private val mContext: ActivityPlayerQueue = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerQueueViewHolder {
        val v = layoutInflater.inflate(R.layout.item_player_queue, parent, false)
        return PlayerQueueViewHolder(v)
    }

    override fun getItemCount(): Int {

        return playingQueue!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlayerQueueViewHolder) {
            val track = playingQueue[position]
            if (track != null) {
                holder.tvPlayerSongTitle.text = track!!.title
                holder.tvPlayerDetails.text = track.album
                // imageUri must not be null, because the !! throws; an empty string skips the
                // image load.
                if (track.imageUri!!.length > 0) {
                    // Encode spaces and unescape slashes before loading the artwork
                    var imageurls = track.imageUri!!.replace(" ".toRegex(), "%20")
                    imageurls = imageurls.replace("\\/".toRegex(), "/")
                    // After rewriting, for example "cover art.jpg" becomes "cover%20art.jpg",
                    // Glide loads the result, using the host activity as its lifecycle owner.
                    Glide.with(mContext as FragmentActivity).load(imageurls)
                        .into(holder.ivSongPlayerQueue);
                }

                holder.ivMenuPlayer.setOnClickListener(View.OnClickListener {
                    // position is the value captured at bind time, so the host receives the index
                    // as of this row's last bind.
                    mContext!!.deleteSelectedSong(
                        position,
                        track,
                        holder.ivMenuPlayer
                    )
                })
                holder.itemView.setOnClickListener {
                    mContext!!.startNewSong(position)
                }
            }


        }
    }

}
