/*
 * Tests push handling. A data message delivered to the messaging service becomes a posted
 * notification, and that notification's content intent is read back to check which screen and
 * extras a tap would open. The push helper counts the notification manager's posts before delivery
 * and waits for one more, so each call returns the notification its own message produced. The
 * cases cover a radio message whose tap ends with the station playing, the routing of each message
 * type, the big-picture style built from an image URL, and two messages handled one after the
 * other by the same service instance.
 */
package com.syreren.planetradiocity.ui.notiifcation

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.entertainment.ActivityEArticleDetails
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.notiifcation.services.MyFirebaseMessagingService
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.ui.radio.ActivityRadioDetail
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class PushNotificationJobTest {

    /**
     * Looked up from the application context on every read; its shadow records each notification
     * that is posted.
     */
    private val manager get() = Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun startApp() {
        AppFlow.startApp()
        // What BaseActivity's network callback records when Android reports the network (before the player connects).
        DataConstant.interNetAvailable = true
    }

    /** Delivers a data message the way the messaging SDK does, to the service as Android creates it; returns the posted notification. */
    private fun push(type: String, data: String, title: String = "Now on air", imageURL: String = ""): Notification {
        // Taking the count first lets the wait detect exactly one new post, even after earlier
        // pushes in the same test.
        val before = shadowOf(manager).allNotifications.size
        Host.push(mapOf("type" to type, "title" to title, "data" to data, "imageURL" to imageURL))
        assertTrue(Host.waitFor { shadowOf(manager).allNotifications.size == before + 1 })
        // The last entry is taken as the notification this message produced.
        return shadowOf(manager).allNotifications.last()
    }

    /**
     * The content intent is a PendingIntent, and its shadow keeps the Intent it was built from, so
     * the target and extras can be read without sending it.
     */
    private fun opens(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

    @Test
    fun aRadioMessagePostsANotificationWhoseTapOpensAndPlaysTheStation() {
        // The app is open on the Dashboard (its player connected) when the message arrives.
        Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        AppFlow.follow(ActivityDashboard::class.java)
        // Waits until the Dashboard's player reports STOP, so the player is connected and idle
        // before the message arrives.
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.STOP })
        val n = push(DataConstant.radio_KEY, "503", "Desi Dhun is live")
        assertEquals("SyreRenJagran", n.channelId)
        assertEquals("Desi Dhun is live", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(ActivityRadioDetail::class.java.name, opens(n).component!!.className)
        assertEquals("503", opens(n).getStringExtra("rdValue"))
        // Every routed type checked here marks its intent with comingFrom = "Notifications".
        assertEquals("Notifications", opens(n).getStringExtra("comingFrom"))

        // Launches the detail screen with the exact intent the notification carries, as a tap
        // would.
        Host.launch(ActivityRadioDetail::class.java, opens(n))
        // Starting playback can take a while, so this wait allows up to 30,000 ms.
        val playing = Host.waitFor(30_000) { Player.liveDataPlayerState.value == IPlayer.State.PLAY }
        // If the wait fails, the message shows the player state and the queued titles.
        assertTrue("player ${Player.liveDataPlayerState.value}, queue ${Player.playList?.map { it.title }}", playing)
        assertEquals("Desi Dhun", Player.liveDataPlayNow.value?.title)
    }

    @Test
    fun eachTypeOpensItsScreenWithTheExtrasItReads() {
        // No screen is launched in this test; only the intents are inspected.
        opens(push(DataConstant.entertainmentArticle_KEY, "101")).let {
            assertEquals(ActivityEArticleDetails::class.java.name, it.component!!.className)
            assertEquals(101, it.getIntExtra("entertainment_photo_itemId", 0))
            assertEquals("Notifications", it.getStringExtra("comingFrom"))
        }
        opens(push(DataConstant.video_KEY, "301")).let {
            assertEquals(ActivityVideoDetail::class.java.name, it.component!!.className)
            assertEquals(301, it.getIntExtra("videoItemId", 0))
        }
        opens(push(DataConstant.funPodcast_KEY, "701")).let {
            assertEquals(ActivityPodCastDetail::class.java.name, it.component!!.className)
            assertEquals(DataConstant.funPodcast_KEY, it.getStringExtra("podcastType"))
            assertEquals(701, it.getIntExtra("podcast_itemId", 0))
        }
        // An unknown type still posts; its tap names no screen.
        assertNull(opens(push("quiz", "1")).component)

        // A listing message opens the Dashboard on the tab for that listing.
        val listing = opens(push(DataConstant.listing_KEY, DataConstant.KEY_RADIO, "All stations"))
        assertEquals(ActivityDashboard::class.java.name, listing.component!!.className)
        assertEquals(DataConstant.KEY_RADIO, listing.getStringExtra(DataConstant.listing_KEY))
        // Launching the Dashboard with that intent shows whether it reads the extra.
        val dashboard = Host.launch(ActivityDashboard::class.java, listing)
        val tabs = dashboard.findViewById<BottomNavigationView>(R.id.bottom_navigation_)
        // The tab is selected some time after launch, so the test waits for the selection.
        assertTrue(Host.waitFor { tabs.selectedItemId == R.id.menu_radio })
    }

    @Test
    fun anImageUrlFetchesTheBackendsPictureAsTheBigPicture() {
        val plain = push(DataConstant.video_KEY, "301")
        // With an empty imageURL the notification uses BigTextStyle. The style is read from the
        // extras as its class name.
        assertEquals("android.app.Notification\$BigTextStyle", plain.extras.getString(Notification.EXTRA_TEMPLATE))

        // The image URL points at the stub backend, so the picture is fetched before the
        // notification is posted.
        val n = push(DataConstant.video_KEY, "302", "Stand-up tonight", Host.backend.baseUrl + "media/img/302.png")
        assertEquals("android.app.Notification\$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE))
        // The !! makes the test fail if no bitmap was attached.
        val picture = n.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)!!
        // The backend's placeholder is 96 x 96.
        assertEquals(96, picture.width)
        // A second message of the same type opens its own item, not the first one's.
        assertEquals(302, opens(n).getIntExtra("videoItemId", 0))
    }

    @Test
    fun aSecondMessageWhileTheFirstImageDownloadsKeepsEachNotificationsOwnData() {
        // The messaging SDK hands each message to the same running service.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A service built by Robolectric and run through create(), so onMessageReceived can be
        // called twice on one instance.
        service.onMessageReceived(RemoteMessage(mapOf("type" to DataConstant.video_KEY, "title" to "Stand-up tonight", "data" to "302",
            "imageURL" to Host.backend.baseUrl + "media/img/302.png")))
        // The second message has no image, so it may post while the first is still fetching its
        // picture.
        service.onMessageReceived(RemoteMessage(mapOf("type" to DataConstant.radio_KEY, "title" to "Desi Dhun is live", "data" to "503", "imageURL" to "")))
        assertTrue(Host.waitFor { shadowOf(manager).allNotifications.size == 2 })
        // The two notifications are matched by their text, since the order in which they post is
        // not fixed.
        val byText = shadowOf(manager).allNotifications.associateBy { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        assertEquals(setOf("Stand-up tonight", "Desi Dhun is live"), byText.keys)
        val video = byText.getValue("Stand-up tonight")
        // The video notification must keep its own id and picture style, not take the radio
        // message's data.
        assertEquals(302, opens(video).getIntExtra("videoItemId", 0))
        assertEquals("android.app.Notification\$BigPictureStyle", video.extras.getString(Notification.EXTRA_TEMPLATE))
    }
}
