/*
 * Gson maps the JSON keys "lang" and "id" here, and either may be null.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LanguageFilter(
    @SerializedName("lang")
val lang: String?,@SerializedName("id")
val id: String?
) : Serializable {
}
