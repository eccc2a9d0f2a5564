/*
 * Tests podcasts end to end. It covers the Podcast tab's two list pages, the detail screen's
 * episodes, playback and the queue popup, favourites with and without a user, episode paging from
 * the backend, and the routes into a detail from the home list and the notification centre. The
 * helpers find a page's list inside the dashboard's container fragment and wait for its rows.
 * relabel rewrites one home-feed URL in DataConstant.home so that later requests go elsewhere.
 * RadioFlow provides the dashboard, tab switching, tapping rows by their text, and choosing popup
 * items.
 */
package com.syreren.planetradiocity.ui.podcast

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.syreren.planetradiocity.AppFlow
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.adapter.viewholder.PodcastHomeViewHolder
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.playerui.IPlayer
import com.syreren.planetradiocity.playerui.Player
import com.syreren.planetradiocity.ui.favourites.ActivityFavourites
import com.syreren.planetradiocity.ui.home.ActivityDashboard
import com.syreren.planetradiocity.ui.home.ActivityPlayerQueue
import com.syreren.planetradiocity.ui.notiifcation.listing.ActivityNotificationFeed
import com.syreren.planetradiocity.ui.radio.RadioFlow
import com.syreren.planetradiocity.ui.radio.RadioFlow.tapRow
import com.syreren.planetradiocity.ui.radio.RadioFlow.texts
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.host.Host

@RunWith(RobolectricTestRunner::class)
class PodcastJobTest {

    /** The list of the Podcast tab's page of type [T], once loaded. */
    private inline fun <reified T> podcastList(dash: ActivityDashboard): RecyclerView {
        RadioFlow.tab(dash, R.id.menu_podcast)
        val list = dash.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments.filterIsInstance<T>().map { (it as androidx.fragment.app.Fragment).requireView() }
            .first().findViewById<RecyclerView>(R.id.viewList)
        // The count falls back to 0 while the adapter is still unset.
        assertTrue(Host.waitFor { (list.adapter?.itemCount ?: 0) > 0 })
        return list
    }

