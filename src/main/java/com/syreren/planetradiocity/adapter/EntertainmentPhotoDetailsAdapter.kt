/*
 * Shows a list of entertainment photos in a RecyclerView, with a full-screen banner ad row
 * wherever an item is marked as an ad. getItemViewType reads each item's viewIyemtype to pick one
 * of two view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it: an HTML-rendered title and a Glide image for photos, or a 320x250 banner for ads. The same
 * activity is used to create the inflater, to scope Glide loads and to log analytics.
 */
package com.syreren.planetradiocity.adapter

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.EntertainmentPhotoViewholder
import com.syreren.planetradiocity.adapter.viewholder.ListAdViewHolder
import com.syreren.planetradiocity.data.model.EntertainmentPhotoDetails
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils
import java.util.ArrayList

class EntertainmentPhotoDetailsAdapter(
    val context: AppCompatActivity,
    mEphoto_list: ArrayList<EntertainmentPhotoDetails>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The caller's list is held by reference, not copied, so item count and view types are always
     * read from its current contents.
     */
    private val ephoto_list: ArrayList<EntertainmentPhotoDetails> = mEphoto_list
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mContext: AppCompatActivity = context
    /**
     * These view type codes are returned by getItemViewType and matched in onCreateViewHolder; any
     * code other than VIEW_AD_List gets the photo layout.
     */
    private val VIEW_ENT_LIST_PHOTOS = 1
    private val VIEW_AD_List = 2


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        if (viewType == VIEW_AD_List) {
            val view_ad_list = layoutInflater.inflate(R.layout.ad_view_layout_full_screen, parent, false)
            return ListAdViewHolder(view_ad_list)
        } else {
            val viewData = layoutInflater.inflate(R.layout.item_entertnmnt_photo, parent, false)

            return EntertainmentPhotoViewholder(viewData)

        }
    }

    override fun getItemCount(): Int {
        return ephoto_list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var entertnmntPhotoDetails = ephoto_list.get(position)

        if (holder is EntertainmentPhotoViewholder) {

            // The title is set only when it is non-empty, so a recycled holder bound to an item
            // without a title keeps its earlier text.
            if (!TextUtils.isEmpty(entertnmntPhotoDetails?.title)) {
                // From API 24 on, HtmlCompat is used with legacy mode; older versions use the
                // one-argument Html.fromHtml. Either way, HTML tags in the title become styled
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    holder.tvEntertainment_photo?.setText(
                        HtmlCompat.fromHtml(
                            entertnmntPhotoDetails?.title!!,
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                    )
                else
                    holder.tvEntertainment_photo?.setText(
                        Html.fromHtml(
                            entertnmntPhotoDetails?.title!!
                        )
                    )
            }

            if (!TextUtils.isEmpty(entertnmntPhotoDetails?.img_url)) {
                // Spaces are percent-encoded before loading, so "a b.jpg" becomes "a%20b.jpg";
                // other characters are left unchanged.
                val img_url: String =
                    entertnmntPhotoDetails?.img_url!!.replace(" ".toRegex(), "%20")

                Glide.with(mContext)
                    .load(img_url)
                    .into(holder.ivEntertainment_photo)
            }

            var density = context.getResources().getDisplayMetrics().density


            // The density thresholds are tested in order from the lowest. Worked: a density of 2.0
            // passes this first test and keeps scale 1, while 0.75 fails every test and takes the
            // last branch with scale 1.5.
            if (density > 1) {

                holder.ivEntertainment_photo.scaleX = 1.toFloat()
                holder.ivEntertainment_photo.scaleY = 1.toFloat()
            } else if (density > 2) {

                holder.ivEntertainment_photo.scaleX = 1.2.toFloat()
                holder.ivEntertainment_photo.scaleY = 1.2.toFloat()
            } else if (density > 3) {

                holder.ivEntertainment_photo.scaleX = 1.3.toFloat()
                holder.ivEntertainment_photo.scaleY = 1.3.toFloat()
            } else if (density > 4) {
                holder.ivEntertainment_photo.scaleX = 1.4.toFloat()
                holder.ivEntertainment_photo.scaleY = 1.4.toFloat()
            } else {
                holder.ivEntertainment_photo.scaleX = 1.5.toFloat()
                holder.ivEntertainment_photo.scaleY = 1.5.toFloat()

            }

            // The photo-swipe analytics event is sent only when position 0 is bound. A null title
            // is logged as empty.
            if (position == 0) //GA
                Utils.firebaselog_Radio_or_PhotoSwipe_or_Podcast_or_Favourites_Event(
                    context,
                    DataConstant.GA_VALUE_EVENTCATEGORY_PHOTOSWIPE,
                    DataConstant.GA_SCREEN_NAME_ENTERTAINMENTSCREEN,
                    "" + position,
                    DataConstant.GA_KEY_EVENTNAME_PHOTO_SWIPE,
                    entertnmntPhotoDetails?.title ?: ""
                )

        }else if(holder is ListAdViewHolder){
            // Only KEY_ADS items load a banner. getItemViewType sends exactly these items to
            // ListAdViewHolder, so this check agrees with the holder type.
            if(entertnmntPhotoDetails?.viewIyemtype==DataConstant.KEY_ADS){
                Utils.initializeBannerAd320x250(holder.adMobView,mContext)
            }
        }


    }

    /**
     * Only KEY_ADS maps to the ad view type; every other item is shown as a photo, whatever its
     * viewIyemtype holds.
     */
    override fun getItemViewType(position: Int): Int {
        if (ephoto_list[position] is EntertainmentPhotoDetails) {
            return if (ephoto_list.get(position)?.viewIyemtype == DataConstant.KEY_ADS)
                VIEW_AD_List
            else
                VIEW_ENT_LIST_PHOTOS
        } else {
            return super.getItemViewType(position)
        }

    }
}
