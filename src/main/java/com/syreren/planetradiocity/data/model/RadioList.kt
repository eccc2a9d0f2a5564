/*
 * Wraps a parsed list of Radio entries with the JSON loadmore flag, which stays mutable.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

data class RadioList(
    @SerializedName("loadmore")
    var loadmore: Boolean,
    @SerializedName("radio")
    val radio: ArrayList<Radio>
)
