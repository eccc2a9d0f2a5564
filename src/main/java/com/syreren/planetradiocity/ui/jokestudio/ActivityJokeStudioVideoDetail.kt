/*
 * Shows a single joke studio video. It reads an item id from the launching intent and requests
 * that item's details on an IO thread. Back on the main thread it fills the title and summary and
 * starts the embedded YouTube player, which loads the video once it reports success. The `video`
 * field is assigned before the player is initialized, so the player callbacks and the playback
 * listener can read it without a check. The share button can be tapped earlier, so it tests
 * `video` first.
 */
package com.syreren.planetradiocity.ui.jokestudio

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.text.HtmlCompat

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.JokeStudioContents
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.video_detail.*

class ActivityJokeStudioVideoDetail : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    var prefrenceHelper: PrefrenceHelper? = null
    // Passed to the recovery dialog in onInitializationFailure and matched in onActivityResult to
    // retry initialization.
    private val RECOVERY_DIALOG_REQUEST = 1
    private var playerStateChangeListener: MyPlayerStateChangeListener? = null
    private var playbackEventListener: MyPlaybackEventListener? = null
    var commonutils: CommonUtils? = null
    // Filled in initVideoDetailsData from the home items, mapping each item's label to its media
    // URL.
    private lateinit var homeResp: Map<String, String>

    // Set only when a details response holds at least one content item; reading it earlier throws,
    // which is why the share handler checks isInitialized.
    private lateinit var video: JokeStudioContents
    // 0 when the extra is absent, and null when the intent carries no extras at all.
    var itemId: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_detail)
        changeToolbarForDetails()
        val youTubeView = findViewById<View>(R.id.youtubeView) as YouTubePlayerView
        // Makes the player view wrap its content instead of using the layout's own size.
        youTubeView!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgBack.setOnClickListener{ onBackPressed() }

        prefrenceHelper = PrefrenceHelper(this)
        playerStateChangeListener = MyPlayerStateChangeListener()
        playbackEventListener = MyPlaybackEventListener()

        itemId  = intent?.extras?.getInt("videoItemId", 0)
        // With no connection this only shows a toast, so the player is never initialized.
        initVideoDetailsData()

        imgShare.setOnClickListener {
            // The video is only known once the details request has completed
            if (::video.isInitialized && !video!!.file_name.isNullOrEmpty()) {
                // The shared text is "title : " followed by the share base URL with file_name
                // appended, for example a file_name of abc123 is added directly to the end of that
                // URL.
                val shareMessage: String = DataConstant.home.youtube_video_share_url + video!!.file_name
                // Any failure to build or start the chooser is swallowed, so the tap does nothing.
                try {
                    ShareCompat.IntentBuilder.from(this@ActivityJokeStudioVideoDetail)
                            .setType("text/plain")
                            .setChooserTitle("Share")
                            .setText("${video!!.title} : $shareMessage").startChooser()
                } catch (e: Exception) {
                }
            }
        }
        Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_JSVIDEODETAILSCREEN);
    }

    private fun initVideoDetailsData() {
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        // The client is built against the joke studio base URL, not the main one.
        val apiService = RestHttpApiClient.getClient(DataConstant.home.jokestudio_base_url)
                .create(NetworkService::class.java)

        // If two home items share a label, toMap keeps the last one.
        homeResp = DataConstant.home.home_item.map {
            it.label to it.media_url
        }.toMap()

        // The endpoint comes from the home item labelled JokeStudioVideosDetails plus the id as a
        // query, so itemId 42 ends the URL with ?id=42. The request runs on the IO scheduler, and
        // the result is observed on the main thread so the views can be updated. Errors go to the
        // handler from ProviderUtitlity.
        apiService.getJokeStudioVideoList(homeResp["JokeStudioVideosDetails"] + "?id=" + itemId)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe {
                }
                ?.doOnComplete {
                }
                ?.doOnError {
                }
                ?.subscribe({ data ->
                    if (data?.contents != null) {
                        if (data.contents!!.content != null) {
                            if (!data.contents!!.content!!.isNullOrEmpty()) {

                                // Only the first content item is shown, even if the response holds
                                // several.
                                video = data.contents!!.content!!.get(0)

                                if (video != null) {
                                    // Titles may contain HTML markup. On API 24 and above the
                                    // HtmlCompat legacy mode is used, and older versions fall back
                                    // to the single-argument Html.fromHtml. An empty title leaves
                                    // the view as the layout set it.
                                    if (!video.title.isNullOrEmpty()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tvVideoDetailTitle.text = HtmlCompat.fromHtml(video!!.title!!, HtmlCompat.FROM_HTML_MODE_LEGACY);
                                        } else {
                                            @Suppress("DEPRECATION")
                                            tvVideoDetailTitle.text = Html.fromHtml(video.title);
                                        }
                                    }

                                    // Same HTML handling as the title, here for the summary text.
                                    if (!video.description.isNullOrEmpty()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tvVideoSummary.text = HtmlCompat.fromHtml(video!!.description!!, HtmlCompat.FROM_HTML_MODE_LEGACY);
                                        } else {
                                            @Suppress("DEPRECATION")
                                            tvVideoSummary.text = Html.fromHtml(video.description);
                                        }
                                    }

                                    val youTubeView = findViewById<View>(R.id.youtubeView) as YouTubePlayerView
                                    // Initialization starts only after `video` is assigned,
                                    // because onInitializationSuccess loads `video.file_name`.
                                    youTubeView.initialize(DataConstant.DEVELOPER_KEY, this)
                                } else {
                                    Toast.makeText(this, "Some eroor occured. Please try agian.", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                },
                        ProviderUtitlity.onErrorPrintStackTrace())
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {
        // A recoverable error opens the dialog, and its outcome returns through onActivityResult
        // with RECOVERY_DIALOG_REQUEST. Any other error only shows a toast.
        if (errorReason!!.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val errorMessage = String.format("Error while Playing Video", errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {


        // Both listeners are attached before loadVideo so that the first playback events are seen.
        player!!.setPlayerStateChangeListener(playerStateChangeListener);
        player!!.setPlaybackEventListener(playbackEventListener);
        // file_name is used as the YouTube video id. loadVideo starts playback as soon as the
        // video is loaded, unlike cueVideo.
        player!!.loadVideo(if (TextUtils.isEmpty(video!!.file_name)) "" else video!!.file_name)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Retries on any result code for the recovery request, including a cancelled dialog.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(DataConstant.DEVELOPER_KEY, this);
        }
    }

    // YouTubePlayerView itself implements YouTubePlayer.Provider, so the view is returned
    // directly.
    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<View>(R.id.youtubeView) as YouTubePlayerView
    }

    // Only play and pause send analytics events, each passing the video title in two of the
    // parameters. The other callbacks do nothing.
    private inner class MyPlaybackEventListener : YouTubePlayer.PlaybackEventListener {

        override fun onPlaying() {

            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityJokeStudioVideoDetail, DataConstant.GA_VALUE_EVENTCATEGORY_JOKESTUDIOPLAY, DataConstant.GA_SCREEN_NAME_JOKESCREEN, DataConstant.GA_VAlUE_EVENT_ACTION_JOKESTUDIO, DataConstant.GA_KEY_EVENTNAME_JOKE_STUDIO_PLAY, video.title, video.title, "", "")
        }

        override fun onPaused() {

            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityJokeStudioVideoDetail, DataConstant.GA_VALUE_EVENTCATEGORY_JOKESTUDIOPAUSE, DataConstant.GA_SCREEN_NAME_JOKESCREEN, DataConstant.GA_VAlUE_EVENT_ACTION_JOKESTUDIO, DataConstant.GA_KEY_EVENTNAME_JOKE_STUDIO_PAUSE, video.title, video.title, "", "")
        }

        override fun onStopped() {

        }

        override fun onBuffering(isBuffering: Boolean) {

        }

        override fun onSeekTo(newPositionMillis: Int) {

        }
    }

    // Every callback is empty; the listener is attached in onInitializationSuccess but adds no
    // behaviour.
    private inner class MyPlayerStateChangeListener : YouTubePlayer.PlayerStateChangeListener {

        override fun onLoading() {

        }

        override fun onLoaded(videoId: String) {

        }

        override fun onAdStarted() {

        }

        override fun onVideoStarted() {

        }

        override fun onVideoEnded() {

        }

        override fun onError(errorReason: YouTubePlayer.ErrorReason) {

        }
    }

    // Only delegates to the default back handling, which the toolbar back icon also triggers.
    override fun onBackPressed() {
        super.onBackPressed()
    }


    // Called in onCreate before the click listeners are set. It shows the back and share icons,
    // hides like, and sets the screen title from resources.
    fun changeToolbarForDetails() {
        imgBack.visibility = View.VISIBLE
        imgLike.visibility = View.GONE
        imgShare.visibility = View.VISIBLE
        tvScreenTitle.visibility = View.VISIBLE
        tvScreenTitle.text = resources.getString(R.string.video_title)
    }
}
