// Stand-in for firebase-messaging's FirebaseMessaging (topic subscriptions).
// Why: the real one needs a Firebase project and Google's messaging server, neither of which
// is served here. Written from the app's calls only (utilities/Utils.kt): getInstance(),
// subscribeToTopic(topic), unsubscribeFromTopic(topic), each followed by addOnCompleteListener.
// Topics are kept in memory; `topics` lets checks see them. Each call returns a completed,
// successful gms Task (its listeners run on the main looper, as the real gms Task does).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    private val subscribed = LinkedHashSet<String>()

    /** Topics subscribed to now (a snapshot). */
    val topics: Set<String>
        get() = synchronized(subscribed) { subscribed.toSet() }

    fun subscribeToTopic(topic: String): Task<Void> {
        synchronized(subscribed) { subscribed.add(topic) }
        return Tasks.forResult<Void>(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        synchronized(subscribed) { subscribed.remove(topic) }
        return Tasks.forResult<Void>(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
