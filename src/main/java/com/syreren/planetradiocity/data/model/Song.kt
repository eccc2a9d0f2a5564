/*
 * Holds one song entry read by Gson. Unlike Radio, it has no img_url.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Song(
    @SerializedName("item_id")
    val item_id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("category")
    val category: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("media_url")
    val media_url: String,
    @SerializedName("lang")
    val lang: String,
    val summary: String,
    val banner_ad_Id: String,
    val viewIyemtype: String
):Serializable
