/*
 * Maps one microactivity entry from JSON through Gson, where each snake_case key, such as item_id
 * or img_url, fills the field of the same name.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

data class Microactivities (

    @SerializedName("item_id") val item_id : Int,
    @SerializedName("title") val title : String,
    @SerializedName("summary") val summary : String,
    @SerializedName("img_url") val img_url : String,
    @SerializedName("media_url") val media_url : String,
    @SerializedName("date") val date : String

)
