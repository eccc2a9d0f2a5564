/*
 * Shows a podcast's detail list in a RecyclerView. Position 0 is a header image with a title,
 * entries flagged as ads become banner rows, and every other entry is an episode row.
 * getItemViewType picks one of four type codes, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder fills it from pcSongs at the same position. Episode rows build an
 * IPlayer.Track on the IO dispatcher, using the first entry's media_url for the album art, and
 * hand it to the host activity to queue or play. The host activity is cast to SongPlayer,
 * ActivityPodCastDetail and BaseActivity, so it has to be all three.
 */
package com.syreren.planetradiocity.adapter

import android.app.Activity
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
import com.syreren.planetradiocity.data.model.Song
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.ui.base.BaseActivity
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PCDetailAdapter constructor(context: AppCompatActivity, pcSonglist: List<Song>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    internal var pcSongs: List<Song> = pcSonglist
    internal val mContext: AppCompatActivity = context
    /**
     * Assigned once in init by casting the activity, so constructing the adapter throws
     * ClassCastException if the activity does not implement SongPlayer.
     */
    private val songPlayer: SongPlayer
    /**
     * Type codes returned by getItemViewType and matched in onCreateViewHolder; they only need to
     * be distinct from each other.
     */
    private var VIEW_HEADER_FIRST: Int = 0
    private val VIEW_AD: Int = 1
    private val VIEW_AD_List: Int = 2
    private val VIEW_SONS: Int = 3


    init {
        songPlayer = mContext as SongPlayer
    }


    /**
     * Position 0 is the header whatever its viewIyemtype is. Other positions test KEY_ADSFirst
     * before KEY_ADS, so position 3 flagged KEY_ADS gives VIEW_AD_List (2) and an unflagged
     * position 4 gives VIEW_SONS (3).
     */
    override fun getItemViewType(position: Int): Int {
        return if (0 == position) VIEW_HEADER_FIRST
        else if (pcSongs[position].viewIyemtype == DataConstant.KEY_ADSFirst) VIEW_AD else if (pcSongs[position].viewIyemtype == DataConstant.KEY_ADS) VIEW_AD_List
        else VIEW_SONS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        if (viewType == VIEW_HEADER_FIRST) {
            viewHolder = SingleImageViewHolder(layoutInflater.inflate(R.layout.image_single, parent, false))
        } else if (viewType == VIEW_AD) {
            viewHolder = AdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else if (viewType == VIEW_AD_List) {
            // Both ad types inflate the same layout and differ only in holder class and in the
            // banner size loaded when bound.
            viewHolder = ListAdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else {
            viewHolder = SongsViewHolder(layoutInflater.inflate(R.layout.songs_pc_list, parent, false))
        }

        return viewHolder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = pcSongs[position]
        if (holder is SingleImageViewHolder) {
            // Spaces in the URL become %20 before loading, and a null media_url passes null to
            // Glide. The same first-entry URL also supplies the album art for every episode track.
            Glide.with(mContext)
                .load(if (item.media_url == null) null else item.media_url.replace(" ".toRegex(), "%20"))
                .into(holder.imgSingle)

            // The play-all button is hidden, so the click listener set below is attached but
            // cannot be tapped while it stays GONE.
            holder.btnPlayAll.visibility = View.GONE

            holder.tvName.text = item.title

            // Resources.getFont exists only from API 26, so older devices load the same face from
            // the bundled assets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.tvName.typeface = mContext.getResources().getFont(R.font.poppins_bold)
            } else {
                holder.tvName.typeface = Typeface.createFromAsset(mContext.getResources().getAssets(), "fonts/poppins_bold.ttf")
            }

            // Sizes are in pixels. The width leaves room for the 100 px side margins, and the
            // height is the screen width less a twelfth. A 1080 px wide screen gives 880 by 990.
            val params = RelativeLayout.LayoutParams(ProviderUtitlity.getScreenWidth(mContext as Activity) - 200,
                    ProviderUtitlity.getScreenWidth(mContext!!) - ProviderUtitlity.getScreenWidth(mContext!!) / 12)
            params.setMargins(100, 30, 100, 10)
            holder.itemView.setLayoutParams(params)

            // A zero radius and transparent colours make the card show as a plain image.
            holder.cvHomeItems.radius = 0f
            holder.cvHomeItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransperent))
            holder.cvHomeItems.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransperent))




            holder.btnPlayAll.setOnClickListener {
                // Passes the whole list to playAllpodcastSongs, header and ad entries included.
                if (DataConstant.isInterNetAvailable()) {
                    (mContext as ActivityPodCastDetail).playAllpodcastSongs(pcSongs as ArrayList<Song>)

                }
                else Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } else if (holder is SongsViewHolder) {
            holder.songName.text = item.title
            holder.songDateTime.text = item.date
            // A local variable shared by the coroutine and the click listener. It stays null until
            // the background build finishes, so tapping the action view earlier, or after binding
            // while offline, does nothing.
            var track: IPlayer.Track? = null
            // Prepare the track in the background so the action view can queue it later
            if (DataConstant.isInterNetAvailable()) {
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        // Appending the current millis makes each build unique, so item 42 at 5000
                        // ms gives "425000" and queuing the same episode twice yields distinct
                        // ids.
                        val trackId = pcSongs[position].item_id.toString() + System.currentTimeMillis()
                        val filePath = pcSongs[position].media_url.replace(" ".toRegex(), "%20")
                        val title = pcSongs[position].title
                        val summary = pcSongs[position].summary
                        val type = DataConstant.VAL_PODCAST
                        // The big image path keeps the raw URL with unescaped spaces, while the
                        // album-art fetch escapes them.
                        val bigImagePath = pcSongs[0].media_url
                        // The network read runs on the IO dispatcher because it cannot run on the
                        // main thread. decodeStream returns null for undecodable data, and an
                        // unreachable image gives null too, so the track is built without art.
                        val albumArt = try { BitmapFactory.decodeStream(URL(pcSongs[0].media_url.replace(" ".toRegex(), "%20")).openStream()) } catch (e: IOException) { null }
                        track = IPlayer.Track(trackId, filePath, title, summary, type, bigImagePath, albumArt)

                    }
                }
            }
            holder.actionView.setOnClickListener {
                if (track != null) {
                    (mContext as ActivityPodCastDetail).addToPlayerQueue(track!!, holder.actionView)
                }
            }


            holder.itemView.setOnClickListener {
                if (DataConstant.isInterNetAvailable()) {
                    // The loader is shown on the UI thread before the IO work starts, and
                    // addtoQueueSongs is then called from the IO coroutine.
                    mContext.runOnUiThread {
                        (mContext as BaseActivity).showProgressLoader()
                    }

                    GlobalScope.launch {
                        withContext(Dispatchers.IO) {
                            // The track is rebuilt on tap, fetching the art again, rather than
                            // reusing the prefetched track, which may still be null.
                            val trackId = pcSongs[position].item_id.toString() + System.currentTimeMillis()
                            val filePath = pcSongs[position].media_url.replace(" ".toRegex(), "%20")
                            val title = pcSongs[position].title
                            val summary = pcSongs[position].summary
                            val type = DataConstant.VAL_PODCAST
                            val bigImagePath = pcSongs[0].media_url
                            val albumArt = try { BitmapFactory.decodeStream(URL(pcSongs[0].media_url.replace(" ".toRegex(), "%20")).openStream()) } catch (e: IOException) { null }
                            val tempTrack = IPlayer.Track(trackId, filePath, title, summary, type, bigImagePath, albumArt)
                            (mContext as ActivityPodCastDetail).addtoQueueSongs(tempTrack, 0, "single", null)

                        }
                    }
                } else Toast.makeText(mContext, mContext.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } else if (holder is ListAdViewHolder) {
            // List-ad rows load a 320x250 banner and first-ad rows load the default banner, and
            // each bind initialises the banner again.
            if (item.viewIyemtype == DataConstant.KEY_ADS) {
                Utils.initializeBannerAd320x250(holder.adMobView, mContext)
            }
        } else if (holder is AdViewHolder) {
            if (item.viewIyemtype == DataConstant.KEY_ADSFirst) {
                Utils.initializeBannerAd(holder.adMobView, mContext)
            }
        }


    }


    /**
     * The count includes the header and ad entries, since every row is an entry of pcSongs.
     */
    override fun getItemCount(): Int {
        return pcSongs.size
    }


}
