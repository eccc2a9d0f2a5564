/*
 * Gson wrapper for a JSON object whose "category" array becomes a list of Category entries.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class CategoryItem(
    @Expose
    @SerializedName("category")
    val category: ArrayList<Category>
) : Serializable
