/*
 * Shows one video: it fetches the video's details, plays them in an embedded YouTube player, then
 * loads related videos below. onCreate reads the item id, language and origin from the intent
 * extras and starts the detail request. When that request succeeds, it stores the video, logs the
 * screen, starts the related request and initializes the player, whose success callback loads the
 * video's media_url. The `video` field is null until the detail response arrives, and the like
 * button, share button, player and playback listeners all read it. The progress bar is shown by
 * the detail request and hidden by the related request.
 */
package com.syreren.planetradiocity.ui.video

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
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.gson.Gson
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.RelatedVideoAdapter
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.model.Video
import com.syreren.planetradiocity.data.model.VideoList
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.video_detail.*

class ActivityVideoDetail : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    // Request code for the YouTube recovery dialog; onActivityResult matches it to retry player
    // initialization.
    private val RECOVERY_DIALOG_REQUEST = 1
    // Created in onCreate and attached to the player only in onInitializationSuccess.
    private var playbackEventListener: MyPlaybackEventListener? = null
    private var playerStateChangeListener: MyPlayerStateChangeListener? = null
    // Lookup from home item label to media_url, rebuilt by both request methods; if two items
    // share a label, associate keeps the last one.
    private lateinit var homeResp: Map<String, String>
    // Set only by a successful detail response; stays null before then or if the request never
    // runs.
    private var video: Video? = null
    var commonutils: CommonUtils? = null
    var language: String? = ""
    // Stays 0 when the intent carries no "videoItemId" extra.
    var itemId: Int? = 0
    var strcomingFrom: String? = ""
    var prefrenceHelper: PrefrenceHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_detail)

        changeToolbarForDetails()
        val youTubeView = findViewById<YouTubePlayerView>(R.id.youtubeView) as YouTubePlayerView

        // Replaces the player view's layout params with wrap-content on both axes.
        youTubeView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        imgBack.setOnClickListener { onBackPressed() }
        prefrenceHelper = PrefrenceHelper(this)
        playerStateChangeListener = MyPlayerStateChangeListener()
        playbackEventListener = MyPlaybackEventListener()
        // Extras must be read before initVideoDetailsData, because the detail URL is built from
        // itemId and language.
        if (getIntent() != null) {
            if (intent?.extras != null) {
                strcomingFrom = intent?.extras?.getString("comingFrom")
                itemId = intent?.extras?.getInt("videoItemId", 0)
                language = intent?.extras?.getString("videoLanguage")
            }
        }
        initVideoDetailsData()

        // Tapping before the details have loaded makes video!! throw; the empty catch swallows
        // this, so the tap does nothing.
        imgLike.setOnClickListener {
            try {
                addToFavourites(video!!)
            } catch (e: Exception) {
            }
        }

        imgShare.setOnClickListener {
            // Sharing is offered only when media_url is non-empty; the shared text is "title :
            // prefix+media_url", where the prefix comes from the home config.
            if (!TextUtils.isEmpty(video?.media_url)) {
                val mStrShareUrl = "${DataConstant.home.youtube_video_share_url + video?.media_url}"
                try {
                    ShareCompat.IntentBuilder.from(this@ActivityVideoDetail)
                            .setType("text/plain")
                            .setChooserTitle("Share")
                            .setText(video?.title + " : " + mStrShareUrl)
                            .startChooser()
                } catch (e: Exception) {
                }
            }
        }
    }

    // Called only from the detail success handler, with the loaded video. The related URL uses the
    // video's own item_id and lang rather than the intent extras, and the title and summary are
    // bound only when this request succeeds.
    private fun initRelatedDetailsData(video: Video) {
        val home_item: List<HomeItem> = DataConstant.home.home_item
        homeResp = home_item.associate { Pair(it.label,it.media_url) }
        // The !! throws if no home item is labelled "video_related"; this lookup runs before the
        // connectivity check.
        val url = homeResp.get("video_related")!! + "/" + video.item_id + "/" + video.lang + "/0"
        // When offline, a toast is shown and the method returns before any title or summary is
        // set.
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        RestHttpApiClient.getClient(Base_URL = DataConstant.home.base_url)
                .create(NetworkService::class.java)
                .getRelatedVideoList(
                        videoListUrl = url
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .doOnError {
                    // The progress bar, made visible by the detail request, is hidden here on
                    // either error or completion.
                    progressHome.visibility = View.GONE
                }
                .doOnComplete {
                    progressHome.visibility = View.GONE

                }
                .subscribe(Consumer<VideoList> {
                    // Title and summary are rendered as HTML, so tags in the server text become
                    // styled spans.
                    if (!video.title.isNullOrEmpty()) {
                        // HtmlCompat is used on API 24 and above; older devices use the deprecated
                        // single-argument Html.fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvVideoDetailTitle.text = HtmlCompat.fromHtml(
                                    video.title!!,
                                    HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            tvVideoDetailTitle.text = Html.fromHtml(video.title)
                        }
                    }
                    if (!video.summary.isNullOrEmpty()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvVideoSummary.text = HtmlCompat.fromHtml(
                                    video.summary,
                                    HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            tvVideoSummary.text = Html.fromHtml(video.summary)
                        }
                    }

                    Utils.initializeBannerAd(adMobView, this@ActivityVideoDetail)
                    // With a non-empty list, the response's own list is mutated by appending a
                    // placeholder Video with viewIyemtype KEY_ADS and date "banner_add". For
                    // example, 3 related videos become 4 adapter rows, and the last row is the ad
                    // row. A null or empty list hides the "watch" heading and sets no adapter.
                    if (it.videos!=null && it.videos.size > 0) {
                        it.videos?.add(Video(item_id = 0, title = "", media_url = "", summary = "", category = "", img_url = "",
                                type = "", lang = "", banner_ad_Id = "", date = "banner_add", viewIyemtype = DataConstant.KEY_ADS))
                        rcycleView_home.isNestedScrollingEnabled = false
                        rcycleView_home?.layoutManager =LinearLayoutManager(this@ActivityVideoDetail,LinearLayoutManager.VERTICAL, false)
                        rcycleView_home.adapter = it.videos?.let {
                            RelatedVideoAdapter(this@ActivityVideoDetail,
                                    it)
                        }
                        txtwatch.setText("You can also watch")
                    }else{
                        txtwatch.visibility = View.GONE
                    }
                }, ProviderUtitlity.onErrorPrintStackTrace())
    }

    // Offline, it shows a toast and stops, so no player, title or related list appears. Online, it
    // requests the details from the "Video_detail" endpoint.
    private fun initVideoDetailsData() {
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        val networkService = RestHttpApiClient.getClient(Base_URL = DataConstant.home.base_url)
                .create(NetworkService::class.java)
        val home_item: List<HomeItem> = DataConstant.home.home_item
        homeResp = home_item.associate { Pair(it.label,it.media_url) }
        // For example, with itemId 12 and language "en", the path appended to the label's URL is
        // "/12/en/0"; a null language is written into the string as the text "null".
        val url = "${homeResp.get("Video_detail") + "/" + itemId + "/" + language + "/0"}"
        networkService.getVideoDetails(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress bar stays visible until the related request completes or fails.
                    progressHome.visibility = View.VISIBLE
                }
                .doOnComplete {}
                .doOnError {}
                .subscribe(Consumer<Video> {
                    // The player is initialized only after `video` is assigned, so
                    // onInitializationSuccess can read media_url.
                    if (it != null) {
                        video = it
                        trackScreen(it)
                        initRelatedDetailsData(it)
                        youtubeView.initialize(DataConstant.DEVELOPER_KEY, this)
                    }
                }, ProviderUtitlity.onErrorPrintStackTrace())
    }
    // When opened from a notification, logs a notification-click event that passes the title
    // twice, plus a screen view named "<click event name>:<video detail screen>". Otherwise, it
    // logs only the plain video detail screen view.
    public fun trackScreen(video:Video){
        //if comingfrom is notification then
        if (strcomingFrom!=null && "Notifications".equals(strcomingFrom)) {
            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this,
                    DataConstant.GA_VALUE_EVENTCATEGORY_NOTIFICATIONCLICK,
                    DataConstant.GA_SCREEN_NAME_NOTIFYDETAILSCREEN,
                    DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                    DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK,
                    video.title,video.title,"",
                    "")
            Utils.firebaselogScreenView(this, DataConstant.GA_KEY_EVENTNAME_NOTIFICATION_CLICK + ":"
                    + DataConstant.GA_SCREEN_NAME_VIDEODETAILSCREEN)
        }else {
            Utils.firebaselogScreenView(this, DataConstant.GA_SCREEN_NAME_VIDEODETAILSCREEN)
        }
    }
    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        // Throws if the result is null. A recoverable error shows the library's dialog and comes
        // back through onActivityResult; any other error shows a toast with the fixed message,
        // because the format string has no placeholder for the result.
        if (result!!.isUserRecoverableError) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val errorMessage = String.format("Error while Playing Video", result.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    // Attaches both listeners before loading, so that playing and pausing events are reported.
    // media_url is passed as the YouTube video id, which loadVideo starts playing.
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        player!!.setPlayerStateChangeListener(playerStateChangeListener)
        player.setPlaybackEventListener(playbackEventListener)
        player.loadVideo(video?.media_url)
    }

    // Retries initialization whenever the recovery dialog returns, whatever its resultCode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getYouTubePlayerProvider().initialize(DataConstant.DEVELOPER_KEY, this)
        }
    }

    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtubeView) as YouTubePlayerView
    }

    // super finishes this activity; when it was opened from a notification, the dashboard is also
    // started.
    override fun onBackPressed() {
        super.onBackPressed()
        if(strcomingFrom!=null && "Notifications".equals(strcomingFrom)) {
            startActivity(Intent(this, ActivityDashboard::class.java))
        }
    }

    // Logs an analytics event on play and pause, with the video's title and date, using "" while
    // `video` is null. Stopping, buffering and seeking are not reported.
    private inner class MyPlaybackEventListener : YouTubePlayer.PlaybackEventListener {

        override fun onPlaying() {
            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityVideoDetail,
                    DataConstant.GA_VALUE_EVENTCATEGORY_VIDEOPLAY,
                    DataConstant.GA_SCREEN_NAME_VIDEOSCREEN,
                    DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                    DataConstant.GA_KEY_EVENTNAME_VIDEOPLAY,
                    video?.title ?: "",video?.title ?: "","",
                    video?.date ?: "")
        }

        override fun onPaused() {
            Utils.firebaselogEntertainment_or_Video_or_NotificationClick_Event(this@ActivityVideoDetail,
                    DataConstant.GA_VALUE_EVENTCATEGORY_VIDEOPAUSE,
                    DataConstant.GA_SCREEN_NAME_VIDEODETAILSCREEN,
                    DataConstant.GA_VALUE_EVENT_ACTION_VIDEO,
                    DataConstant.GA_KEY_EVENTNAME_VIDEOPAUSE,
                    video?.title ?: "",video?.title ?: "","",
                    video?.date ?: "")
        }

        override fun onStopped() {
        }

        override fun onBuffering(isBuffering: Boolean) {
        }

        override fun onSeekTo(newPositionMillis: Int) {
        }
    }

    // Every state callback is left empty; it is attached only to satisfy the player's listener
    // slot.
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

    // Runs right after setContentView, before any data loads, so the toolbar buttons are visible
    // even while `video` is still null.
    fun changeToolbarForDetails() {
        imgBack.visibility = View.VISIBLE
        imgLike.visibility = View.VISIBLE
        imgShare.visibility = View.VISIBLE
        tvScreenTitle.visibility = View.VISIBLE
        tvScreenTitle.text = resources.getString(R.string.video_title)
    }

    // Reads the stored user JSON. If it is present, it is parsed into a LoginResponse, and a
    // FavouriteRequest of userID, item_id and the video type id is sent through CommonUtils. If it
    // is absent or empty, a login alert is shown instead. A new CommonUtils is created on each
    // call, so the null checks below always pass.
    fun addToFavourites(video: Video) {
        commonutils = CommonUtils(this)
        val strUserData = prefrenceHelper?.getPreferencesString(DataConstant.KEY_USER)
        if (!strUserData.isNullOrEmpty()) {
            val loginResponse = Gson().fromJson(strUserData, LoginResponse::class.java)
            val request = FavouriteRequest(loginResponse.userID, video.item_id, DataConstant.videoTypeID)
            if (commonutils != null)
                commonutils?.addItemtofavourites(this, request)
        } else {
            if (commonutils != null)
                commonutils?.showLoginAlert(resources.getString(R.string.login_message), this)
        }
    }

}
