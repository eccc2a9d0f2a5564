/*
 * Gson-mapped reply to a favourite action, echoing the user, item and type with a message and a
 * status flag.
 */
package com.syreren.planetradiocity.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets the whole reply travel through Java serialization, since every property is an
 * Int, String or Boolean.
 */
data class FavSuccessResponse(
    @SerializedName("userID")
    val userID: Int,
    @SerializedName("item_id")
    val item_id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Boolean,
):Serializable
