/*
 * Caches the ProgressBar of a loading row, looked up once by id at construction.
 */
package com.syreren.planetradiocity.adapter.viewholder

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.syreren.planetradiocity.R

class LoadingViewHolder(view: View): RecyclerView.ViewHolder(view){
    val progressBar: ProgressBar = view.findViewById(R.id.progressHome)
}
