// Stand-in for the YouTube Android Player API's YouTubePlayerView (plus a recording player).
// Why: the real player API is not served here. Written from the app's calls: the video screens
// find the view by id (R.id.youtubeView, inflated from the layout), set its layoutParams, and
// call initialize(DataConstant.DEVELOPER_KEY, this), also through it as a YouTubePlayer.Provider.
// initialize() reports success at once with `player`; the player records the video id it is
// given and tells the screen's listeners the video loads and plays; pause()/play() are for a
// host or test to drive onPaused/onPlaying. In place of the picture, the view shows one plain
// line: the video id and whether it plays.
package com.google.android.youtube.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {

    private val status = TextView(context).apply {
        setBackgroundColor(Color.BLACK)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setPadding(32, 96, 32, 96)
        text = "No video"
    }

    val player = RecordingYouTubePlayer { status.text = it }

    init {
        addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun initialize(developerKey: String?, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, player, false)
    }
}

class RecordingYouTubePlayer(private val show: (String) -> Unit) : YouTubePlayer {
    var videoId: String? = null
        private set
    var isPlaying: Boolean = false
        private set
    private var stateListener: YouTubePlayer.PlayerStateChangeListener? = null
    private var playbackListener: YouTubePlayer.PlaybackEventListener? = null

    override fun setPlayerStateChangeListener(listener: YouTubePlayer.PlayerStateChangeListener?) {
        stateListener = listener
    }

    override fun setPlaybackEventListener(listener: YouTubePlayer.PlaybackEventListener?) {
        playbackListener = listener
    }

    override fun loadVideo(videoId: String?) {
        this.videoId = videoId
        stateListener?.onLoading()
        stateListener?.onLoaded(videoId ?: "")
        stateListener?.onVideoStarted()
        isPlaying = true
        show("Playing video $videoId")
        playbackListener?.onPlaying()
    }

    fun play() {
        if (isPlaying) return
        isPlaying = true
        show("Playing video $videoId")
        playbackListener?.onPlaying()
    }

    fun pause() {
        if (!isPlaying) return
        isPlaying = false
        show("Paused video $videoId")
        playbackListener?.onPaused()
    }
}
