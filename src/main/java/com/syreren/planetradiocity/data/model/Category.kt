/*
 * Gson- and Java-serializable category holding a nullable name ("cat") and a nullable id string.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Category(
    @SerializedName("cat")
    val cat: String?,

    @SerializedName("id")
    val id: String?
) : Serializable {
}
