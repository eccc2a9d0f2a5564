/*
 * Holds one entry of the feed's home_item list, a label and its media_url, parsed by Gson.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeItem(
    @Expose
    @SerializedName("label")
    val label: String,
    @Expose
    @SerializedName("media_url")
    val media_url: String
)
