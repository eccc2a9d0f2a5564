/*
 * Gson model of an item's detail response: a media URL, a title, and the JSON "photos" array
 * mapped to entertainment_photo.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class EntertainmentDetails(
    @Expose
    @SerializedName("media_url")
    val media_url: String,
    @Expose
    @SerializedName("title")
    val title: String,
    @Expose
    @SerializedName("photos")
    val entertainment_photo: ArrayList<EntertainmentPhotoDetails>

)
