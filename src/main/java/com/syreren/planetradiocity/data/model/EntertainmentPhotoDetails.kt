/*
 * Holds one photo item read from JSON by Gson, with each property bound to the key named in its
 * SerializedName annotation.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is marked Expose, so a Gson set to skip unexposed fields still reads all seven.
 * title, date, img_url and lang may be null.
 */
data class EntertainmentPhotoDetails(
    @Expose
    @SerializedName("item_id")
    val item_id: Int,
    @Expose
    @SerializedName("title")
    val title: String?,
    @Expose
    @SerializedName("date")
    val date: String?,
    @Expose
    @SerializedName("img_url")
    val img_url: String?,
    @Expose
    @SerializedName("lang")
    val lang: String?,
    @Expose
    @SerializedName("banner_ad_Id")
    val banner_ad_Id: String,
    @Expose
    @SerializedName("viewIyemtype")
    val viewIyemtype: String
)
