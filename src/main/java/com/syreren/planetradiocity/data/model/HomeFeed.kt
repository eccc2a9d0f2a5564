/*
 * Holds the feed's top-level settings as parsed from JSON. Gson matches each field to the key
 * named in its @SerializedName, so renaming a Kotlin property leaves parsing unchanged, and
 * home_item nests a list of HomeItem entries.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

/**
 * Keys are matched exactly and with case, so "GDPR_url" fills gDPR_url; as a data class it gets
 * value equality and copy over all twelve fields.
 */
data class HomeFeed(
    @SerializedName("base_url")
    val base_url: String,
    @SerializedName("GDPR_url")
    val gDPR_url: String,
    @SerializedName("Interstitial_Android")
    val Interstitial_Android: String,
    @SerializedName("Add320x50_Android")
    val Add320x50_Android: String,
    @SerializedName("Add320x100_Android")
    val Add320x100_Android: String,
    @SerializedName("notification_base_url")
    val notification_base_url: String,
    @SerializedName("jokestudio_base_url")
    val jokestudio_base_url: String,
    @SerializedName("jokestudio_image_url")
    val jokestudio_image_url: String,
    @SerializedName("jokestudio_video_thumbnil_url")
    val jokestudio_video_thumbnil_url: String,
    @SerializedName("jokestudio_audio_url")
    val jokestudio_audio_url: String,
    @SerializedName("youtube_video_share_url")
    val youtube_video_share_url: String,
    @SerializedName("home_item")
    val home_item: List<HomeItem>
)
