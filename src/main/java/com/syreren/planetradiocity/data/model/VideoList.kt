/*
 * Gson maps the "video" JSON array into videos and keeps the "loadmore" flag beside that list.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VideoList(
    @SerializedName("loadmore") @Expose var loadmore : Boolean,
    @SerializedName("video") @Expose val videos : ArrayList<Video>)
