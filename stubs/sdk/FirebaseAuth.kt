// Stand-in for firebase-auth's FirebaseAuth and FirebaseUser.
// Why: real sign-in needs a Firebase project and Google's auth servers, not served here.
// Written from the app's calls: ActivitySetting calls FirebaseAuth.getInstance().signOut();
// the login screen reads FirebaseAuth.getInstance().currentUser?.uid as the firebase id.
// Plain behaviour: there is always a signed-in anonymous user with a generated uid, stable
// until signOut(); after signOut() the next access to currentUser makes a fresh one.
package com.google.firebase.auth

import java.util.UUID

class FirebaseUser(val uid: String)

class FirebaseAuth private constructor() {
    private var user: FirebaseUser? = null

    val currentUser: FirebaseUser
        @Synchronized get() = user ?: FirebaseUser(UUID.randomUUID().toString()).also { user = it }

    @Synchronized
    fun signOut() {
        user = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
