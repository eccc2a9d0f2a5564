/*
 * Holds one radio entry parsed by Gson. @SerializedName binds each property to its JSON key, and
 * the class is Serializable so it can go through Java serialization.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Radio(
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
    @Expose
    @SerializedName("banner_ad_Id")
    val banner_ad_Id: String,
    @Expose
    @SerializedName("viewIyemtype")
    val viewIyemtype: String
):Serializable
