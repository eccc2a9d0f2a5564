/*
 * Holds a list of language filters that Gson reads from the JSON key "language"; the class is also
 * Java-serializable.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LanguageItem (

    @Expose
    @SerializedName("language") val arrLanguage : ArrayList<LanguageFilter>

) : Serializable
