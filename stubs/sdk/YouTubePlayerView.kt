// Stand-in for the YouTube Android Player API's YouTubePlayerView (plus a recording player).
// Why: the real player API is not served here. Written from the app's calls: the video screens
// find the view by id (R.id.youtubeView, inflated from the layout), set its layoutParams, and
// call initialize(DataConstant.DEVELOPER_KEY, this), also through it as a YouTubePlayer.Provider.
// initialize() reports success at once with `player`; the player records the video id it is
// given and tells the screen's listeners the video loads and plays; pause()/play() are for a
// host or test to drive onPaused/onPlaying.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {

    val player = RecordingYouTubePlayer()

    override fun initialize(developerKey: String?, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, player, false)
    }
}

class RecordingYouTubePlayer : YouTubePlayer {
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
        playbackListener?.onPlaying()
    }

    fun play() {
        if (isPlaying) return
        isPlaying = true
        playbackListener?.onPlaying()
    }

    fun pause() {
        if (!isPlaying) return
        isPlaying = false
        playbackListener?.onPaused()
    }
}
