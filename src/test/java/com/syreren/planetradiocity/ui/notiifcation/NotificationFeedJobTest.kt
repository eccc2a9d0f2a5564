/*
 * Tests the notification centre, reached from the dashboard's bell after skipping login. It checks
 * the six feed items the backend lists and, for each item type, the detail screen and extras that
 * tapping the item launches. A second test points the feed at a URL the backend does not answer
 * and checks that the loader hides and no adapter is set. Each tap's intent is read from the
 * application's queue of started activities right after the click.
 */
package com.syreren.planetradiocity.ui.notiifcation

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.ui.entertainment.ActivityEArticleDetails
import com.syreren.planetradiocity.ui.entertainment.ActivityEntertainmentPhotoDetails
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.ui.radio.ActivityRadioDetail
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class NotificationFeedJobTest {

    @Test
    fun theCentreListsTheFeedAndEachTapOpensTheScreenForItsType() {
        AppFlow.startApp()
        // Skipping login is the shortest route to the dashboard, where the bell icon is.
        Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        dashboard.findViewById<android.view.View>(R.id.ivNotifyIcon).performClick()
        val feed = AppFlow.follow(ActivityNotificationFeed::class.java)
        val rv = feed.findViewById<RecyclerView>(R.id.rvNotificationFeeds)
        // Polls until the adapter exists and holds all six items, and fails if that never happens.
        assertTrue(Host.waitFor { rv.adapter?.itemCount == 6 })
        // Under Robolectric the list has no size yet, so it is measured and laid out at 1080 x
        // 1920. Until then it has no view holders, and findViewHolderForAdapterPosition would
        // return null.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(DataConstant.entertainmentArticle_KEY, first.findViewById<TextView>(R.id.tvNotificationType).text.toString())
        assertEquals("Ten songs for a rainy day", first.findViewById<TextView>(R.id.tvNotificationSummary).text.toString())
        assertEquals("2024-03-04", first.findViewById<TextView>(R.id.tvNotificationDatetime).text.toString())

        // Clicks the row at position n and returns the intent that the click started.
        // nextStartedActivity removes that intent from the queue, so each call sees only its own
        // tap.
        fun tap(n: Int): Intent {
            rv.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
            return shadowOf(Host.app).nextStartedActivity
        }
        // The backend's feed order: article 101, photos 201, video 301, radio 503, other podcast 601, fun podcast 701.
        tap(0).let {
            assertEquals(ActivityEArticleDetails::class.java.name, it.component!!.className)
            assertEquals(101, it.getIntExtra("entertainment_photo_itemId", 0))
            // The language is sent as a String extra, not an Int.
            assertEquals("0", it.getStringExtra("entertainment_photo_language"))
        }
        // Each tap closes the centre.
        assertTrue(feed.isFinishing)
        // The finishing centre's views stay in place, so its later rows can still be tapped.
        tap(1).let {
            assertEquals(ActivityEntertainmentPhotoDetails::class.java.name, it.component!!.className)
            assertEquals(201, it.getIntExtra("entertainment_photo_itemId", 0))
        }
        tap(2).let {
            assertEquals(ActivityVideoDetail::class.java.name, it.component!!.className)
            assertEquals(301, it.getIntExtra("videoItemId", 0))
            assertEquals("0", it.getStringExtra("videoLanguage"))
        }
        tap(3).let {
            assertEquals(ActivityRadioDetail::class.java.name, it.component!!.className)
            // Radio sends its id as a String under "rdValue", unlike the Int ids of the other
            // types.
            assertEquals("503", it.getStringExtra("rdValue"))
        }
        // Both podcast kinds open the same detail screen, and only podcastType tells them apart.
        // For example, position 5 carries funPodcast_KEY with id 701.
        for ((n, kind, id) in listOf(Triple(4, DataConstant.otherPodcast_KEY, 601), Triple(5, DataConstant.funPodcast_KEY, 701))) tap(n).let {
            assertEquals(ActivityPodCastDetail::class.java.name, it.component!!.className)
            assertEquals(kind, it.getStringExtra("podcastType"))
            assertEquals(id, it.getIntExtra("podcast_itemId", 0))
            assertEquals("0", it.getStringExtra("podcast_language"))
        }
    }

    @Test
    fun aFailedFeedRequestHidesTheProgressBar() {
        AppFlow.startApp()
        // Rebuilds the home config with "-gone" added to the media_url of the NotificationFeed
        // entry. Every other entry is kept as it was.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map {
            if (it.label == "NotificationFeed") HomeItem(it.label, it.media_url + "-gone") else it })
        // The centre is launched directly, so its feed request uses the altered URL.
        val feed = Host.launch(ActivityNotificationFeed::class.java)
        assertTrue(Host.waitFor { feed.findViewById<View>(R.id.progressHome).visibility == View.GONE })
        // After a failed request the list has no adapter at all, not an empty one.
        assertEquals(null, feed.findViewById<RecyclerView>(R.id.rvNotificationFeeds).adapter)
    }
}