    private fun episodes(detail: ActivityPodCastDetail): RecyclerView =
        detail.findViewById<RecyclerView>(R.id.rvPodcastDetails).also { rv -> assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 2 }) }

    @Test
    fun aPodcastOpensItsEpisodesOnePlaysAndTheFavouriteIsListed() {
        val dash = RadioFlow.dashboard(user = true)
        tapRow(podcastList<PodcastListFragment>(dash), "Music Talk")
        val detail = AppFlow.follow(ActivityPodCastDetail::class.java)
        tapRow(episodes(detail), "Episode 1: Roots")
        // Both conditions are checked, since the state can reach PLAY before the detail's title
        // shows the chosen episode.
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY && RadioFlow.title(detail) == "Episode 1: Roots" })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.pauseImage).visibility)
        detail.findViewById<View>(R.id.imgLike).performClick()
        // Waits for the toast instead of reading it at once, since it may not appear immediately.
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == "Added to favourites" })
        detail.findViewById<View>(R.id.playerView).performClick()
        val queue = AppFlow.follow(ActivityPlayerQueue::class.java)
        assertTrue(Host.waitFor { queue.findViewById<TextView>(R.id.tvSongTitlePlayer).text == "Episode 1: Roots" })
        // Favourites are opened from the dashboard's drawer; the dashboard is still alive under
        // the detail and queue screens.
        dash.findViewById<View>(R.id.imgMenuToggle).performClick()
        tapRow(dash.findViewById(R.id.rvDrawerlist), "Favourites")
        val favourites = AppFlow.follow(ActivityFavourites::class.java)
        // The podcast is expected in the second tab of the favourites screen.
        favourites.findViewById<TabLayout>(R.id.tabsFavourites).getTabAt(1)!!.select()
        assertTrue(Host.waitFor { "Music Talk" in texts(favourites.window.decorView) })
    }

    @Test
    fun theEpisodePopupQueuesAndPlaysAsCoded() {
        val dash = RadioFlow.dashboard(user = false)
        tapRow(podcastList<PodcastListFragment>(dash), "Music Talk")
        val rv = episodes(AppFlow.follow(ActivityPodCastDetail::class.java))
        // Waits until the player is playing the given title.
        fun playing(title: String) = Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY && Player.liveDataPlayNow.value?.title == title }
        // Added while stopped, the episode starts; added while playing, it only joins the queue.
        tapRow(rv, "Episode 1: Roots", R.id.songAction)
        RadioFlow.popupItem("Add to queue")
        assertEquals("Episode 1: Roots added successfully to queue", ShadowToast.getTextOfLatestToast())
        assertTrue(playing("Episode 1: Roots"))
        tapRow(rv, "Episode 2: Rhythm", R.id.songAction)
        RadioFlow.popupItem("Add to queue")
        // There is no condition to wait on for nothing changing, so the test idles for a fixed
        // second before reading the queue.
        Host.idle(1000)
        // The queue keeps episodes in the order they were added, and playback stays on the first.
        assertEquals(listOf("Episode 1: Roots", "Episode 2: Rhythm"), Player.playList!!.map { it.title })
        assertEquals("Episode 1: Roots", Player.liveDataPlayNow.value?.title)
        tapRow(rv, "Episode 3: Melody", R.id.songAction)
        RadioFlow.popupItem("Play now")
        assertTrue(playing("Episode 3: Melody"))
        // Play now also saves the playlist under KEY_PLAYLISTS, checked here by searching the
        // stored string for the title.
        assertTrue(PrefrenceHelper(Host.app).getPreferencesString(DataConstant.KEY_PLAYLISTS)!!.contains("Episode 3: Melody"))
    }

    @Test
    fun funKaAntennaPodcastsOpenTheirOwnDetailAndFavouritesNeedAUser() {
        val dash = RadioFlow.dashboard(user = false)
        // Antenna Mornings is only in the Fun-Ka-Antenna list, so only that detail URL finds it.
        tapRow(podcastList<FunKAListFragment>(dash), "Antenna Mornings")
        val detail = AppFlow.follow(ActivityPodCastDetail::class.java)
        // The episode list must show an episode from the Fun-Ka-Antenna sample.
        assertTrue("Somvaar" in texts(episodes(detail)))
        detail.findViewById<View>(R.id.imgLike).performClick()
        // With no user, liking a podcast shows an AlertDialog carrying login_message.
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(Host.app.getString(R.string.login_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    @Config(qualifiers = "h900dp") // room for the closing ad, so the list's end can come fully into view
    fun episodesPageUntilTheBackendHasNoMore() {
        val dash = RadioFlow.dashboard(user = false)
        val podcasts = podcastList<PodcastListFragment>(dash)
        // The sample has three podcasts, one page: the list asks for no more.
        podcasts.scrollBy(0, 2000)
        Host.idle(1000)
        assertEquals(3, podcasts.adapter!!.itemCount)
        tapRow(podcasts, "Music Talk")
        val rv = episodes(AppFlow.follow(ActivityPodCastDetail::class.java))
        // Header, ad, three episodes; page one's end in view asks for page two: the fourth and a closing ad.
        assertTrue(Host.waitFor { rv.adapter!!.itemCount == 7 })
        // Scrolling to position 5 brings the fourth episode into view, and idling lets the layout
        // run before its text is read.
        assertTrue("Episode 4: Harmony" in texts(rv.also { it.scrollToPosition(5); Host.idle() }))
        // Reaching the end after the last page asks for nothing more: the count stays at 7 and the
        // last_item toast is shown.
        rv.scrollBy(0, 5000)
        Host.idle(1000)
        assertEquals(7, rv.adapter!!.itemCount)
        assertEquals(Host.app.getString(R.string.last_item), ShadowToast.getTextOfLatestToast())
    }

    /** Points the home feed's [label] at [url] made from its own. */
    private fun relabel(label: String, url: (String) -> String) {
        // Only the entry with a matching label is replaced, by a new HomeItem with the mapped URL;
        // the others pass through unchanged. Only requests made after the call use the new URL.
        DataConstant.home = DataConstant.home.copy(home_item = DataConstant.home.home_item.map { if (it.label == label) HomeItem(it.label, url(it.media_url)) else it })
    }

    @Test
    fun episodePagesAreAskedForOnceAndAnEmptyLaterPageKeepsTheEpisodes() {
        val dash = RadioFlow.dashboard(user = false)
        val podcasts = podcastList<PodcastListFragment>(dash)
        // Taps the podcast again and follows the new detail, idling so that its first page
        // settles.
        fun open(): ActivityPodCastDetail {
            tapRow(podcasts, "Music Talk")
            return AppFlow.follow(ActivityPodCastDetail::class.java).also { episodes(it); Host.idle() }
        }
        // Page one: header, ad, three episodes, more to come. To the end, up and down again before
        // page two arrives: it is asked for once, so episode 4 and the closing ad come once.
        val rv = episodes(open())
        // 5 = header, ad and three episodes.
        assertEquals(5, rv.adapter!!.itemCount)
        // The scroll back up and down again reaches the end a second time before page two arrives;
        // a count of 7 shows that page two was requested only once.
        rv.scrollBy(0, 5000); rv.scrollBy(0, -50); rv.scrollBy(0, 50)
        Host.idle(1000)
        assertEquals(7, rv.adapter!!.itemCount)
        // A later page that comes back empty (page 9 here) keeps page one's episodes and ends the list.
        val detail = open()
        val again = episodes(detail)
        // The first page is already loaded, so only the next page request goes to the new URL.
        relabel("podcast_detail") { "$it/601/English/9" }
        again.scrollBy(0, 5000)
        Host.idle(1000)
        // Page one's five rows are kept and the empty page adds a single row.
        assertEquals(6, again.adapter!!.itemCount)
        // tvNoData stays hidden because episodes are still listed.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvNoData).visibility)
    }

    @Test
    fun anEpisodeStillJoinsTheQueueWhenThePodcastArtCannotBeRead() {
        val dash = RadioFlow.dashboard(user = false)
        tapRow(podcastList<PodcastListFragment>(dash), "Music Talk")
        val detail = AppFlow.follow(ActivityPodCastDetail::class.java)
        val rv = episodes(detail)
        tapRow(rv, "Episode 2: Rhythm")
        assertTrue(Host.waitFor { Player.liveDataPlayerState.value == IPlayer.State.PLAY })
        // The header's image, every episode's art, now answers 404: rows bound from now on still offer their episode.
        detail.podcast[0] = detail.podcast[0].copy(media_url = Host.backend.baseUrl + "media/gone/601.png")
        // Rebinds every row so they read the new URL.
        rv.adapter!!.notifyDataSetChanged()
        Host.idle(1000)
        tapRow(rv, "Episode 1: Roots", R.id.songAction)
        RadioFlow.popupItem("Add to queue")
        assertEquals("Episode 1: Roots added successfully to queue", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPodcastListThatFailsToLoadHidesItsLoader() {
        val dash = RadioFlow.dashboard(user = false)
        // Both list pages' URLs are broken, so both of their requests fail.
        relabel("podcast") { "$it-gone" }
        relabel("podcast_fka") { "$it-gone" }
        RadioFlow.tab(dash, R.id.menu_podcast)
        val pages = dash.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments.filter { it is PodcastListFragment || it is FunKAListFragment }
        // There must be exactly two pages, the podcast list and the Fun-Ka-Antenna list.
        assertEquals(2, pages.size)
        // Each page must hide its own progressBar.
        assertTrue(Host.waitFor { pages.all { it.requireView().findViewById<View>(R.id.progressBar).visibility == View.GONE } })
    }

    @Test
    fun aPodcastFromTheHomeListOrANotificationLandsOnItsDetail() {
        val dash = RadioFlow.dashboard(user = false)
        val home = dash.findViewById<RecyclerView>(R.id.rvHomePage)
        // Scrolls through the home list one position at a time until the holder there is a
        // PodcastHomeViewHolder. firstNotNullOf throws if no such section is found.
        val section = (0 until home.adapter!!.itemCount).firstNotNullOf { p ->
            home.scrollToPosition(p); Host.idle(); home.findViewHolderForAdapterPosition(p) as? PodcastHomeViewHolder
        }
        // Taps the first podcast in that section's nested list.
        section.rcPodcast.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue("Somvaar" in texts(episodes(AppFlow.follow(ActivityPodCastDetail::class.java))))
        dash.findViewById<View>(R.id.ivNotifyIcon).performClick()
        val feed = AppFlow.follow(ActivityNotificationFeed::class.java)
        val rv = feed.findViewById<RecyclerView>(R.id.rvNotificationFeeds)
        assertTrue(Host.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
        // The feed's podcast entry is found by its text, "Music Talk".
        tapRow(rv, "Music Talk")
        assertTrue("Episode 1: Roots" in texts(episodes(AppFlow.follow(ActivityPodCastDetail::class.java))))
    }
}
