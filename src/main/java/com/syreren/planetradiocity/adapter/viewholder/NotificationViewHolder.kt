/*
 * Caches the four child views of a notification row when the holder is built. Each view is looked
 * up by id, so the inflated layout must contain every id or construction fails.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class NotificationViewHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * This is looked up as AppCompatTextView but stored as TextView, its supertype, so callers
     * only get the base TextView API.
     */
    val tvNotificationType: TextView = view.findViewById<AppCompatTextView>(R.id.tvNotificationType)
    val tvNotificationSummary: TextView = view.findViewById<AppCompatTextView>(R.id.tvNotificationSummary)
    val tvNotificationCreatedDate: TextView = view.findViewById<AppCompatTextView>(R.id.tvNotificationDatetime)
    /**
     * This is looked up as AppCompatImageView and exposed as a plain ImageView.
     */
    val ivNotification: ImageView = view.findViewById<AppCompatImageView>(R.id.ivNotification)
}
