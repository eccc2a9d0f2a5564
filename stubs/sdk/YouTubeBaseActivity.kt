// Stand-in for the YouTube Android Player API's YouTubeBaseActivity.
// Why: the real player API is not served here (and plays only through the vendor's app and
// servers). The app's ActivityVideoDetail and ActivityJokeStudioVideoDetail extend it and use
// plain Activity members (setContentView, findViewById, onActivityResult, onBackPressed), so a
// bare Activity subclass is all they need.
package com.google.android.youtube.player

import android.app.Activity

open class YouTubeBaseActivity : Activity()
