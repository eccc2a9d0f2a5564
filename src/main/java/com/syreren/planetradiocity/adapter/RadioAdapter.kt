/*
 * Shows Radio stations in a RecyclerView, either as sized home cards or as list rows mixed with
 * banner ads, and opens the station screen when one is tapped. getItemViewType picks one of four
 * view types from the isHome flag and each Radio's viewIyemtype. onCreateViewHolder inflates the
 * matching layout and holder class, and onBindViewHolder fills the holder according to its class.
 * A station tap checks connectivity before starting RadioBlankActivity for a result, and the list
 * row's menu icon passes the tap to the optional listener.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.OnlineRadioViewHolder
import com.syreren.planetradiocity.adapter.viewholder.RadioLVViewHolder
import com.syreren.planetradiocity.data.model.Radio
import com.syreren.planetradiocity.ui.radio.RadioBlankActivity
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

/**
 * Keeps the caller's list as given; isHome fixes the layout mode for the adapter's lifetime, and
 * mlistener may be null.
 */
class RadioAdapter(
    context: AppCompatActivity,
    data: List<Radio>,
    isHome: Boolean,
    mlistener: RadioLVViewHolder.OnMenuItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater
    private val mContext: AppCompatActivity
    private val radios: List<Radio>
    private val isHome: Boolean
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder, so they must
     * stay distinct.
     */
    private val VIEW_RADIO_HOME = 1
    private val VIEW_RADIO_LIST = 2
    private val VIEW_AD = 3
    private val VIEW_AD_List = 4

    private val listener: RadioLVViewHolder.OnMenuItemClickListener?

    init {
        layoutInflater = LayoutInflater.from(context)
        radios = data
        mContext = context
        this.isHome = isHome
        listener = mlistener
    }

    /**
     * VIEW_AD and VIEW_AD_List inflate the same ad_view_layout and differ only in holder class,
     * which onBindViewHolder uses to choose the banner size.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_RADIO_HOME) {
            val view = layoutInflater.inflate(R.layout.inflate_radio_item, parent, false)
            holder = OnlineRadioViewHolder(view)
        } else if (viewType == VIEW_RADIO_LIST) {
            val view = layoutInflater.inflate(R.layout.inflate_radio_list, parent, false)
            holder = RadioLVViewHolder(view)
        } else if (viewType == VIEW_AD) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            holder = AdViewHolder(view)
        } else if (viewType == VIEW_AD_List) {
            val view = layoutInflater.inflate(R.layout.ad_view_layout, parent, false)
            holder = ListAdViewHolder(view)
        } else {
            holder = super.createViewHolder(parent, viewType)
        }
        return holder

    }

    override fun getItemCount(): Int {
        return radios.size
    }

    /**
     * Defers to RecyclerView's default, so items have no stable ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * In home mode every row is a station card, whatever its viewIyemtype. Otherwise KEY_ADSFirst
     * gives VIEW_AD, KEY_ADS gives VIEW_AD_List and anything else gives a station row. For
     * example, with isHome false, a Radio whose viewIyemtype is KEY_ADS is drawn as a 320x250
     * banner.
     */
    override fun getItemViewType(position: Int): Int {
        return if (radios[position] is Radio) {
            if (isHome) {
                VIEW_RADIO_HOME
            } else {
                if (radios[position].viewIyemtype == DataConstant.KEY_ADSFirst) {
                    VIEW_AD
                } else {
                    if (radios[position].viewIyemtype == DataConstant.KEY_ADS) {
                        VIEW_AD_List
                    } else VIEW_RADIO_LIST
                }
            }
        } else {
            VIEW_AD
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val radio = radios[position]
        if (holder is OnlineRadioViewHolder) {
            // An empty img_url skips the Glide request. Spaces are percent-encoded first, so "my
            // logo.png" loads as "my%20logo.png".
            val len = radio.img_url.length
            if (len > 0) {
                var imageUrl = radio.img_url
                imageUrl = imageUrl.replace(" ".toRegex(), "%20")
                Glide.with(mContext).load(imageUrl)
                    .into(holder.imgRadio)
            }
            val title = radio.title
            // A null or empty title leaves the text view untouched. Otherwise each apostrophe gets
            // a backslash before it, so Rock'n Roll shows as Rock\'n Roll.
            if (title != null && !title.isEmpty()) {
                holder.radioName.text = title.replace("'", "\\'")
            }

            // Sizes the card from the screen width using integer division: at 1080 px the width is
            // 1080/3 - 20 = 340 and the height is 540 - 180 + 10 = 370, with a 20 px left margin.
            val layoutParams =
                holder.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = ProviderUtitlity.getScreenWidth(mContext) / 3 - 20
            layoutParams.height =
                ProviderUtitlity.getScreenWidth(mContext) / 2 - ProviderUtitlity.getScreenWidth(
                    mContext
                ) / 6 + 10
            layoutParams.setMargins(20, 10, 0, 10)
            holder.itemView.layoutParams = layoutParams
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (radios[position] is Radio) {
                        try {

                            // Without a connection, only a short toast appears and no screen
                            // opens.
                            if (DataConstant.isInterNetAvailable()) {
                                val theNewIntent =
                                    Intent(mContext, RadioBlankActivity::class.java)


                                    // The whole Radio object is carried in the Intent under
                                    // "rdValue", so Radio must be usable as an Intent extra.
                                    theNewIntent.putExtra("rdValue", radios.get(position))

                                // Request code 1001 identifies this launch when the host activity
                                // gets the result; the fade animation is set right after the start
                                // call so it applies to this transition.
                                mContext.startActivityForResult(theNewIntent, 1001)
                                mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                            } else {
                                Toast.makeText(
                                    mContext,
                                    mContext.resources.getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: NullPointerException) {
                            // A NullPointerException during launch is printed and swallowed, so
                            // the tap does nothing instead of crashing.
                            e.printStackTrace()
                        }
                    }
                }
            })
        } else if (holder is RadioLVViewHolder) {
            val len = radio.img_url.length
            if (len > 0) {
                var imageUrl = radio.img_url
                imageUrl = imageUrl.replace(" ".toRegex(), "%20")
                Glide.with(mContext).load(imageUrl)
                    .into(holder.radioImage)
            }
            // A null title or summary sets null text; apostrophes are backslash-escaped as on the
            // home card.
            holder.radioTitle.text = radio.title?.replace("'", "\\'")
            holder.radioSummary.text = radio.summary?.replace("'", "\\'")

            // Passes the host activity, the row position and the icon view to the listener; with a
            // null listener the tap is ignored.
            holder.imgSubmenu.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onMenuItemClick(mContext, position,holder.imgSubmenu )
                }
            })

            // Follows the same launch path as the home card: connectivity check, "rdValue" extra,
            // request code 1001 and fade animation.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (radios[position] is Radio) {
                        try {

                            if (DataConstant.isInterNetAvailable()) {
                                val theNewIntent =
                                    Intent(mContext, RadioBlankActivity::class.java)


                                    theNewIntent.putExtra("rdValue", radios.get(position))

                                mContext.startActivityForResult(theNewIntent, 1001)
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
            })
        } else if (holder is ListAdViewHolder) {
            // The holder class picks the banner: ListAdViewHolder gets the 320x250 initializer and
            // AdViewHolder gets the standard one.
            Utils.initializeBannerAd320x250(holder.adMobView, mContext)
        } else if (holder is AdViewHolder) {
            Utils.initializeBannerAd(holder.adMobView, mContext)
        }
    }
}
