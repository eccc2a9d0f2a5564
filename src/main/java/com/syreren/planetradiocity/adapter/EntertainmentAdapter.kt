/*
 * Shows a list of Entertainment items in a RecyclerView, turning each item into either an image
 * tile or a banner ad slot. getItemViewType picks a view type from isHome and the item's
 * viewIyemtype, onCreateViewHolder inflates the holder for that type, and onBindViewHolder fills
 * it according to the holder's class. Image tiles size themselves from the screen width: the first
 * position is drawn large and the rest as half-width tiles. When the device is online, tapping a
 * tile opens a photo or article details screen, passes it the whole list as JSON, and then logs an
 * analytics event.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.AdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.adapter.viewholder.SingleImageViewHolder
import com.syreren.planetradiocity.callback.SongPlayer
import com.syreren.planetradiocity.data.model.Entertainment
import com.syreren.planetradiocity.ui.entertainment.ActivityEArticleDetails
import com.syreren.planetradiocity.ui.entertainment.ActivityEntertainmentPhotoDetails
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity passed in must implement SongPlayer, because init casts it and throws
 * ClassCastException otherwise; the list is held by reference, so the caller's later changes show
 * once the adapter is notified.
 */
class EntertainmentAdapter(
    context: AppCompatActivity,
    entertainments: ArrayList<Entertainment>,
    isHome: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater? = null
    private var isHome: Boolean = false
    internal var homeEntertainment: ArrayList<Entertainment>
    private var songPlayer: SongPlayer? = null
    /**
     * View type codes returned by getItemViewType; with isHome set, every position gets
     * VIEW_ENT_HOME, so in that mode ad entries are drawn as image tiles too.
     */
    private val VIEW_ENT_HOME = 1
    private val VIEW_ENT_LIST = 2
    private val VIEW_AD_HOME = 3
    private val VIEW_AD = 4
    private val VIEW_AD_List = 5
    internal var mContext: AppCompatActivity? = null

    init {
        this.isHome = isHome
        homeEntertainment = entertainments
        inflater = LayoutInflater.from(context)
        mContext = context
        songPlayer = context as SongPlayer
    }

    /**
     * VIEW_AD and VIEW_AD_List share one ad layout but get different holder classes, which
     * onBindViewHolder uses to choose the banner size; every other type, VIEW_ENT_HOME and
     * VIEW_ENT_LIST included, gets a SingleImageViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_AD) {
            val view = inflater!!.inflate(R.layout.ad_view_layout, parent, false)
            AdViewHolder(view)
        } else if (viewType == VIEW_AD_List) {
            val view = inflater!!.inflate(R.layout.ad_view_layout, parent, false)
            ListAdViewHolder(view)
        } else {
            val view = inflater!!.inflate(R.layout.image_single, parent, false)
            SingleImageViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return homeEntertainment.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (homeEntertainment[position] is Entertainment) {
            if (isHome) {
                VIEW_ENT_HOME
            } else {
                // Outside home mode the item's viewIyemtype decides: KEY_ADSFirst gives the
                // first-ad slot, KEY_ADS gives a list ad, and anything else, null included, gives
                // a normal entry.
                if (homeEntertainment[position]?.viewIyemtype == DataConstant.KEY_ADSFirst) {
                    VIEW_AD
                } else if (homeEntertainment[position]?.viewIyemtype == DataConstant.KEY_ADS) {
                    VIEW_AD_List
                } else {
                    VIEW_ENT_LIST
                }

            }

        } else {
            VIEW_AD_HOME
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is SingleImageViewHolder) {
            val entertainment: Entertainment = homeEntertainment[position]
            // Read at bind time and captured, together with position, by the click listener below,
            // so a tap acts on the values from the last bind of this holder.
            val entertainType = homeEntertainment[position].entertainType
            val title = entertainment.title
            var imgurl = entertainment.img_url
            if (title != null && !title.isEmpty()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    holder.tvName.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {

                    holder.tvName.text = Html.fromHtml(title)

                }
            }

            // Each apostrophe gets a preceding backslash, e.g. Rock'n'Roll becomes Rock\'n\'Roll,
            // and this plain string replaces the HTML-parsed text set just above.
            holder.tvName.text = title?.replace("'", "\\'")


            // A null or empty url loads no image.
            if (!imgurl.isNullOrEmpty()) {
                val pattern = " ".toRegex()
                // Spaces are percent-encoded before Glide loads the URL, e.g. "my pic.jpg" becomes
                // "my%20pic.jpg"; no other characters are changed.
                imgurl = imgurl.replace(pattern, "%20")

                Glide.with(mContext!!).load(imgurl).into(holder.imgSingle)
            }

             if (position == 0) {
                 // The first tile spans the screen width less 40 px and is two thirds as tall as
                 // the screen is wide; with a width of 1080 that gives 1040 by 720.
                 val params = RelativeLayout.LayoutParams(ProviderUtitlity.getScreenWidth(mContext!!) - 40, (ProviderUtitlity.getScreenWidth(mContext!!) - (ProviderUtitlity.getScreenWidth(mContext!!) / 3)))
                 params.setMargins(20, 10, 20, 10)
                 holder.itemView.layoutParams = params
                 // getFont on resources exists only from API 26, so older versions load the same
                 // font file from assets instead.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     holder.tvName.setTypeface(mContext!!.resources.getFont(R.font.poppins_bold))
                 } else {
                     val font = Typeface.createFromAsset(mContext!!.resources.assets, "fonts/poppins_bold.ttf")
                     holder.tvName.typeface = font
                 }
                 holder.cvHomeItems.setBackground(ContextCompat.getDrawable(mContext!!, R.drawable.rounded_white))
             } else {
                 // Other tiles are based on half the screen width: with a width of 1080 they are
                 // 500 wide and 510 high, plus the 20 px side margins.
                 val params = RelativeLayout.LayoutParams((ProviderUtitlity.getScreenWidth(mContext!!) / 2) - 40, (ProviderUtitlity.getScreenWidth(mContext!!) / 2) - 30)
                 params.setMargins(20, 10, 20, 10)
                 holder.itemView.layoutParams = params
                 // These tiles drop the corner radius and card colours, so only the image and the
                 // title show.
                 holder.cvHomeItems.setRadius(0f)
                 holder.cvHomeItems.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorTransperent))
                 holder.cvHomeItems.setCardBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorTransperent))
             }





            // A non-empty title is set again here as the raw string, replacing the text from both
            // steps above; a null or empty title leaves the escaped value.
            if (title != null && !title.isEmpty()) {
                holder.tvName.text = title
            }
            holder.tvName.setTextColor(ContextCompat.getColor(mContext!!, R.color.black))


            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // The network check runs on the main thread at tap time; when offline, the
                        // tap only shows a toast and opens nothing.
                        if (DataConstant.isInterNetAvailable()) {
                            // The intent is built and started on the IO dispatcher from
                            // GlobalScope, so the job is not tied to the adapter's or the
                            // activity's lifecycle.
                            GlobalScope.launch {
                                withContext(Dispatchers.IO) {
                                    // Opens the photo or article details screen and returns the analytics action for it
                                    fun openEntertainmentPhotoOrArticle(): String {
                                        val i: Intent
                                        var ga_VALUE_EVENT_ACTION: String
                                        if (entertainType == DataConstant.KEY_ENTERTAINMENTPHOTO) {
                                            i = Intent(mContext, ActivityEntertainmentPhotoDetails::class.java)
                                            i.putExtra("entertainment_photo_itemId", homeEntertainment[position]?.item_id as Serializable?)
                                            i.putExtra("entertainment_photo_language", homeEntertainment[position]?.lang)
                                            i.putExtra("entertainment_photo_position", position)
                                            // The entire list is serialized with Gson and sent
                                            // along with the tapped position, so the details
                                            // screen receives every entry and knows which one was
                                            // chosen.
                                            i.putExtra("entertainment_photos", Gson().toJson(homeEntertainment))
                                            ga_VALUE_EVENT_ACTION = DataConstant.GA_VALUE_EVENT_ACTION_PHOTO
                                        } else {
                                            i = Intent(mContext, ActivityEArticleDetails::class.java)
                                            i.putExtra("entertainment_photo_position", position)
                                            i.putExtra("entertainment_photo_language", homeEntertainment[position]?.lang)
                                            i.putExtra("entertainment_article", Gson().toJson(homeEntertainment))
                                            // The article branch requires item_id to be non-null;
                                            // a null value throws NullPointerException here.
                                            i.putExtra("entertainment_photo_itemId", homeEntertainment[position]?.item_id!!)
                                            i.putExtra("comingFrom", "MainArticle")

                                            ga_VALUE_EVENT_ACTION = DataConstant.GA_VALUE_EVENT_ACTION_ARTICLE
                                        }
                                        mContext!!.startActivity(i)

                                        // The returned action tells the analytics call whether a
                                        // photo or an article was opened.
                                        return ga_VALUE_EVENT_ACTION

                                    }
                                    // The details screen is started while the arguments are
                                    // evaluated; a null title or date is logged as empty.
                                    Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(mContext!!, DataConstant.GA_VALUE_EVENTCATEGORY_ENTERTAINMENT, DataConstant.GA_SCREEN_NAME_ENTERTAINMENTSCREEN, openEntertainmentPhotoOrArticle(), DataConstant.GA_KEY_EVENTNAME_ENTERTAINMENT_CLICK, homeEntertainment[position]?.title ?: "", homeEntertainment[position]?.title ?: "", "", homeEntertainment[position]?.date ?: "")
                                }

                            }

                        } else {
                            Toast.makeText(mContext, mContext!!.resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                        }


                    } catch (e: NullPointerException) {
                        // Only exceptions thrown while onClick itself runs reach this handler,
                        // such as from the mContext assertion for the toast; the launched block
                        // runs later on another thread.
                        e.printStackTrace()
                    }

                }
            })
        } else if (holder is ListAdViewHolder) {
            val adOriginal = homeEntertainment[position]
            var type = adOriginal?.viewIyemtype
            if (type == null) {
                // A null viewIyemtype becomes an empty string, so the comparison below fails and
                // no ad is loaded.
                type = ""
            }
            if (type == DataConstant.KEY_ADS) {
                // List ad holders get the 320x250 banner, and only when the item is still marked
                // KEY_ADS at bind time.
                Utils.initializeBannerAd320x250(holder.adMobView, mContext!!)
            }
        } else if (holder is AdViewHolder) {
            val adOriginal = homeEntertainment[position]
            var type = adOriginal?.viewIyemtype
            if (type == null) {
                type = ""
            }
            if (type == DataConstant.KEY_ADSFirst) {

                // The first-ad slot gets the banner from initializeBannerAd, and only for items
                // marked KEY_ADSFirst.
                Utils.initializeBannerAd(holder.adMobView, mContext!!)
            }
        }

    }


}
