/*
 * Plain immutable holder of a user's profile fields and a status flag, with no serialization
 * annotations.
 */
package com.syreren.planetradiocity.data.model

class LoginResponse
constructor(
    val userID: Int,
    val firebaseID: String,
    val email: String,
    val name: String,
    val phone: String,
    val image: String,
    val gender: String,
    val dob: String,
    val status: Boolean
)
