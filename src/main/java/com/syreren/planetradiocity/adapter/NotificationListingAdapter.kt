/*
 * Shows a list of notifications and turns a tap on one into navigation to the matching detail
 * screen. Each row is bound from a NotificationListData item and shows its type, title and
 * creation date. The row's click handler compares the item's type with keys from DataConstant to
 * pick a detail activity and the extras it needs. After launching that activity it logs a
 * notification-click analytics event through Utils and finishes the hosting activity. The activity
 * passed in serves both to inflate rows and as the Context for starting and finishing screens.
 */
package com.syreren.planetradiocity.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.NotificationViewHolder
import com.syreren.planetradiocity.data.model.NotificationListData
import com.syreren.planetradiocity.ui.entertainment.ActivityEArticleDetails
import com.syreren.planetradiocity.ui.entertainment.ActivityEntertainmentPhotoDetails
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.ui.radio.ActivityRadioDetail
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.Utils

/**
 * The list is held by reference, so changes the caller makes to its ArrayList appear only after
 * the caller notifies this adapter.
 */
class NotificationListingAdapter(
    context: AppCompatActivity,
    noficationList: ArrayList<NotificationListData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val noficationLists: ArrayList<NotificationListData> = noficationList
    /**
     * Must be an activity rather than a plain Context, because the click handler calls finish() on
     * it after starting the detail screen.
     */
    private val mContext: AppCompatActivity = context
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    /**
     * Ignores viewType: every row is inflated from item_notification_list and wrapped in a
     * NotificationViewHolder, which the is-check in onBindViewHolder relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        val v = layoutInflater.inflate(R.layout.item_notification_list, parent, false)
        holder = NotificationViewHolder(v)
        return holder
    }

    override fun getItemCount(): Int {
        return noficationLists.size
    }


    /**
     * Null or empty text fields are shown as an empty string, since TextUtils.isEmpty treats null
     * as empty. Each rebind of a recycled holder replaces its previous click listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            // Captured by the click listener below, so a tap acts on the item that was at this
            // position when the row was bound.
            val noficationList = noficationLists[position]
            if (noficationList != null) {
                holder.tvNotificationType.text =
                    if (TextUtils.isEmpty(noficationList.type)) "" else noficationList.type
                holder.tvNotificationSummary.text =
                    if (TextUtils.isEmpty(noficationList.newstitle)) "" else noficationList.newstitle
                holder.tvNotificationCreatedDate.text =
                    if (TextUtils.isEmpty(noficationList.createdDate)) "" else noficationList.createdDate
            }

            // Opens the detail screen matching the notification type, logs the click and closes this screen
            holder.itemView.setOnClickListener {
                // Every exception raised here is caught and ignored. Because finish() is the last
                // step inside the try, a failure at any earlier step leaves this screen open. A
                // failure before startActivity, such as the !! on a null articleid, also means no
                // detail screen opens.
                try {

                    // Type is compared with equals against each key in turn, so it must match a
                    // DataConstant key exactly; a type matching none of the six keys launches
                    // nothing.
                    if (noficationList?.type == DataConstant.entertainmentArticle_KEY) {
                        val intent = Intent(
                            mContext,
                            ActivityEArticleDetails::class.java
                        )
                        intent.putExtra("entertainment_photo_language", "0")
                        // articleid is converted to Int before it is put, so the detail screen
                        // receives an Int extra; a null articleid makes the !! throw, and the
                        // catch drops the click.
                        intent.putExtra(
                            "entertainment_photo_itemId",
                            noficationList?.articleid?.toInt()!!
                        )
                        mContext.startActivity(intent)
                        // Logged only after startActivity returns. The title fills both label
                        // arguments and the last two arguments are empty; only the action constant
                        // differs between the branches.
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                            mContext, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_ARTICLE,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            noficationList.newstitle,
                            noficationList.newstitle,
                            "",
                            ""
                        )
                    } else if (noficationList?.type == DataConstant.entertainmentPhotos_KEY) {
                        val intent = Intent(
                            mContext,
                            ActivityEntertainmentPhotoDetails::class.java
                        )
                        // The same two extras as the article branch, put in the opposite order,
                        // which leaves the resulting Intent unchanged.
                        intent.putExtra(
                            "entertainment_photo_itemId",
                            noficationList?.articleid?.toInt()!!
                        )
                        intent.putExtra("entertainment_photo_language", "0")
                        mContext.startActivity(intent)
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                            mContext, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PHOTO,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            noficationList.newstitle,
                            noficationList.newstitle,
                            "",
                            ""
                        )

                    } else if (noficationList?.type == DataConstant.otherPodcast_KEY) {
                        val intent = Intent(
                            mContext,
                            ActivityPodCastDetail::class.java
                        )
                        // Both podcast branches open ActivityPodCastDetail; this extra, set to the
                        // key that matched, is the only one that differs between them.
                        intent.putExtra(
                            "podcastType",
                            DataConstant.otherPodcast_KEY
                        )
                        intent.putExtra(
                            "podcast_itemId",
                            noficationList?.articleid?.toInt()!!
                        )
                        intent.putExtra("podcast_language", "0")
                        mContext.startActivity(intent)
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                            mContext, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_OTHERS,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            noficationList.newstitle,
                            noficationList.newstitle,
                            "",
                            ""
                        )

                    } else if (noficationList?.type == DataConstant.funPodcast_KEY) {
                        val intent = Intent(
                            mContext,
                            ActivityPodCastDetail::class.java
                        )
                        intent.putExtra(
                            "podcastType",
                            DataConstant.funPodcast_KEY
                        )
                        intent.putExtra(
                            "podcast_itemId",
                            noficationList?.articleid?.toInt()!!
                        )
                        intent.putExtra("podcast_language", "0")
                        mContext.startActivity(intent)
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                            mContext, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_PODCAST_FUNKAANTENA,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            noficationList.newstitle,
                            noficationList.newstitle,
                            "",
                            ""
                        )

                    } else if (noficationList?.type == DataConstant.radio_KEY) {
                        val intent = Intent(
                            mContext,
                            ActivityRadioDetail::class.java
                        )
                        // Unlike the other branches, the radio id is passed under rdValue without
                        // conversion to Int, together with a comingFrom marker naming this list.
                        intent.putExtra("rdValue", noficationList!!.articleid)
                        intent.putExtra(
                            "comingFrom",
                            "NotificationList"
                        )
                        mContext.startActivity(intent)
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                            mContext, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VAlUE_EVENT_ACTION_RADIO,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            noficationList.newstitle,
                            noficationList.newstitle,
                            "",
                            ""
                        )

                    } else if (noficationList?.type == DataConstant.video_KEY) {
                        val intent = Intent(
                            mContext,
                            ActivityVideoDetail::class.java
                        )
                        // The video screen uses its own keys, videoItemId and videoLanguage,
                        // instead of the entertainment_photo_ or podcast_ names.
                        intent.putExtra(
                            "videoItemId",
                            noficationList?.articleid?.toInt()!!
                        )
                        intent.putExtra("videoLanguage", "0")
                        mContext.startActivity(intent)
                        Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(
                            mContext, DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                            DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                            DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                            DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                            noficationList.newstitle,
                            noficationList.newstitle,
                            "",
                            ""
                        )

                    }
                    // Runs after whichever branch was taken, including when none matched, so
                    // tapping any row closes the list unless an earlier step threw.
                    mContext!!.finish()
                } catch (e: Exception) {
                }
            }
        }
    }

}
