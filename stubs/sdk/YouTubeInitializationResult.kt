// Stand-in for the YouTube Android Player API's YouTubeInitializationResult.
// Why: the real player API is not served here. Written from the app's onInitializationFailure:
// it reads result.isUserRecoverableError, calls result.getErrorDialog(activity, requestCode).show()
// and result.toString(). This stand-in's player never fails, so these are only reached if a
// host reports a failure itself.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult {
    /** The player is not available on this machine. */
    NOT_SERVED;

    val isUserRecoverableError: Boolean
        get() = false

    @Suppress("UNUSED_PARAMETER")
    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("Video player not available ($name)").create()
}
