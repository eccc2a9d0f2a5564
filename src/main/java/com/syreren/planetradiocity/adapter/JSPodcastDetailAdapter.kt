/*
 * Shows a podcast detail list in which position 0 is a header card, rows flagged by `viewIyemtype`
 * become banner-ad rows, and every other row is a playable song. `getItemViewType` picks a row's
 * type from its position and flag, `onCreateViewHolder` inflates the matching layout, and
 * `onBindViewHolder` fills it in. Song rows build `IPlayer.Track` objects on background
 * coroutines, which also download the cover bitmap, and hand them to the host activity. The host
 * activity must be an `ActivityJSPodCastDetail`, a `BaseActivity` and a `SongPlayer`, because the
 * code casts it to each of these.
 */
package com.syreren.planetradiocity.adapter

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.SingleImageViewHolder
import com.syreren.planetradiocity.adapter.viewholder.SongsViewHolder
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.JokeStudioContents
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.jokestudio.ActivityJSPodCastDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JSPodcastDetailAdapter(context: AppCompatActivity, pcSonglist: List<JokeStudioContents>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater
    /**
     * Items may be null, but the list itself must stay non-null, because every member dereferences
     * it with `!!`.
     */
    var pcSongs: List<JokeStudioContents?>? = null
    val mContext: AppCompatActivity
    private val songPlayer: SongPlayer
    /**
     * These four constants are the view-type codes. `VIEW_AD` and `VIEW_AD_List` both inflate
     * `ad_view_layout` but later load different banner sizes.
     */
    private var VIEW_HEADER_FIRST = 0
    private val VIEW_AD = 1
    private val VIEW_AD_List = 2
    private val VIEW_SONS = 3
    /**
     * Any view type other than the first three, meaning `VIEW_SONS` or an unknown code, falls
     * through to the song-row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_HEADER_FIRST) {
            val view = layoutInflater.inflate(R.layout.image_single, parent, false)
            SingleImageViewHolder(view)
        } else if (viewType == VIEW_AD) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            AdViewHolder(view)
        } else if (viewType == VIEW_AD_List) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            ListAdViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.songs_pc_list, parent, false)
            SongsViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The two ad branches below unwrap this item with `!!`, so a null item at an ad position
        // throws.
        val item: JokeStudioContents? = pcSongs!![position]
        if (holder is SingleImageViewHolder) {
            Glide.with(mContext).load(DataConstant.home.jokestudio_image_url + item?.image).into(holder.imgSingle)
            holder.tvName.text = item?.title?.replace("'", "\\'")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.tvName.typeface = mContext.resources.getFont(R.font.poppins_bold)
            } else {
                holder!!.tvName.typeface = Typeface.createFromAsset(mContext.resources.assets, "fonts/poppins_bold.ttf")
            }
            // Width is the screen width minus 200, and height is the screen width minus a twelfth
            // of it. For example, a 1080 px screen gives 880 × 990, and the 100 px side margins
            // bring the row back to the full width.
            val params = RelativeLayout.LayoutParams(ProviderUtitlity.getScreenWidth(mContext) - 200, ProviderUtitlity.getScreenWidth(mContext) - ProviderUtitlity.getScreenWidth(mContext) / 12)
            params.setMargins(100, 30, 100, 10)
            holder.itemView.layoutParams = params
            holder.cvHomeItems.radius = 0f
            holder.cvHomeItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransperent))
            holder.cvHomeItems.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransperent))
            // The button is hidden, yet it still gets a listener. That listener casts `pcSongs` to
            // `ArrayList`, so it works only if the list passed in is one at runtime.
            holder.btnPlayAll.visibility = View.GONE
            holder.btnPlayAll.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (DataConstant.isInterNetAvailable()) {
                        (mContext as ActivityJSPodCastDetail).playAllJSPodcastSongs(pcSongs as ArrayList<JokeStudioContents>)
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        } else if (holder is SongsViewHolder) {
            holder.songName.text = item?.title?.replace("'", "\\'")
            holder.songDateTime.text = item?.description?.replace("'", "\\'")
            // This local is captured by both click listeners. It stays null until the background
            // job below finishes, so a queue tap made earlier does nothing. Each bind starts a
            // fresh download.
            var songTrack: IPlayer.Track? = null
            // Builds the track (with its cover bitmap, or none when the image can't be fetched) in
            // the background for the queue button
            if (DataConstant.isInterNetAvailable()) {
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        // The track id is the item id with the current epoch milliseconds
                        // appended. For example, id 42 at 1000 ms gives "421000", so repeated
                        // builds of one item get different ids.
                        val track = IPlayer.Track(pcSongs!![position]?.id.toString() + System.currentTimeMillis(), // Track Id
                                DataConstant.home.jokestudio_audio_url + pcSongs!![position]?.file_name,
                                pcSongs!![position]?.title,
                                pcSongs!![position]?.description,
                                DataConstant.VAL_JOKESTUDIO,
                                DataConstant.home.jokestudio_image_url + pcSongs!![position]?.image,
                                try { BitmapFactory.decodeStream(URL(DataConstant.home.jokestudio_image_url + pcSongs!![position]?.image).openStream()) } catch (e: IOException) { null }
                        )
                        songTrack = track
                    }
                }
            }
            // The queue button forwards the prebuilt track together with the button view itself.
            holder.actionView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (songTrack != null) {
                        (mContext as ActivityJSPodCastDetail).addToPlayerQueue(songTrack!!, holder.actionView)
                    }
                }
            })
            // A row tap builds a new track instead of reusing `songTrack`. This one is tagged
            // `VAL_PODCAST` rather than `VAL_JOKESTUDIO`, and it is passed to `addtoQueueSongs`
            // from the IO thread.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (DataConstant.isInterNetAvailable()) {
                        // The loader is shown before the background download starts.
                        mContext.runOnUiThread { (mContext as BaseActivity).showProgressLoader() }
                        GlobalScope.launch {
                            withContext(Dispatchers.IO) {
                                val track = IPlayer.Track(pcSongs!![position]?.id.toString() + System.currentTimeMillis(), // Track Id
                                        DataConstant.home.jokestudio_audio_url + pcSongs!![position]?.file_name,
                                        pcSongs!![position]?.title,
                                        pcSongs!![position]?.description,
                                        DataConstant.VAL_PODCAST,
                                        DataConstant.home.jokestudio_image_url + pcSongs!![position]?.image,
                                        try { BitmapFactory.decodeStream(URL(DataConstant.home.jokestudio_image_url + pcSongs!![position]?.image).openStream()) } catch (e: IOException) { null }
                                )
                                (mContext as ActivityJSPodCastDetail).addtoQueueSongs(track, 0, "single", null)
                            }
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        } else if (holder is ListAdViewHolder) {
            // The same flag already chose this holder type in `getItemViewType`, so this check
            // normally passes. It loads the 320×250 banner.
            if (item!!.viewIyemtype == DataConstant.KEY_ADS) {
                Utils.initializeBannerAd320x250(holder.adMobView, mContext)
            }
        } else if (holder is AdViewHolder) {
            // A row flagged `KEY_ADSFirst` gets the standard banner size from
            // `Utils.initializeBannerAd`.
            if (item!!.viewIyemtype == DataConstant.KEY_ADSFirst) {
                Utils.initializeBannerAd(holder.adMobView, mContext)
            }
        }
    }

    override fun getItemCount(): Int {
        // The count includes the header and ad rows, because they are entries of the same list.
        return pcSongs!!.size
    }

    /**
     * Position 0 is always the header, whatever its flag says. A flag on any other position
     * decides between the two ad types and a song row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position != 0) {
            if (pcSongs!![position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                VIEW_AD
            } else if (pcSongs!![position]?.viewIyemtype == DataConstant.KEY_ADS) {
                VIEW_AD_List
            } else {
                VIEW_SONS
            }
        } else {
            VIEW_HEADER_FIRST
        }
    }

    /**
     * The casts in the adapter depend on the context passed in here. If that activity does not
     * implement `SongPlayer`, the cast throws `ClassCastException` at construction.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        pcSongs = pcSonglist
        mContext = context
        songPlayer = mContext as SongPlayer
    }
}
