/*
 * Gson model of an Entertainment list response: the "entertainment" array plus the "loadmore"
 * Boolean flag.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class EntertainmentList(
    @Expose
    @SerializedName("loadmore")
    var loadmore: Boolean,

    @Expose
    @SerializedName("entertainment")
    val entertainment: ArrayList<Entertainment>


)
