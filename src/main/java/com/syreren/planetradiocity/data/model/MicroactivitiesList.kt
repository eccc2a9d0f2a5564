/*
 * Wraps one Gson-mapped list of microactivities together with the loadmore flag that comes with
 * it.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MicroactivitiesList (

    @Expose
    @SerializedName("loadmore") val loadmore : Boolean,
    @Expose
    @SerializedName("microactivities") val microactivities : List<Microactivities>

)
