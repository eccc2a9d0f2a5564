// Stand-in for firebase-messaging's FirebaseMessagingService.
// Why: the real service is fed by Google's messaging server, which is not served here.
// Written from the app's MyFirebaseMessagingService, which overrides onNewToken(token) (calling
// super) and onMessageReceived(remoteMessage). A host or test delivers a message by calling
// onMessageReceived(RemoteMessage(mapOf(...))) on the service instance.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
