/*
 * Caches the image, the summary text and the "more" label of a related-article item. Each is
 * looked up by id once when the holder is built.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class RelatedArticleHolder(view: View) :RecyclerView.ViewHolder(view) {
    val ivHImg: ImageView = view.findViewById(R.id.ivRelatedArticle)
    val tvHTitle: TextView = view.findViewById(R.id.tvRelatedArticleSummary)
    val tvHMore: TextView = view.findViewById(R.id.tvRelatedArticleMore)
}
