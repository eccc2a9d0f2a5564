// Stand-in for firebase-messaging's RemoteMessage.
// Why: real messages come only from Google's messaging server, which is not served here.
// Written from the app's calls only: MyFirebaseMessagingService reads
// remoteMessage.toIntent().getStringExtra("type" / "title" / "data" / "imageURL").
// Built from a data map by a host or test; toIntent() carries each entry as a String extra.
package com.google.firebase.messaging

import android.content.Intent

class RemoteMessage(private val dataMap: Map<String, String>) {
    fun toIntent(): Intent {
        val intent = Intent()
        for ((key, value) in dataMap) intent.putExtra(key, value)
        return intent
    }
}
