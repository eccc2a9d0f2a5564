/*
 * Robolectric tests that drive the Favourites screen end to end. Each test logs in or skips login,
 * then seeds favourites through CommonUtils.addItemtofavourites. It waits until the backend's
 * Fav_* listing holds every seeded item_id, then opens Favourites by clicking its drawer row. The
 * helpers page, videos, podcasts and radios reach into the ActivityFavourites ViewPager adapter,
 * whose page 1 holds a nested ViewPager for the two podcast kinds, and force a layout so view
 * holders exist. backendFavs reads the backend lists over URL to confirm that removals reach the
 * server, and elsewhere changes those lists behind the screen's back. userId is shared state:
 * openFavourites sets it and backendFavs and elsewhere read it, so those two only make sense after
 * openFavourites.
 */
package com.syreren.planetradiocity.ui.favourites

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.ViewPagerAdapter
import com.syreren.planetradiocity.data.model.FavouriteRequest
import com.syreren.planetradiocity.data.model.LoginResponse
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.login.ActivityLogin
import com.syreren.planetradiocity.ui.podcast.ActivityPodCastDetail
import com.syreren.planetradiocity.ui.radio.RadioBlankActivity
import com.syreren.planetradiocity.ui.video.ActivityVideoDetail
import com.syreren.planetradiocity.utilities.CommonUtils
import com.syreren.planetradiocity.utilities.DataConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.host.Host
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FavouritesJobTest {

    /**
     * Stays 0 when openFavourites skips login, so backendFavs and elsewhere then query with user
     * 0.
     */
    private var userId = 0

    /** Logs in as [email] (or skips), adds (type, item) favourites as the detail screens do, then opens Favourites from the drawer. */
    private fun openFavourites(email: String?, vararg favs: Pair<Int, Int>): ActivityFavourites {
        AppFlow.startApp()
        // What BaseActivity's network callback records when Android reports the network (before the player connects).
        DataConstant.interNetAvailable = true
        // The login reply is parsed as LoginResponse only to take userID; with a null email the
        // login screen's Skip button is clicked instead.
        if (email != null) userId = Gson().fromJson(AppFlow.login(email = email), LoginResponse::class.java).userID
        else Host.launch(ActivityLogin::class.java).findViewById<Button>(R.id.btnSkip).performClick()
        val dashboard = AppFlow.follow(ActivityDashboard::class.java)
        // Each (type, id) pair goes through the same call the detail screens use, with the current
        // userId.
        for ((type, id) in favs) CommonUtils(dashboard).addItemtofavourites(dashboard, FavouriteRequest(userId, id, type))
        // Matches the literal JSON fragment "item_id":id followed by a comma, so id 30 does not
        // match 301. With no favs, all on an empty array is true and the wait passes at once.
        assertTrue(Host.waitFor { favs.all { (type, id) -> "\"item_id\":$id," in backendFavs(type) } })
        val drawer = dashboard.findViewById<RecyclerView>(R.id.rvDrawerlist)
        // The drawer row must exist before it is searched for; titles lays the list out so its
        // view holders are bound.
        assertTrue(Host.waitFor { "Favourites" in titles(drawer, R.id.tvDrawer) })
        (0 until drawer.adapter!!.itemCount).map { drawer.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvDrawer).text == "Favourites" }.performClick()
        // Idles 1000 ms after the screen starts so the tab lists have time to load.
        return AppFlow.follow(ActivityFavourites::class.java).also { Host.idle(1000) }
    }

    /** The user's favourites of [type] (pages one and two) as the backend lists them at the Fav_* URL the feed names. */
    private fun backendFavs(type: Int): String {
        // getValue throws for any type outside 1 to 4; for example, type 2 reads the feed item
        // labelled Fav_Radios.
        val label = mapOf(1 to "Fav_Videos", 2 to "Fav_Radios", 3 to "Fav_Podcast_Others", 4 to "Fav_Podcast_FunKaAntena").getValue(type)
        // Fetches media_url/userId/type/page for pages 1 and 2 and joins both bodies, so an item
        // on either page counts. With userId 7 and type 1 that is …/7/1/1 and …/7/1/2.
        return (1..2).joinToString { URL(DataConstant.home.home_item.first { it.label == label }.media_url + "/$userId/$type/$it").readText() }
    }

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0; the 1080×1920 layout makes the RecyclerView
     * bind holders only for rows that fit on screen.
     */
    private fun list(rv: RecyclerView): RecyclerView = rv.apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /**
     * Rows without a bound holder are dropped by mapNotNull, so off-screen items are missing; a
     * null adapter gives an empty list.
     */
    private fun titles(rv: RecyclerView, titleId: Int): List<String> = list(rv).let { r ->
        (0 until (r.adapter?.itemCount ?: 0)).mapNotNull { r.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(titleId)?.text?.toString() }
    }

    /** Tab pages: 0 videos, 1 and 2 the podcast kinds (Others, Fun-Ka-Antenna), 3 radios. */
    private fun page(fav: ActivityFavourites, n: Int): View = if (n == 1 || n == 2)
        (fav.adapter!!.getItem(1).view!!.findViewById<ViewPager>(R.id.vp_favourite).adapter as ViewPagerAdapter).getItem(n - 1).view!!
    else fav.adapter!!.getItem(if (n == 0) 0 else 2).view!!

    private fun videos(fav: ActivityFavourites) = list(page(fav, 0).findViewById(R.id.rvVideoList))
    private fun podcasts(fav: ActivityFavourites, n: Int) = list(page(fav, n).findViewById(R.id.viewList))
    private fun radios(fav: ActivityFavourites) = list(page(fav, 3).findViewById(R.id.rvRadioList))
    /**
     * True when the tab's "no liked data" view is visible.
     */
    private fun emptyShown(fav: ActivityFavourites, n: Int) = page(fav, n).findViewById<View>(R.id.llNoLikedData).visibility == View.VISIBLE

    /**
     * Taps the favourite icon on the first row, confirms the latest AlertDialog with its positive
     * button, then idles so the delete can finish.
     */
    private fun removeFirst(rv: RecyclerView) {
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivItemFavIcon).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
    }

    @Test
    fun eachTabListsTheUsersFavouritesAndTappingOpensOrPlays() {
        // Seeds one favourite of each of the four types.
        val fav = openFavourites("mira@example.com", DataConstant.videoTypeID to 301, DataConstant.podcastTypeID to 601,
            DataConstant.podcastFunTypeID to 701, DataConstant.radioTypeID to 501)
        assertEquals(listOf("Live session: acoustic set"), titles(videos(fav), R.id.tvItemFavTitle))
        assertEquals(listOf("Music Talk"), titles(podcasts(fav, 1), R.id.tvItemFavTitle))
        assertEquals(listOf("Antenna Mornings"), titles(podcasts(fav, 2), R.id.tvItemFavTitle))
        assertEquals(listOf("City Beats"), titles(radios(fav), R.id.tvSongTitleFav))

        // A video opens its detail; a podcast opens its detail with the kind and id it reads.
        videos(fav).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity takes the intent started by the video row click.
        val video = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityVideoDetail::class.java.name, video.component!!.className)
        // Default 0 makes a missing extra fail the check.
        assertEquals(301, video.getIntExtra("videoItemId", 0))
        podcasts(fav, 2).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val podcast = shadowOf(Host.app).nextStartedActivity
        assertEquals(ActivityPodCastDetail::class.java.name, podcast.component!!.className)
        // Page 2 is the Fun-Ka-Antenna kind, so its detail is opened with funPodcast_KEY.
        assertEquals(DataConstant.funPodcast_KEY, podcast.getStringExtra("podcastType"))
        assertEquals(701, podcast.getIntExtra("podcast_itemId", 0))

        // A station plays: RadioBlankActivity queues it and hands its position back to Favourites.
        radios(fav).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking the station starts RadioBlankActivity, which must finish before its result can
        // be read.
        val blank = AppFlow.follow(RadioBlankActivity::class.java)
        assertTrue(Host.waitFor { blank.isFinishing })
        // Robolectric does not pass the result back by itself, so the blank activity's result
        // intent is delivered to Favourites under request code 1001.
        shadowOf(fav).receiveResult(shadowOf(fav).nextStartedActivityForResult.intent, 1001, shadowOf(blank).resultIntent)
        // The player may take up to 30 s to reach PLAY; the message shows the state it reached.
        val playing = Host.waitFor(30_000) { Player.liveDataPlayerState.value == IPlayer.State.PLAY }
        assertTrue("player ${Player.liveDataPlayerState.value}", playing)
        assertEquals("City Beats", Player.liveDataPlayNow.value?.title)
    }

    @Test
    fun removingAnItemTakesItOffTheListAndTheBackendAndEmptyListsSaySo() {
        val fav = openFavourites("omar@example.com", DataConstant.videoTypeID to 301, DataConstant.videoTypeID to 302,
            DataConstant.podcastTypeID to 601, DataConstant.radioTypeID to 501)
        // No Fun-Ka-Antenna favourite was seeded, so that page shows its empty view from the
        // start.
        assertTrue(Host.waitFor { emptyShown(fav, 2) })
        assertEquals(listOf("City Beats"), titles(radios(fav), R.id.tvSongTitleFav))

        // Newest first: 302 is at the top.
        removeFirst(videos(fav))
        // With 302 removed from the top, only 301's title is left.
        assertTrue(Host.waitFor { titles(videos(fav), R.id.tvItemFavTitle) == listOf("Live session: acoustic set") })
        assertFalse("\"item_id\":302," in backendFavs(DataConstant.videoTypeID))

        removeFirst(radios(fav))
        // Removing the only station empties the radio list and shows its empty view.
        assertTrue(Host.waitFor { emptyShown(fav, 3) })
        assertEquals(0, radios(fav).adapter!!.itemCount)
        assertFalse("\"item_id\":501," in backendFavs(DataConstant.radioTypeID))

        removeFirst(podcasts(fav, 1))
        assertTrue(Host.waitFor { emptyShown(fav, 1) })
        assertFalse("\"item_id\":601," in backendFavs(DataConstant.podcastTypeID))
    }

    /** Adds or removes a favourite at the backend, as another of the user's devices does. */
    private fun elsewhere(add: Boolean, type: Int, id: Int) {
        val api = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
        val url = DataConstant.home.home_item.first { it.label == if (add) "Add_fav" else "fav_delete" }.media_url
        (if (add) api.addItemtofavourites(url, userId, id, type) else api.deleteItemFromfavourites(url, userId, id, type)).blockingFirst()
    }

    /** Scrolls [rv] (laid out as shown) to its end, then a pixel back and forth while the next page is on its way. */
    private fun scrollOn(fav: ActivityFavourites, n: Int, listId: Int): RecyclerView =
        page(fav, n).findViewById<RecyclerView>(listId).apply { scrollBy(0, 3000); scrollBy(0, -1); scrollBy(0, 1); Host.idle(1000) }

    @Test
    @Config(qualifiers = "land")
    fun sidewaysAPageTwoComesOnceAndAnEmptyPageTwoKeepsTheList() {
        val v = DataConstant.videoTypeID; val r = DataConstant.radioTypeID
        // Seeds four videos and four stations.
        var fav = openFavourites("lena@example.com", v to 301, v to 302, v to 303, v to 304, r to 501, r to 502, r to 503, r to 504)
        // Held sideways, page one (the three newest and an ad) runs past the screen, so page two waits
        // for a scroll. The oldest video is removed elsewhere first: its page two comes back empty.
        elsewhere(false, v, 301)
        // Scrolling to the end asks for page two.
        var videos = scrollOn(fav, 0, R.id.rvVideoList)
        // 4 is page one's three videos plus the ad; the empty page two added nothing, and the list
        // is not replaced by the empty view.
        assertEquals(4, videos.adapter!!.itemCount)
        assertFalse(emptyShown(fav, 0))
        // Stations were not touched, so page two brings the oldest station: 4 + 1 = 5.
        assertEquals(5, scrollOn(fav, 3, R.id.rvRadioList).adapter!!.itemCount)

        // The other way round: 301 back, then (once page one is shown) the oldest station gone.
        elsewhere(true, v, 301)
        // Relaunching makes page one be fetched again now that 301 is back.
        fav = Host.launch(ActivityFavourites::class.java).also { Host.idle(1000) }
        // Removes 501 only after page one is shown.
        elsewhere(false, r, 501)
        videos = scrollOn(fav, 0, R.id.rvVideoList)
        // Page two brings 301: 4 + 1 = 5.
        assertEquals(5, videos.adapter!!.itemCount)
        // Page two returned nothing, yet the four rows of page one remain.
        assertEquals(4, scrollOn(fav, 3, R.id.rvRadioList).adapter!!.itemCount)
        assertFalse(emptyShown(fav, 3))
    }

    @Test
    fun withoutAUserEachTabShowsTheLoginAlert() {
        val fav = openFavourites(null)
        // Keeps only the alerts whose message is the login prompt.
        val alerts = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { it.findViewById<TextView>(android.R.id.message)?.text == fav.getString(R.string.login_message) }
        // Videos, both podcast kinds and radios each ask.
        assertEquals(4, alerts.size)
        // Without a user the video list stays empty.
        assertEquals(0, videos(fav).adapter?.itemCount ?: 0)
        // Clears earlier intents so the next one read comes from the alert.
        shadowOf(Host.app).clearNextStartedActivities()
        // Confirming any login alert opens the login screen.
        alerts.last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals(ActivityLogin::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRecreatedFavouritesScreenListsThemAgain() {
        openFavourites("mira@example.com", DataConstant.podcastTypeID to 601, DataConstant.radioTypeID to 501)
        // setup then recreate destroys and rebuilds the activity, so the lists must load again in
        // the new instance.
        val fav = Robolectric.buildActivity(ActivityFavourites::class.java).setup().recreate().get()
        Host.idle(1000)
        assertEquals(listOf("Music Talk"), titles(podcasts(fav, 1), R.id.tvItemFavTitle))
        assertEquals(listOf("City Beats"), titles(radios(fav), R.id.tvSongTitleFav))
    }
}
