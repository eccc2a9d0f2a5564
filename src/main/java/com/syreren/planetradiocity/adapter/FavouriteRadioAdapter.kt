/*
 * Displays a user's favourite Radio entries in a RecyclerView, mixing station rows with banner ad
 * slots. getItemViewType reads each entry's viewIyemtype to choose a station, ad or list-ad type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Station rows
 * load artwork with Glide and send submenu and favourite-icon taps to the two listeners given at
 * construction. A tap on the row itself opens RadioBlankActivity for a result, but only when
 * internet is available. The hosting activity must also implement SongPlayer, because the
 * constructor casts it to that type.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.FavouriteLVViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.ui.radio.RadioBlankActivity
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils

import java.io.Serializable

class FavouriteRadioAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes produced by getItemViewType and matched in onCreateViewHolder; both ad types
     * inflate the same layout and differ only in which banner size is bound.
     */
    private val VIEW_RADIO_LIST = 1
    private val VIEW_AD_HOME = 2
    private val listener: FavouriteLVViewHolder.OnItemClickListener
    private val menulistener: FavouriteLVViewHolder.OnMenuItemClickListener
    private val VIEW_AD = 3
    private val VIEW_AD_List = 4
    private val layoutInflater: LayoutInflater
    private val radios: List<Radio>
    private val mContext: AppCompatActivity
    private val songPlayer: SongPlayer

    constructor(
        context: AppCompatActivity,
        data: List<Radio>,
        mlistener: FavouriteLVViewHolder.OnItemClickListener,
        mMenulistener: FavouriteLVViewHolder.OnMenuItemClickListener
    ) {
        layoutInflater = LayoutInflater.from(context)
        // getItemCount and every position lookup in binding and click handling read this list.
        radios = data
        mContext = context
        // The cast throws ClassCastException unless the activity passed in also implements
        // SongPlayer.
        songPlayer = mContext as SongPlayer
        listener = mlistener
        menulistener = mMenulistener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Station rows get the favourite list-item layout, while both ad codes reuse
        // ad_view_layout with different holder classes.
        return if (viewType == VIEW_RADIO_LIST) {
            FavouriteLVViewHolder(
                layoutInflater.inflate(
                    R.layout.item_fav_listview,
                    parent,
                    false
                )
            )
        } else if (viewType == VIEW_AD) {
            AdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else if (viewType == VIEW_AD_List) {
            ListAdViewHolder(layoutInflater.inflate(R.layout.ad_view_layout, parent, false))
        } else {
            super.createViewHolder(parent, viewType)
        }
    }

    override fun getItemCount(): Int {
        return radios.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = VIEW_AD
        // The ad markers are checked first. An entry whose viewIyemtype equals KEY_ADSFirst
        // becomes VIEW_AD, one equal to KEY_ADS becomes VIEW_AD_List, and any other value is a
        // station row.
        if (radios[position] is Radio) {
            if (radios[position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                viewType = VIEW_AD
            } else if (radios[position]?.viewIyemtype == DataConstant.KEY_ADS) {
                viewType = VIEW_AD_List
            } else {
                viewType = VIEW_RADIO_LIST
            }
        } else {
            viewType = VIEW_AD_HOME
        }
        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val radio = radios[position]
        if (holder is FavouriteLVViewHolder) {

            // Artwork is loaded only for a non-empty URL. Spaces are percent-encoded first, so "my
            // logo.png" is requested as "my%20logo.png".
            if (radio.img_url.length > 0) {
                val absoulutePath = radio.img_url.replace(" ".toRegex(), "%20")
                Glide.with(mContext)
                    .load(absoulutePath).into(holder.ivItemRadioFav)
            }

            holder.tvSongTitleFav.text = radio.title
            holder.tvRadioSummryFav.text = radio.summary
            // The lambdas capture the position passed to this bind, so listeners receive the index
            // the row had when it was bound.
            holder.ivSubmenuFav.setOnClickListener {
                menulistener.onMenuItemClick(position, holder.ivSubmenuFav)
            }
            holder.ivItemFavIcon.setOnClickListener {
                listener.onItemClick(position, radio)
            }

            // When online, the tapped Radio is passed as a Serializable extra "rdValue". The
            // activity starts with request code 1001, which the host receives in onActivityResult,
            // and uses a fade transition. When offline, only a no-internet toast is shown.
            holder.itemView.setOnClickListener {
                if (radios[position] is Radio) {
                    try {
                        if (DataConstant.isInterNetAvailable()) {
                            val intent = Intent(mContext, RadioBlankActivity::class.java)
                            intent.putExtra("rdValue", radios[position] as Serializable)
                            mContext.startActivityForResult(intent, 1001)
                            mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        } else {
                            Toast.makeText(
                                mContext,
                                mContext.resources.getString(R.string.no_internet),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            }

        } else if (holder is ListAdViewHolder) {
            // List ad slots get the 320x250 banner, while first-position ad slots below get the
            // standard banner.
            Utils.initializeBannerAd320x250(holder.adMobView, mContext)
        } else if (holder is AdViewHolder) {

            Utils.initializeBannerAd(holder.adMobView, mContext)
        }
    }


}
