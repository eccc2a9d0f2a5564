package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Holds podcast entries. Unlike the podcast list, loadmore can be reassigned after parsing.
 */
data class PodcastList(
    @SerializedName("loadmore") //this is used to identify whether to load more podcasts or not
    @Expose
    var loadmore:Boolean,
    @SerializedName("podcast")
    @Expose
    val podcast: ArrayList<Podcast>
)
