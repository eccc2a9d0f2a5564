/*
 * Describes one podcast item read from JSON by Gson, with each field bound to its JSON key through
 * SerializedName and carrying the list of songs it contains.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only loadmore is a var, so it can be changed after parsing, while every other field stays fixed.
 */
data class PoadcastDetail(
    @SerializedName("loadmore")
    var loadmore: Boolean,
    @SerializedName("item_id")
    val item_id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("category")
    val category: String,
    @SerializedName("summary")
    val summary: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("img_url")
    val img_url: String,
    @SerializedName("media_url")
    val media_url: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("songs")
    val songs: ArrayList<Song>
)
