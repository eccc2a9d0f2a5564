/*
 * Holds one podcast entry read from JSON by Gson, with each field tied to a JSON key by
 * SerializedName and marked Expose so it is kept when Gson is set to honour that annotation.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * podcastType has no SerializedName, so Gson matches it by its own field name; it is a var and
 * defaults to empty when built in code.
 */
data class Podcast(
    @SerializedName("item_id")
    @Expose
    val item_id: Int,
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("category")
    @Expose
    val category: String,
    @SerializedName("summary")
    @Expose
    val summary: String,
    @SerializedName("date")
    @Expose
    val date: String,
    @SerializedName("img_url")
    @Expose
    val img_url: String,
    @SerializedName("media_url")
    @Expose
    val media_url: String,
    @SerializedName("lang")
    @Expose
    val lang: String,
    @Expose
    var podcastType: String = "",
    @Expose
    @SerializedName("banner_ad_Id")
    val banner_ad_Id: String,
    @Expose
    @SerializedName("viewIyemtype")
    val viewIyemtype: String
)
