// Stand-in for the YouTube Android Player API's YouTubePlayer and its nested types.
// Why: the real player API is not served here. Written from the app's two video screens:
// they implement OnInitializedListener, PlaybackEventListener and PlayerStateChangeListener
// (the overrides below match theirs, nullability included), receive a Provider, and call
// setPlayerStateChangeListener, setPlaybackEventListener and loadVideo on the player.
package com.google.android.youtube.player

interface YouTubePlayer {
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener?)

    fun setPlaybackEventListener(listener: PlaybackEventListener?)

    fun loadVideo(videoId: String?)

    interface Provider {
        fun initialize(developerKey: String?, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)

        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }

    interface PlaybackEventListener {
        fun onPlaying()
        fun onPaused()
        fun onStopped()
        fun onBuffering(isBuffering: Boolean)
        fun onSeekTo(newPositionMillis: Int)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(errorReason: ErrorReason)
    }

    /** Only used as onError's parameter type by the app; this stand-in never reports errors. */
    enum class ErrorReason { UNKNOWN }
}
